/*
 * Holds compile-time string constants for the analytics code: event identifiers, scene paths for
 * the customer screens and one further key. Being const val, each value is inlined where it is
 * used, so editing a string changes the identifier itself, while renaming a constant does not.
 */
package com.cylelor.dafang.utils.analysis

object AnalyzeEvent {
    const val WORK_EDIT = "moreEditDone"
    const val MODIFY_TEL = "modifyTel"
    const val MY_UPDATE = "PersonalCenter016"

    /**
     * Scene paths, in the same slash-separated form as the scene ids built in AnalyzeUtils.
     */
    const val TWELVE_GRID = "/modules/customer/twelveGrid"
    /**
     * Each scene path starts with a slash and has no trailing slash, like TWELVE_GRID above.
     */
    const val SERVER_CUSTOMER = "/modules/customer/serverCustomer"
    const val GROUP_CUSOTMER = "/modules/customer/group"
    const val ALL_CUSTOMER = "/modules/customer/allCustomer"

    const val CUSTOMER_FILTRATION = "customerFiltration"
    const val CUSTOMER_SORT = "customerSort"
    const val CUSTOMER_FILTER = "customerFilter"
    const val CALL_CUSTOMER = "Customer041"
    const val CUSTOMER_CODE = "customerCode"

    /**
     * Kept in snake case as written; each value is an exact string, so case and separators matter.
     */
    const val PAGE_FINISH = "page_finish"
    const val CUSTOMER_059 = "Customer059"
    const val CUSTOMER_073 = "Customer073"

    const val LOGIN = "login"

    const val LOGOUT = "logout"

    const val SAVE_OPEN_ACCOUNT = "OpenAccount002"

    const val CUSTOMER_062 = "Customer062"
    const val CUSTOMER_076 = "Customer076"
    const val SHARE_001 = "Share001"
    const val CUSTOMER_063 = "Customer063"
    const val CUSTOMER_058 = "Customer058"
    const val CUSTOMER_061 = "Customer061"
    const val CUSTOMER_060 = "Customer060"

    const val XFBY_DFGROUP_MSG_LAST_ID = "xfby_dfgroup_msg_last_id"
}
