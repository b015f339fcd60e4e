/*
 * Mutable row model for a group type; every field defaults to empty or false.
 */
package com.cylelor.dafang.homepages.customer.group.module

class GroupTypeModule {
    var title: String = ""
    var type: String = ""
    var groupNo: String = ""
    var caption: String = ""
    var content: String = ""
    var isSelect = false
}
