/*
 * Shows a title row and makes it clickable only when its text equals the logout string, posting an
 * ExitEvent on the event bus.
 */
package com.cylelor.dafang.homepages.mine

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.dafang.R
import com.cylelor.dafang.events.ExitEvent
import com.calnonex.koala.eventhub.EventBus

class ViewHolderTitle(itemView: View) : ViewHolderMineBase(itemView) {

    private val titleView:AppCompatTextView = itemView.findViewById(R.id.mine_title_title)

    override fun set(model: ModelMineBase) {
        if (model is ModelMineTitle) {
            titleView.text = model.title

            // Only the logout entry reacts to clicks
            if(model.title == itemView.resources.getString(R.string.logout)){
                itemView.setOnClickListener {
                    EventBus.default.post(ExitEvent())
                }
            } else {
                // Clearing matters because holders are recycled: a holder that last showed logout
                // would otherwise keep posting exits.
                itemView.setOnClickListener(null)
            }
        }
    }
}
