/*
 * Fills one training course row with the title, watched icon, linked products, time range and play
 * count. A tap routes to the native video detail module, passing the course id and title as JSON.
 */
package com.cylelor.crm.mobile.biz.financeTraining.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.responses.RespTrainingCourse
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.utils.StringUtil
import com.cylelor.crm.mobile.utils.TimeUtil
import com.weldera.itolib.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.calnonex.slothrestme.SlothGson

class TrainingCourseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tv_title = itemView.findViewById<AppCompatTextView>(R.id.tv_title)
    /**
     * Only this id comes from the app's R class; the other views resolve from the imported library
     * R.
     */
    val iv_readed = itemView.findViewById<AppCompatImageView>(com.cylelor.crm.mobile.R.id.iv_readed)
    val tv_name = itemView.findViewById<AppCompatTextView>(R.id.tv_name)
    val tv_time = itemView.findViewById<AppCompatTextView>(R.id.tv_time)
    val tv_count = itemView.findViewById<AppCompatTextView>(R.id.tv_count)

    fun setData(item: RespTrainingCourse.RespTrainingCourseDTO) {
        // The listener is set on every bind, so a recycled row opens the course it currently
        // shows.
        itemView.setOnClickListener {
            val map = mutableMapOf<String, Any?>()
            map["id"] = item.id
            map["title"] = item.videoTitle
            val uri= RestConstants.nativeModuleURL("/modules/work/fzvideoDetail")
            RouterUtil.go(uri,itemView.context, SlothGson.toJson(map))
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        tv_title.text = StringUtil.getString(item.videoTitle)
        iv_readed.visibility = if (item.learned) View.VISIBLE else View.GONE
        //关联产品
        if (item.prods.isNullOrEmpty()) {
            tv_name.text = "关联产品: - -"
        } else {
            val buffer = StringBuffer()
            buffer.append("关联产品:")
            for (i in 0 until item.prods.size) {
                buffer.append(" ${item.prods[i].prodName}(${item.prods[i].prodSn}) |")
            }
            // Each product adds " name(sn) |", and deleting the last character drops the final
            // bar. For example, A(1) and B(2) give "关联产品: A(1) | B(2) " with its trailing space.
            buffer.delete(buffer.length - 1, buffer.length)
            tv_name.text = buffer.toString()
        }
        // Start and end are each formatted by TimeUtil.getTrainingFormatTime and joined with " -
        // ".
        tv_time.text = TimeUtil.getTrainingFormatTime(item.startTime) + " - " + TimeUtil.getTrainingFormatTime(item.endTime)
        tv_count.text = StringUtil.getTrainingCount(item.pv) + "次播放"
    }
}
