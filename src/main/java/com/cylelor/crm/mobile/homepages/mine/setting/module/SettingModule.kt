/*
 * One settings row, where status "1" means switched on.
 */
package com.cylelor.crm.mobile.homepages.mine.setting.module

class SettingModule {
    var title:String = ""
    var type:String = ""
    var status:String = ""
}
