/*
 * Response model for tab bar setup. info wraps a tabbars list, and each tab gives a module, title,
 * direct target and default and selected colors as strings.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespTabBar : BaseResponse() {
    var info: TabInfo = TabInfo()

    class TabInfo {
        var tabbars: List<Tab> = ArrayList()
    }

    class Tab {
        var module: String = ""
        var title: String = ""
        var direct: String = ""
        var default_color: String = ""
        var select_color: String = ""
    }
}
