/*
 * Title row model reporting MINE_TITLE that carries only its title text.
 */
package com.cylelor.crm.mobile.homepages.mine.model

class ModelMineTitle(val title: String) : ModelMineBase() {
    override val type: Int
        get() = MINE_TITLE
}
