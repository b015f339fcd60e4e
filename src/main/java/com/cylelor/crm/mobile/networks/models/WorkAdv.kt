/*
 * Groups module items, a notice string and home-page report items.
 */
package com.cylelor.crm.mobile.networks.models

class WorkAdv {
    val modules: MutableList<WorkAdvItem> = ArrayList()
    val notice: String = ""
    val homePageReport: MutableList<WorkMessageItem> = ArrayList()

}
