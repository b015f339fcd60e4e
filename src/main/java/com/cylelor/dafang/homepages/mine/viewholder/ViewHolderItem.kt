/*
 * Binds a menu entry row: its icon, title, an optional salary text, and a tap that routes to the
 * item's direct target. Models that are not a ModelMineItem are ignored.
 */
package com.cylelor.dafang.homepages.mine.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.getMipmapResource
import com.cylelor.dafang.homepages.mine.model.ModelMineBase
import com.cylelor.dafang.homepages.mine.model.ModelMineItem
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.widget.glide.GlideApp

class ViewHolderItem(itemView: View) : ViewHolderMineBase(itemView) {
    private val avatar = itemView.findViewById<AppCompatImageView>(R.id.mine_item_icon)
    private val title = itemView.findViewById<AppCompatTextView>(R.id.mine_item_title)
    private val salary = itemView.findViewById<AppCompatTextView>(R.id.mine_item_salary)

    override fun set(model: ModelMineBase) {
        if (model is ModelMineItem) {
            // A non-empty remote icon URL is loaded; when the icon is empty, a mipmap resource is
            // looked up from the item's module key instead.
            if (model.item.icon.isNotEmpty()) {
                GlideApp.with(itemView).load(model.item.icon)
                        .centerCrop().dontAnimate().into(avatar)
            } else {

                avatar.setImageResource(getMipmapResource(itemView.context, model.item.module))
            }
            title.text = model.item.title
            // Salary shows only when it is non-empty and the module is not "my_module_xc".
            // Otherwise it is hidden, which also clears a visible salary left from a recycled row.
            if (model.item.salary.isNotEmpty() && model.item.module != "my_module_xc") {
                salary.text = model.item.salary
                salary.visibility = View.VISIBLE
            } else {
                salary.visibility = View.GONE
            }

            itemView.setOnClickListener {
                RouterUtil.go(model.item.direct, itemView.context)
            }
        }
    }
}
