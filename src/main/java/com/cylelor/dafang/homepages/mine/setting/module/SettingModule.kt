/*
 * Mutable state of one setting row; status "1" means the switch shows checked.
 */
package com.cylelor.dafang.homepages.mine.setting.module

class SettingModule {
    var title =""
    var type =""
    var status =""
}
