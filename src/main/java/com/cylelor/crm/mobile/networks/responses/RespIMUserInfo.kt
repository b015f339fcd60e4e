/*
 * IM user profile response: group, roles, staff id, token, name, admin flag, last message id and
 * photo.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

class RespIMUserInfo : BaseResponse() {

    // 工作组ID
    val groupId = ""

    /**
     * staff:员工管理员；admin;流程管理员
     */
    var roles: List<String>? = null
        /**
         * The setter is private; readers must handle null.
         */
        private set

    // 员工ID
    val staffId = ""

    // token
    val token = ""

    // 用户名字
    val userName = ""

    // IA管理员属性
    val isAdmin = ""

    // 加载对应工作组聊天信息的最后一条id，用户点击消息列表刷新用
    val lastMsgId = ""

    val photo = ""

}
