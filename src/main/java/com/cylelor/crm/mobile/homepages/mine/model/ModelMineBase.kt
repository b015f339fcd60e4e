/*
 * Gives every row model a type code, which the list adapter uses to choose its layout.
 */
package com.cylelor.crm.mobile.homepages.mine.model

abstract class ModelMineBase {
    abstract val type: Int

    companion object {
        const val MINE_ITEM = 1
        const val MINE_TITLE = 2
        const val MINE_SPLIT = 3
        const val MINE_PROMOTE = 4
        const val MINE_CARD = 0
    }
}
