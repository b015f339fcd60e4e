/*
 * Enumerates module keys, each with a reassignable desc string; four desc values repeat the
 * constant name, while MODULES_MOT and MODULES_ZRT differ.
 */
package com.cylelor.crm.mobile.common

enum class DfConstance(var desc: String) {
    MODULES_OPENACCOUNT("MODULES_OPENACCOUNT"), // 开户二维码
    MODULES_MOT("MOT"),
    MODULES_CALENDAR("MODULES_CALENDAR"),
    XFBY("XFBY"), //回访
    DMBF("DMBF"), //点名拜访
    MODULES_ZRT("ZrtMsg")

}
