/*
 * Shows an error layout with a retry button. The view is inflated once, from the application
 * context, when the fragment is constructed, so setBlock can attach the retry handler before the
 * fragment is shown.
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

class ErrorFragment : Fragment() {
    /**
     * Inflated without a parent, so onCreateView returns this same view instead of using the given
     * inflater.
     */
    private val rootView = LayoutInflater.from(MyApp.instance).inflate(R.layout.fragment_error, null)
    private val retryBtn = rootView.findViewById<AppCompatTextView>(R.id.retry_btn)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 消费点击事件，避免穿透到下层视图
        rootView.setOnClickListener {
        }
    }

    class ErrorRetryBlock

    /**
     * Each call replaces the previous retry listener, and each click passes a new ErrorRetryBlock.
     */
    fun setBlock(block: (e: ErrorRetryBlock) -> Unit) {
        retryBtn.setOnClickListener {
            block(ErrorRetryBlock())
        }
    }
}
