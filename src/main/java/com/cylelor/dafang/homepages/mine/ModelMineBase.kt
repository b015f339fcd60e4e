/*
 * Base for list row models; each constant is a view type the adapter switches on.
 */
package com.cylelor.dafang.homepages.mine

abstract class ModelMineBase{

    abstract fun getType():Int

    companion object{
        const val MINE_CARD = 0
        const val MINE_ITEM = 1
        const val MINE_TITLE = 2
        const val MINE_SPLIT = 3
    }
}
