/*
 * An empty-state fragment whose layout is inflated once, at construction, using the application
 * context. Callers can therefore set the title and subtitle before the fragment is added to a
 * screen.
 */
package com.cylelor.dafang.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.cylelor.dafang.MyApp
import com.cylelor.dafang.R

class NoDataFragment : Fragment() {

    private val rootView: View
    var title: AppCompatTextView
    var subtitle: AppCompatTextView

    init {
        // Inflated without a parent, so no container layout params are applied at this point.
        rootView = LayoutInflater.from(MyApp.instance).inflate(R.layout.fragment_no_data, null)
        title = rootView.findViewById(R.id.fragment_nodata_title)
        subtitle = rootView.findViewById(R.id.fragment_nodata_subtitle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // An empty listener makes the view consume taps so they do not reach the views underneath.
        rootView.setOnClickListener {  }
    }

    fun setTitle(title: String) {
        this.title.text = title
    }

    fun setSubTitle(title: String) {
        this.subtitle.text = title
    }
}
