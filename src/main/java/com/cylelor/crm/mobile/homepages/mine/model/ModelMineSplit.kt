/*
 * Split row model reporting MINE_SPLIT; by default it spans the screen width taken from
 * MyApp.instance, with zero height and margins and a transparent color.
 */
package com.cylelor.crm.mobile.homepages.mine.model

import android.graphics.Color
import com.cylelor.crm.mobile.MyApp
import com.cylelor.crm.mobile.extensions.getWidthPixels

class ModelMineSplit(val w: Int = getWidthPixels(MyApp.instance), val h: Int = 0, val marginStart: Int = 0, val marginEnd: Int = 0, val color: Int? = Color.TRANSPARENT) : ModelMineBase() {
    override val type: Int
        get() = MINE_SPLIT
}
