/*
 * Shows a section title, and only the row whose text equals the logout string becomes clickable,
 * posting an ExitEvent on the default EventBus.
 */
package com.cylelor.crm.mobile.homepages.mine.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.events.ExitEvent
import com.cylelor.crm.mobile.homepages.mine.model.ModelMineBase
import com.cylelor.crm.mobile.homepages.mine.model.ModelMineTitle
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.calnonex.koala.eventhub.EventBus

class ViewHolderTitle(itemView: View) : ViewHolderMineBase(itemView) {
    private val titleView = itemView.findViewById<AppCompatTextView>(R.id.mine_title_title)

    override fun set(model: ModelMineBase) {
        if (model is ModelMineTitle) {
            titleView.text = model.title
            // The check is an exact text match against the localized resource, so a title with any
            // other wording or spacing gets no action.
            if (model.title == itemView.resources.getString(R.string.logout)) {
                itemView.setOnClickListener {
                    EventBus.getDefault().post(ExitEvent())
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            } else {
                // Holders are recycled, so without this a row that once showed logout would still
                // post ExitEvent.
                itemView.setOnClickListener(null)
            }
        }
    }
}
