/*
 * List row wrapping one MyInfoItem entry.
 */
package com.cylelor.dafang.homepages.mine.model

import com.cylelor.dafang.networks.models.MyInfoItem

class ModelMineItem(val item: MyInfoItem) : ModelMineBase() {
    override val type: Int
        get() = MINE_ITEM
}
