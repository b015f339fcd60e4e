/*
 * Binds a ModelMineItem into a menu row. The icon comes from a remote URL or, when that is empty,
 * from a local mipmap looked up by module name. The salary label shows only when the salary text
 * is non-empty, and a click routes to the item's direct target.
 */
package com.cylelor.dafang.homepages.mine

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.getMipmapResource
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.widget.glide.GlideApp

class ViewHolderItem(itemView: View) : ViewHolderMineBase(itemView) {

    private val avatar: AppCompatImageView = itemView.findViewById(R.id.mine_item_icon)
    private val title: AppCompatTextView = itemView.findViewById(R.id.mine_item_title)
    private val salary: AppCompatTextView = itemView.findViewById(R.id.mine_item_salary)

    override fun set(model: ModelMineBase) {
        if (model is ModelMineItem) {
            if (model.item.icon.isNotEmpty()) {
                GlideApp.with(itemView)
                    .load(model.item.icon)
                    .centerCrop()
                    .dontAnimate()
                    .into(avatar)
            } else {
                // No remote icon: fall back to a local mipmap chosen by module name
                avatar.setImageResource(itemView.context.getMipmapResource(model.item.module))
            }
            title.text = model.item.title

            // Both branches set visibility because a recycled view may still carry the state of
            // its last item; the empty string fillSalary writes ends up here as a hidden label.
            if (model.item.salary.isNotEmpty()) {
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
