/*
 * Header row carrying only its title text.
 */
package com.cylelor.dafang.homepages.mine.model

class ModelMineTitle(val title: String) : ModelMineBase() {
    override val type: Int
        get() = MINE_TITLE
}
