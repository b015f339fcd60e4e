/*
 * Binds the selection activity's items list to list rows, reusing each row's views through a view
 * holder and showing each item's title and, when its pic string is Base64 inline data, its icon.
 */
package com.weldera.union.fido.ui.selection;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldera.union.fido.util.ContentUtils;

import java.util.Map;

final class AuthenticatorAdapter extends BaseAdapter {

    private AuthenticatorSelectionActivity activity;

    AuthenticatorAdapter(AuthenticatorSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        // Reads the activity's items directly, so rows follow whatever onCreate put there.
        return this.activity.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.activity.items.get(position);
    }

    @Override
    public final long getItemId(int posintion) {
        return posintion;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        AuthenticatorViewHolder authenticatorViewHolder;

        //得到view布局
        if (null == view) {
            //获取列表布局
            authenticatorViewHolder = new AuthenticatorViewHolder();
            // Resources are looked up by name at run time; getIdentifier returns 0 when the name
            // is missing, and inflating id 0 throws Resources.NotFoundException.
            int layoutResId = this.activity.getResources().getIdentifier("list_item", "layout", this.activity.getPackageName());

            view = LayoutInflater.from(this.activity).inflate(layoutResId, null);
            authenticatorViewHolder.imageView = (ImageView) view.findViewById(activity.getResources().getIdentifier("img_item_edit", "id", this.activity.getPackageName()));
            authenticatorViewHolder.textView = (TextView) view.findViewById(activity.getResources().getIdentifier("txt_item_edit", "id", this.activity.getPackageName()));
            // The holder stored as tag lets a recycled row skip the findViewById lookups.
            view.setTag(authenticatorViewHolder);
        } else {
            authenticatorViewHolder = (AuthenticatorViewHolder) view.getTag();
        }

        //绑定数据
        Map<String, Object> dataValue = (Map<String, Object>) this.getItem(position);
        authenticatorViewHolder.textView.setText(dataValue.get("title").toString());
        ImageView imageView = authenticatorViewHolder.imageView;
        String icon = dataValue.get("pic").toString();
        String[] iconArray = icon.split(",");
        Drawable drawableVal = null;
        // Only a pic of the form x;base64,data is decoded. Splitting "image/png;base64,<data>" on
        // the comma gives two parts, and the second ';' field of the first part is base64. Any
        // other form, including data with an extra comma, leaves drawableVal null.
        if (iconArray.length == 2 && iconArray[0].split(";").length > 1 && "base64".equalsIgnoreCase((iconArray[0].split(";"))[1])) {
            drawableVal = ContentUtils.base64ToDrawable(iconArray[1]);
        }
        // Setting null also clears an icon left over from a recycled row.
        imageView.setImageDrawable(drawableVal);
        return view;
    }


    //分装每行数据的视图ViewHolder
    final class AuthenticatorViewHolder {
        public ImageView imageView;
        public TextView textView;
    }
}
