/*
 * Drives the mine page list from a mixed list of row models kept in one adapter-owned list.
 * getItemViewType reports each row's own type constant, onCreateViewHolder turns that constant
 * into a holder inflated from the matching layout, and onBindViewHolder passes the row to that
 * holder. setData has to fill the list first, because fillSalary and fileIntegral only change rows
 * already in it and then refresh those positions.
 */
package com.cylelor.dafang.homepages.mine.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.mine.model.ModelMineBase
import com.cylelor.dafang.homepages.mine.model.ModelMineBase.Companion.MINE_CARD
import com.cylelor.dafang.homepages.mine.model.ModelMineBase.Companion.MINE_ITEM
import com.cylelor.dafang.homepages.mine.model.ModelMineBase.Companion.MINE_PROMOTE
import com.cylelor.dafang.homepages.mine.model.ModelMineBase.Companion.MINE_SPLIT
import com.cylelor.dafang.homepages.mine.model.ModelMineBase.Companion.MINE_TITLE
import com.cylelor.dafang.homepages.mine.model.ModelMineCard
import com.cylelor.dafang.homepages.mine.model.ModelMineItem
import com.cylelor.dafang.homepages.mine.model.ModelMinePromote
import com.cylelor.dafang.homepages.mine.viewholder.ViewHolderCard
import com.cylelor.dafang.homepages.mine.viewholder.ViewHolderItem
import com.cylelor.dafang.homepages.mine.viewholder.ViewHolderMineBase
import com.cylelor.dafang.homepages.mine.viewholder.ViewHolderPromote
import com.cylelor.dafang.homepages.mine.viewholder.ViewHolderSplit
import com.cylelor.dafang.homepages.mine.viewholder.ViewHolderTitle
import com.cylelor.dafang.networks.responses.RespMineIntegral
import com.cylelor.dafang.networks.responses.RespMineSalary

class AdapterMine : RecyclerView.Adapter<ViewHolderMineBase>() {

    /**
     * Adapter-owned copy of the rows, so later changes to the list passed to setData do not reach
     * it. Only setData replaces its contents, while the fill methods change rows in place.
     */
    private val items: MutableList<ModelMineBase> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderMineBase {
        // Maps each type constant to its holder class and layout, so a viewType of 4
        // (MINE_PROMOTE) inflates view_mine_promote into a ViewHolderPromote.
        when (viewType) {
            MINE_CARD -> {
                return ViewHolderCard(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.view_mine_card, parent, false)
                )
            }
            MINE_ITEM -> {
                return ViewHolderItem(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.view_mine_item, parent, false)
                )
            }
            MINE_TITLE -> {
                return ViewHolderTitle(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.view_mine_title, parent, false)
                )
            }
            MINE_SPLIT -> {
                return ViewHolderSplit(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.view_mine_split, parent, false)
                )
            }
            MINE_PROMOTE -> {
                return ViewHolderPromote(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.view_mine_promote, parent, false)
                )
            }
        }

        // Any viewType outside the five constants falls back to a split row instead of failing.
        return ViewHolderSplit(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.view_mine_split, parent, false)
        )
    }

    /**
     * Replaces every row and redraws the whole list. An empty list clears the page.
     */
    fun setData(list: List<ModelMineBase>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Writes amounts into item rows by module key: "my_module_xc" gets xcTotalAmount and
     * "my_module_khyl" gets khylAmount, and only those positions are refreshed.
     */
    fun fillSalary(salary: RespMineSalary) {
        items.forEachIndexed { index, item ->
            if (item.type == MINE_ITEM) {
                // This cast relies on every row whose type is MINE_ITEM being a ModelMineItem,
                // which holds while each subclass returns only its own constant.
                val it = item as ModelMineItem
                if (it.item.module == "my_module_xc") {
                    it.item.salary = salary.info.xcTotalAmount
                    notifyItemChanged(index)
                } else if (it.item.module == "my_module_khyl") {
                    it.item.salary = salary.info.khylAmount
                    notifyItemChanged(index)
                } else {
                    // Item rows for any other module get an empty salary. No change notice is sent
                    // for them, so an on-screen row shows the value only after it is bound again.
                    it.item.salary = ""
                }
            }
        }
    }

    /**
     * Puts the level on card rows and the await points on promote rows, then refreshes each of
     * those positions. Rows of other types are left alone.
     */
    fun fileIntegral(integral: RespMineIntegral.MineIntegral) {
        items.forEachIndexed { index, item ->
            if (item.type == MINE_CARD) {
                (item as ModelMineCard).level = integral.levelNum
                notifyItemChanged(index)
            } else if (item.type == MINE_PROMOTE) {
                (item as ModelMinePromote).point = integral.awaitPoints
                notifyItemChanged(index)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolderMineBase, position: Int) {
        // Each holder decides how to render its row, and the holder type matches the row because
        // both come from items[position].type.
        holder.set(items[position])
    }

    /**
     * The row's own constant becomes the RecyclerView view type and is read back in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }
}
