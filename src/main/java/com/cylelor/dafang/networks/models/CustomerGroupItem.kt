/*
 * One title and count pair; mot defaults to the string "1".
 */
package com.cylelor.dafang.networks.models

class CustomerGroupItem {
    var title: String = ""
    var count: String = ""
    var mot: String = "1"
}
