/*
 * Drives a RecyclerView list of mixed rows. Callers hand in ModelMineBase subclasses through
 * setData, and each model's getType picks which of four view holders onCreateViewHolder inflates.
 * onBindViewHolder then passes the model to that holder's set. The adapter keeps its own copy of
 * the list, so rows change only through setData or fillSalary. fillSalary patches items already
 * held, so it has an effect only after setData.
 */
package com.cylelor.dafang.homepages.mine

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.networks.responses.RespMineSalary

class AdapterMine :RecyclerView.Adapter<ViewHolderMineBase>(){

    /**
     * Backing list, filled only by setData; item count, view types and binding all read from it.
     */
    private val ds = arrayListOf<ModelMineBase>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderMineBase {
        // An unknown view type falls back to the split row layout, so any model still gets a
        // holder.
        return when (viewType) {
            ModelMineBase.MINE_CARD ->
                ViewHolderCard(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.view_mine_card,
                        parent,
                        false
                    )
                )
            ModelMineBase.MINE_ITEM ->
                ViewHolderItem(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.view_mine_item,
                        parent,
                        false
                    )
                )
            ModelMineBase.MINE_TITLE ->
                ViewHolderTitle(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.view_mine_title,
                        parent,
                        false
                    )
                )
            ModelMineBase.MINE_SPLIT ->
                ViewHolderSplit(LayoutInflater.from(parent.context).inflate(R.layout.view_mine_split, parent, false))
            else ->
                ViewHolderSplit(LayoutInflater.from(parent.context).inflate(R.layout.view_mine_split, parent, false))
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(l:List<ModelMineBase>){
        // Clearing before adding replaces the rows rather than appending; an empty list leaves the
        // screen empty.
        ds.clear()
        ds.addAll(l)
        notifyDataSetChanged()
    }

    /**
     * Writes salary text into item models whose module matches one of the two keys and refreshes
     * those rows. Every other item row gets an empty salary, which ViewHolderItem hides.
     */
    fun fillSalary(salary: RespMineSalary) {
        ds.forEachIndexed { index, modelMineBase ->
            if (modelMineBase.getType() == ModelMineBase.MINE_ITEM) {
                // The cast holds because, among these models, only ModelMineItem returns
                // MINE_ITEM.
                val item = modelMineBase as ModelMineItem
                if (item.item.module == "my_module_xc") {
                    item.item.salary = salary.info.xcTotalAmount
                    notifyItemChanged(index)
                } else if (item.item.module == "my_module_khyl") {
                    item.item.salary = salary.info.khylAmount
                    notifyItemChanged(index)
                } else {
                    item.item.salary = ""
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return ds.size
    }

    override fun onBindViewHolder(holder: ViewHolderMineBase, position: Int) {
        holder.set(ds[position])
    }

    override fun getItemViewType(position: Int): Int {
        return ds[position].getType()
    }
}
