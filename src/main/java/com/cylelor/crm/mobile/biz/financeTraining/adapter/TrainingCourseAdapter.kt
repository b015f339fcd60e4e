/*
 * Binds training course DTOs into TrainingCourseViewHolder rows through BaseLoadMoreAdapter using
 * a single view type. It also lets callers mark a course as watched, so that its read icon and
 * play count refresh.
 */
package com.cylelor.crm.mobile.biz.financeTraining.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.adapter.BaseLoadMoreAdapter
import com.cylelor.crm.mobile.biz.financeTraining.viewholder.TrainingCourseViewHolder
import com.cylelor.crm.mobile.networks.responses.RespTrainingCourse

class TrainingCourseAdapter : BaseLoadMoreAdapter<TrainingCourseViewHolder, RespTrainingCourse.RespTrainingCourseDTO>() {
    override fun onBindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holders of any other type are left unbound.
        if (holder is TrainingCourseViewHolder) {
            holder.setData(data[position])
        }
    }

    override fun getViewType(position: Int): Int {
        return 0
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): TrainingCourseViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_training_course, parent, false)
        return TrainingCourseViewHolder(itemView)
    }

    /**
     * 更新阅读数量
     */
    fun checkReaded(id: String) {
        if (data.isNullOrEmpty()) return
        for (i in 0 until data.size) {
            // Every entry whose id matches is updated, so duplicate entries each get +1. pv must
            // parse as an Int: for example, "41" becomes "42".
            if (data[i].id == id) {
                data[i].learned = true
                val pv = (data[i].pv.toInt() + 1).toString()
                data[i].pv = pv
            }
        }
        notifyDataSetChanged()
    }
}
