/*
 * Feeds training course records into a RecyclerView through the load-more base adapter, binding
 * each one to a TrainingCourseViewHolder under a single view type. checkReaded lets a caller mark
 * a course as watched and raise its play count in place, then redraws the whole list.
 */
package com.cylelor.dafang.biz.financeTraining.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.adapter.BaseLoadMoreAdapter
import com.cylelor.dafang.biz.financeTraining.viewholder.TrainingCourseViewHolder
import com.cylelor.dafang.networks.responses.RespTrainingCourse

class TrainingCourseAdapter : BaseLoadMoreAdapter<TrainingCourseViewHolder, RespTrainingCourse.RespTrainingCourseDTO>() {
    override fun onBindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? TrainingCourseViewHolder)?.setData(getData()[position])
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): TrainingCourseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_training_course, parent, false)
        return TrainingCourseViewHolder(view)
    }

    fun checkReaded(id: String) {
        if (getData().isNullOrEmpty()) {
            return
        }
        for (index in 0 until getData().size) {
            // Every entry with a matching id is updated, so duplicate ids are all marked.
            if (getData()[index].id == id) {
                getData()[index].learned = true
                // pv is held as a string, so "41" becomes "42"; toInt throws if pv is not numeric.
                getData()[index].pv = "${getData()[index].pv.toInt() + 1}"
            }
        }
        notifyDataSetChanged()
    }

    override fun getViewType(position: Int): Int {
        return 0
    }
}
