/*
 * Shows a section title. Only the row whose text equals the localized logout string becomes
 * clickable; tapping it posts an ExitEvent to the default event bus.
 */
package com.cylelor.dafang.homepages.mine.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.dafang.R
import com.cylelor.dafang.events.ExitEvent
import com.cylelor.dafang.homepages.mine.model.ModelMineBase
import com.cylelor.dafang.homepages.mine.model.ModelMineTitle
import com.calnonex.koala.eventhub.EventBus

class ViewHolderTitle(itemView: View) : ViewHolderMineBase(itemView) {
    private val titleView = itemView.findViewById<AppCompatTextView>(R.id.mine_title_title)

    override fun set(model: ModelMineBase) {
        if (model is ModelMineTitle) {
            titleView.text = model.title

            if (model.title == itemView.resources.getString(R.string.logout)) {
                itemView.setOnClickListener {
                    EventBus.default.post(ExitEvent())
                }
            } else {
                // Holders are recycled, so without this a view that once showed logout would keep
                // posting ExitEvent for another title.
                itemView.setOnClickListener(null)
            }

        }
    }
}
