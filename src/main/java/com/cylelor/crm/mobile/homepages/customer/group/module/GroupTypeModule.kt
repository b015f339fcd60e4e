/*
 * Mutable state for one group type row; isSelect sets its highlight.
 */
package com.cylelor.crm.mobile.homepages.customer.group.module

class GroupTypeModule {
    var title:String = ""
    var type :String = ""
    var groupNo:String = ""
    var caption :String = ""
    var isSelect = false
    var content : String = ""
}
