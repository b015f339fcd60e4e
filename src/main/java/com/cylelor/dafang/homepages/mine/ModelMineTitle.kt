/*
 * Text row model whose title also decides whether clicking posts an exit event.
 */
package com.cylelor.dafang.homepages.mine

class ModelMineTitle(
    val title:String
):ModelMineBase(){
    override fun getType()=MINE_TITLE
}
