/*
 * Mutable holder of string fields for one selectable item, each defaulting to empty.
 */
package com.cylelor.dafang.homepages.customer.bean

class CustomerSelectItem {
    var name : String = ""
    var userId : String = ""
    var id : String = ""
    var changedField : String = ""
    var customizedOrder : String = ""
    var groupId : String = ""
    var filterStr : String = ""
}
