/*
 * Shows a mixed list of card, item, title, split and promote rows, choosing each row's holder and
 * layout from its model's type code. setData replaces the whole list. fillSalary and fileIntegral
 * later patch fields of models already in it and refresh just those rows, so they have effect only
 * after setData has supplied matching models.
 */
package com.cylelor.crm.mobile.homepages.mine.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.mine.model.ModelMineBase
import com.cylelor.crm.mobile.homepages.mine.model.ModelMineCard
import com.cylelor.crm.mobile.homepages.mine.model.ModelMineItem
import com.cylelor.crm.mobile.homepages.mine.model.ModelMinePromote
import com.cylelor.crm.mobile.homepages.mine.viewholder.ViewHolderCard
import com.cylelor.crm.mobile.homepages.mine.viewholder.ViewHolderItem
import com.cylelor.crm.mobile.homepages.mine.viewholder.ViewHolderMineBase
import com.cylelor.crm.mobile.homepages.mine.viewholder.ViewHolderPromote
import com.cylelor.crm.mobile.homepages.mine.viewholder.ViewHolderSplit
import com.cylelor.crm.mobile.homepages.mine.viewholder.ViewHolderTitle
import com.cylelor.crm.mobile.networks.responses.RespMineIntegral
import com.cylelor.crm.mobile.networks.responses.RespMineSalary

class AdapterMine : RecyclerView.Adapter<ViewHolderMineBase>() {
    /**
     * Holds the rows in display order; getItemViewType reads the type codes from it.
     */
    private val ds = mutableListOf<ModelMineBase>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderMineBase {
        // The viewType comes from getItemViewType, that is the model's type; any unknown code
        // falls back to a split row instead of failing.
        return when (viewType) {
            ModelMineBase.MINE_ITEM -> ViewHolderItem(LayoutInflater.from(parent.context).inflate(R.layout.view_mine_item, parent, false))
            ModelMineBase.MINE_TITLE -> ViewHolderTitle(LayoutInflater.from(parent.context).inflate(R.layout.view_mine_title, parent, false))
            ModelMineBase.MINE_SPLIT -> ViewHolderSplit(LayoutInflater.from(parent.context).inflate(R.layout.view_mine_split, parent, false))
            ModelMineBase.MINE_CARD -> ViewHolderCard(LayoutInflater.from(parent.context).inflate(R.layout.view_mine_card, parent, false))
            ModelMineBase.MINE_PROMOTE -> ViewHolderPromote(LayoutInflater.from(parent.context).inflate(R.layout.view_mine_promote, parent, false))
            else -> ViewHolderSplit(LayoutInflater.from(parent.context).inflate(R.layout.view_mine_split, parent, false))
        }

    }

    /**
     * Copies the elements of l into ds, so later changes to the size of l do not reach the
     * adapter, then redraws every row.
     */
    fun setData(l: List<ModelMineBase>) {
        ds.clear()
        ds.addAll(l)
        notifyDataSetChanged()
    }

    fun fillSalary(salary: RespMineSalary) {
        // The cast relies on every MINE_ITEM model being a ModelMineItem; my_module_xc rows get
        // the xc total and my_module_khyl rows get the khyl amount.
        ds.forEachIndexed { index, mineBase ->
            if (mineBase.type == ModelMineBase.MINE_ITEM) {
                (mineBase as ModelMineItem).apply {
                    if (item.module == "my_module_xc") {
                        item.salary = salary.info.xcTotalAmount
                        notifyItemChanged(index)
                    } else if(item.module == "my_module_khyl") {
                        item.salary = salary.info.khylAmount
                        notifyItemChanged(index)
                    }else{
                        item.salary = ""
                    }
                }
            }
        }
    }

    fun fileIntegral(integral: RespMineIntegral.MineIntegral) {
        // Card rows take the level number and promote rows take the awaiting points; each match
        // refreshes only its own row, and the casts depend on the type code matching the model
        // class.
        ds.forEachIndexed { index, mineBase ->
            if (mineBase.type == ModelMineBase.MINE_CARD) {
                (mineBase as ModelMineCard).apply {
                    level = integral.levelNum
                    notifyItemChanged(index)
                }
            } else if (mineBase.type == ModelMineBase.MINE_PROMOTE) {
                (mineBase as ModelMinePromote).apply {
                    point = integral.awaitPoints
                    notifyItemChanged(index)
                }
            }
        }
    }

    override fun getItemCount() = ds.size

    override fun onBindViewHolder(holder: ViewHolderMineBase, position: Int) {
        holder.set(ds[position])
    }

    /**
     * Drives onCreateViewHolder: a ModelMineCard reports 0, for example, so its row is built from
     * view_mine_card.
     */
    override fun getItemViewType(position: Int): Int {
        return ds[position].type
    }
}
