/*
 * Binds one group type tab. The caption is cut to six characters, and selection shows as a color
 * plus a bottom line. Clicks wrap the bound item in a CallBack for the adapter's listener.
 */
package com.cylelor.crm.mobile.homepages.customer.group.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.extensions.color
import com.cylelor.crm.mobile.homepages.customer.group.module.GroupTypeModule

class ViewHolderGroupType(itemView: View) : RecyclerView.ViewHolder(itemView) {


    /**
     * This is assigned in set. A click before any set would fail on the uninitialized property.
     */
    private lateinit var item:GroupTypeModule


    fun setCallBack(listener:((CallBack)->Unit)){
        // item is read when the click happens, so the callback reports the item bound most
        // recently.
        itemView.setOnClickListener{
            listener.invoke(CallBack(item))
        }
    }

    class CallBack(val item:GroupTypeModule)



    fun set(item:GroupTypeModule){
        this.item= item
        val title:AppCompatTextView = itemView.findViewById(R.id.tv_group_type)
        val bottomLine:View=itemView.findViewById(R.id.bottom_line)
        /**
         * Example: an eight-character caption shows its first six characters plus "..", and a
         * six-character one shows whole.
         */
        title.text=if (item.caption.length>6){
             item.caption.substring(0,6)+".."
        }else{
            item.caption
        }
        if (item.isSelect){
            title.setTextColor(color(itemView.context,R.color.color_FF6948))
        }else{
            title.setTextColor(color(itemView.context,R.color.color_333333))
        }
        /**
         * The line shows only for the selected item, together with the FF6948 text color.
         */
        bottomLine.visibility= if(item.isSelect) View.VISIBLE else View.GONE
    }

}
