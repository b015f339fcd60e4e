/*
 * Module identifiers, each with a desc string; for MODULES_MOT and MODULES_ZRT the desc differs
 * from the entry name.
 */
package com.cylelor.dafang.common

/// <summary>
/// 相关模块的名字
/// </summary>
enum class DfConstance(var desc: String) {
    /// <summary>
    /// 开户的模块名
    /// </summary>
    MODULES_OPENACCOUNT("MODULES_OPENACCOUNT"),
    MODULES_MOT("MOT"),
    MODULES_CALENDAR("MODULES_CALENDAR"),
    XFBY("XFBY"),
    DMBF("DMBF")


    , MODULES_ZRT("ZrtMsg")
}
