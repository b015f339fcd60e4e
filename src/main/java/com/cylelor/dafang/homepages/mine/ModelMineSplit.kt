/*
 * Divider row model sized in pixels; width defaults to screen width, and only an explicit null
 * color uses the holder's fallback.
 */
package com.cylelor.dafang.homepages.mine

import com.cylelor.dafang.MyApp
import com.cylelor.dafang.extensions.getWidthPixels

class ModelMineSplit(
    val w:Int = MyApp.instance.getWidthPixels(),
    val h:Int = 0,
    val marginStart:Int = 0,
    val marginEnd:Int = 0,
    val color:Int? = 0
):ModelMineBase(){
    override fun getType()=MINE_SPLIT
}
