/*
 * Adds a trailing footer row to a RecyclerView list and asks for more data when the user scrolls
 * to the bottom. Subclasses provide the view types, holders and binding for data rows. This class
 * handles the footer position, the item count and the scroll detection. When attached, it looks
 * for the nearest NestedScrollView ancestor and watches that view's scroll; if there is none, it
 * listens to the RecyclerView itself. Both paths call onLoadMore only when the footer is enabled,
 * data is non-empty and canLoadMore is true. setDataWithClear updates canLoadMore, which controls
 * both the footer's state and further callbacks.
 */
package com.cylelor.crm.mobile.baseutils.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R

abstract class BaseLoadMoreAdapter<VH : RecyclerView.ViewHolder, T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {

        /**
         * Reserved view type for the footer; if getViewType returns -1 for a data row,
         * onCreateViewHolder inflates a footer for it.
         */
        const val FOOTER = -1
    }

    /**
     * 加载更多时的回调
     */
    var onLoadMore: ((OnLoadMore) -> Unit)? = null

    /**
     * 是否显示底部footer，为false时滚动到底部也不会触发加载更多回调
     */
    var canShowFooter = true

    /**
     * 是否还可以加载更多
     */
    var canLoadMore = true

    val data by lazy { mutableListOf<T>() }

    /**
     * 适用于只有一页数据的情况，非分页。
     */
    fun setData(list: List<T>) {
        setDataWithClear(list, true, true)
    }

    fun setDataWithClear(list: List<T>, isLast: Boolean, clear: Boolean = false) {
        if (clear) {
            data.clear()
        }
        // Passing isLast = true turns off further onLoadMore calls and binds the footer with
        // false.
        canLoadMore = !isLast
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // With 10 items and the footer enabled, position 10 is the footer and positions 0 to 9 go
        // to getViewType.
        return if (canShowFooter && position == data.size) FOOTER else getViewType(position)
    }

    /**
     * 解析item类型数据，用于区分列表中的不同类型item
     *
     * @param position recyclerview的位置信息，可以用来区分第一个和最后一个item
     */
    abstract fun getViewType(position: Int): Int

    override fun getItemCount(): Int {
        // For example, 10 items give a count of 11, but 0 items give 0, so an empty list never
        // shows a footer.
        return if (canShowFooter && data.size > 0) data.size + 1 else data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == FOOTER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_footer, parent, false)
            ViewHolderFootLoadMore(view)
        } else {
            onCreateHolder(parent, viewType)
        }
    }

    abstract fun onCreateHolder(parent: ViewGroup, viewType: Int): VH

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolderFootLoadMore) {
            holder.set(canLoadMore)
        } else {
            onBindHolder(holder, position)
        }
    }

    abstract fun onBindHolder(holder: RecyclerView.ViewHolder, position: Int)

    class OnLoadMore

    private var recyclerView: RecyclerView? = null

    private var scrollListener: RecyclerView.OnScrollListener? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        // recyclerView must be assigned first, because the parent search starts from it. This
        // branch replaces any scroll-change listener already set on the NestedScrollView and
        // leaves scrollListener null.
        getNestedScrollParent()?.let { nestedScrollParent ->
            nestedScrollParent.setOnScrollChangeListener { _, _, _, _, _ ->
                if (canShowFooter && data.isNotEmpty() && nestedScrollParent.computeVerticalScrollExtent() + nestedScrollParent.computeVerticalScrollOffset() >= nestedScrollParent.computeVerticalScrollRange()) {
                    if (canLoadMore) {
                        onLoadMore?.invoke(BaseLoadMoreAdapter.OnLoadMore())
                    }
                }
            }
        } ?: recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (canShowFooter && data.isNotEmpty() && recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
                    if (canLoadMore) {
                        onLoadMore?.invoke(BaseLoadMoreAdapter.OnLoadMore())
                    }
                }
            }
        }.also { scrollListener = it })
    }

    /**
     * Climbs ViewParent links up to the root and returns the first NestedScrollView found, or
     * null.
     */
    private fun getNestedScrollParent(): NestedScrollView? {
        var parentView = recyclerView?.parent
        while (parentView != null) {
            if (parentView is NestedScrollView) {
                return parentView
            } else {
                parentView = parentView.parent
            }
        }
        return null
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Only the RecyclerView listener is removed here; dropping the view reference avoids
        // keeping it after detach.
        scrollListener?.let { recyclerView.removeOnScrollListener(it) }
        scrollListener = null
        this.recyclerView = null
    }
}
