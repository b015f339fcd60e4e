/*
 * Fills one training course row and opens the course detail module when the row is tapped. setData
 * is called on each bind, so the row's views, the watched badge and the click target always follow
 * the latest item.
 */
package com.cylelor.dafang.biz.financeTraining.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespTrainingCourse
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.StringUtil
import com.cylelor.dafang.utils.TimeUtil
import com.weldera.itolib.R
import com.calnonex.slothrestme.SlothGson

class TrainingCourseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val tv_title = itemView.findViewById<AppCompatTextView>(R.id.tv_title)
    val iv_readed = itemView.findViewById<AppCompatImageView>(com.cylelor.dafang.R.id.iv_readed)
    val tv_name = itemView.findViewById<AppCompatTextView>(com.cylelor.crm.mobile.R.id.tv_name)
    val tv_time = itemView.findViewById<AppCompatTextView>(com.cylelor.crm.mobile.R.id.tv_time)
    val tv_count = itemView.findViewById<AppCompatTextView>(com.cylelor.crm.mobile.R.id.tv_count)
    fun setData(item: RespTrainingCourse.RespTrainingCourseDTO) {
        // The listener is replaced on every bind so that a recycled row opens its current item,
        // not an earlier one.
        itemView.setOnClickListener {
            val params = mapOf(
                    Pair("id", item.id),
                    Pair("title", item.videoTitle)
            )
            // The route carries id and title as a JSON string built from the map above.
            val url = RestConstants.nativeModuleURL("/modules/work/fzvideoDetail")
            RouterUtil.go(url, itemView.context, SlothGson.toJson(params))
        }
        tv_title.text = StringUtil.getString(item.videoTitle)
        // learned is nullable, and null is treated as not watched.
        iv_readed.visibility = if (item.learned == true) View.VISIBLE else View.GONE
        if (item.prods.isNullOrEmpty()) {
            tv_name.text = "关联产品: - -"
        } else {
            val buffer = StringBuffer()
            buffer.append("关联产品:")
            val count = item.prods.size
            for (index in 0 until count) {
                buffer.append(
                    " " + item.prods[index].prodName + "(" + item.prods[index].prodSn + ") |"
                )
            }
            // Only the final "|" is removed, which leaves a trailing space, as in "label A(1) |
            // B(2) ".
            buffer.delete(buffer.length - 1, buffer.length)
            tv_name.text = buffer.toString()
        }

        tv_time.text = "${TimeUtil.getTrainingFormatTime(item.startTime)} - ${TimeUtil.getTrainingFormatTime(item.endTime)}"
        tv_count.text = "${StringUtil.getTrainingCount(item.pv)}次播放"
    }
}
