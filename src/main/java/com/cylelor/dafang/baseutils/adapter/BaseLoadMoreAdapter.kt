/*
 * Keeps a list of items and shows an extra footer row after them, asking the caller for more data
 * when the list is scrolled to the bottom. Data comes in through setData or setDataWithClear,
 * which also set canLoadMore. getItemCount and getItemViewType reserve position data.size for the
 * footer, and the create and bind methods send footer and normal rows to different holders. On
 * attach, it listens to the nearest NestedScrollView ancestor if there is one, and otherwise to
 * the RecyclerView itself. Subclasses supply holders, view types and binding for data rows only.
 */
package com.cylelor.dafang.baseutils.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R

/**
 * Desc: 加载更多
 */
abstract class BaseLoadMoreAdapter<VH : RecyclerView.ViewHolder, T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * Subclass getViewType must not return -1, or onCreateViewHolder would build a footer for
         * a data row.
         */
        const val FOOTER = -1
    }

    /**
     * Renaming the setter keeps its JVM signature from clashing with setOnLoadMore below, which
     * takes the same function type.
     */
    @set:JvmName("onLoadMore")
    var onLoadMore: ((OnLoadMore) -> Unit)? = null
    fun setOnLoadMore(block: (OnLoadMore) -> Unit) { onLoadMore = block }

    /**
     * 是否提示正在加载更多
     */
    @set:JvmName("canShowFooter")
    var canShowFooter = true
    fun setCanShowFooter(show: Boolean) { canShowFooter = show }

    private var recyclerView: RecyclerView? = null

    private var scrollListener: RecyclerView.OnScrollListener? = null

    /**
     * 是否加载更多
     */
    @set:JvmName("canLoadMore")
    var canLoadMore = true
    fun setCanLoadMore(load: Boolean) { canLoadMore = load }

    /**
     * getData hands out this same list, so edits made through it need their own notify call.
     */
    private val data: MutableList<T> = mutableListOf()

    fun getData(): MutableList<T> = data

    /**
     * Replaces all rows and treats them as the last page, so canLoadMore becomes false.
     */
    fun setData(list: List<T>) = setDataWithClear(list, isLast = true, clear = true)

    /**
     * @param isLast 是否为最后一页
     * @param clear  是否需要清除数据
     */
    fun setDataWithClear(list: List<T>, isLast: Boolean, clear: Boolean = false) {
        if (clear) {
            data.clear()
        }
        // For example, isLast = false sets canLoadMore to true, and reaching the bottom will call
        // onLoadMore again.
        canLoadMore = !isLast
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // The footer slot exists only when getItemCount added it, which needs canShowFooter and a
        // non-empty list.
        return if (canShowFooter && position == data.size) {
            FOOTER
        } else {
            getViewType(position)
        }
    }

    override fun getItemCount(): Int {
        // With 10 items and canShowFooter true the count is 11, and position 10 is the footer; an
        // empty list never shows a footer.
        return if (!canShowFooter || data.isEmpty()) {
            data.size
        } else {
            data.size + 1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == FOOTER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_footer, parent, false)
            ViewHolderFootLoadMore(view)
        } else {
            onCreateHolder(parent, viewType)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer is recognised by holder class, so onBindHolder only ever sees positions below
        // data.size.
        if (holder is ViewHolderFootLoadMore) {
            holder.set(canLoadMore)
        } else {
            onBindHolder(holder, position)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView

        // getNestedScrollParent reads the recyclerView field, so the assignment above must come
        // first.
        val nestedScrollParent = getNestedScrollParent()
        if (nestedScrollParent != null) {
            nestedScrollParent.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
                // The bottom is reached when extent + offset >= range: with range 2000 and extent
                // 800, offset 1200 fires. It fires on every scroll event at the bottom while
                // canLoadMore stays true.
                override fun onScrollChange(view: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                    // 滑到底部，自动加载更多
                    if (canShowFooter && data.isNotEmpty() && nestedScrollParent.computeVerticalScrollExtent() + nestedScrollParent.computeVerticalScrollOffset() >= nestedScrollParent.computeVerticalScrollRange()) {
                        if (canLoadMore) {
                            onLoadMore?.invoke(OnLoadMore())
                        }
                    }
                }
            })
        }else{
            // The listener is kept in scrollListener through also, so onDetachedFromRecyclerView
            // can remove it.
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // 滑到底部，自动加载更多
                    if (canShowFooter && data.isNotEmpty() && recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
                        if (canLoadMore) {
                            onLoadMore?.invoke(OnLoadMore())
                        }
                    }
                }
            }.also { scrollListener = it })
        }


    }

    /**
     * Walks up the ViewParent chain and returns the first NestedScrollView found, or null when
     * there is none or no RecyclerView is attached.
     */
    private fun getNestedScrollParent(): NestedScrollView? {
        recyclerView?.let {
            var parent = it.parent
            while (parent != null) {
                if (parent is NestedScrollView) {
                    return parent
                }
                parent = parent.parent
            }
        }

        return null
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Only the RecyclerView listener is removed here, and the field is cleared so a later
        // attach starts fresh.
        scrollListener?.let { recyclerView.removeOnScrollListener(it) }
        scrollListener = null
        this.recyclerView = null
    }

    abstract fun onCreateHolder(parent: ViewGroup, viewType: Int): VH

    abstract fun getViewType(position: Int): Int

    abstract fun onBindHolder(holder: RecyclerView.ViewHolder, position: Int)

    /**
     * Carries no data; a new instance is passed on each trigger.
     */
    class OnLoadMore
}
