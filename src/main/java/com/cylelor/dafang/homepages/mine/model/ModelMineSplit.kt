/*
 * Divider row whose width defaults to the screen width in pixels, with zero height, margins and
 * colour.
 */
package com.cylelor.dafang.homepages.mine.model

import com.cylelor.dafang.MyApp
import com.cylelor.dafang.extensions.getWidthPixels

class ModelMineSplit(
    val w: Int = MyApp.getInstance().getWidthPixels(),
    val height: Int = 0,
    val marginLeft: Int = 0,
    val marginEnd: Int = 0,
    val color: Int? = 0
) : ModelMineBase() {
    override val type: Int
        get() = MINE_SPLIT
}
