/*
 * Base for the mine page rows, whose type constant drives the adapter.
 */
package com.cylelor.dafang.homepages.mine.model

abstract class ModelMineBase {
    abstract val type: Int

    companion object {
        /**
         * Each subclass returns exactly one of these values, and the adapter's casts depend on
         * that pairing.
         */
        const val MINE_CARD = 0
        const val MINE_ITEM = 1
        const val MINE_TITLE = 2
        const val MINE_SPLIT = 3
        const val MINE_PROMOTE = 4
    }
}
