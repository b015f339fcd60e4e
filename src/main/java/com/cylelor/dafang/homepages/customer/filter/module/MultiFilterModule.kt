/*
 * Holds one condition of the multi-filter panel. viewType chooses a grid, input or date row, and
 * it defaults to 0, which is GRID.
 */
package com.cylelor.dafang.homepages.customer.filter.module

class MultiFilterModule {
    companion object {
        const val GRID = 0 //入口是九宫格
        const val INPUT = 1 //入口是输入框
        const val DATE = 2 //入口是日期
    }
    var title = ""
    var map: LinkedHashMap<String, String>? = null
    /**
     * A linked map keeps the chosen conditions in insertion order.
     */
    var select: MutableMap<String, String> = linkedMapOf()//已选中的条件,由key和value组成
    var viewType = 0
    var start = ""
    var end = ""
}
