/*
 * Binds the user selection activity's items to list rows, reusing row views through a holder and
 * showing each user's title and the drawable whose resource id is stored under pic.
 */
package com.weldera.union.fido.ui.selection;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

final class UserAdapter extends BaseAdapter {

    private UserSelectionActivity activity;

    UserAdapter(UserSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getCount() {
        // Row count and content come straight from the activity's items list.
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
        UserViewHolder userViewHolder;
        // 复用 view
        if (null == view) {
            // 获取列表布局
            userViewHolder = new UserViewHolder();

            // Layout and view ids are resolved by name at run time, and the holder saved as tag
            // spares recycled rows the lookups.
            int layoutId = this.activity.getResources().getIdentifier("list_item", "layout", this.activity.getPackageName());
            view = LayoutInflater.from(this.activity).inflate(layoutId, null);
            userViewHolder.imageView = (ImageView) view.findViewById(activity.getResources().getIdentifier("img_item_edit", "id", this.activity.getPackageName()));
            userViewHolder.titleView = (TextView) view.findViewById(activity.getResources().getIdentifier("txt_item_edit", "id", this.activity.getPackageName()));
            userViewHolder.descView = (TextView) view.findViewById(activity.getResources().getIdentifier("txt_item_desc", "id", this.activity.getPackageName()));
            view.setTag(userViewHolder);

        } else {
            userViewHolder = (UserViewHolder) view.getTag();
        }

        // 绑定数据
        Map<String, Object> dataValue = (Map<String, Object>) this.getItem(position);
        userViewHolder.titleView.setText(dataValue.get("title").toString());

        ImageView imageView = userViewHolder.imageView;
        // pic is stored as an Integer, so toString followed by parseInt turns it back into the id;
        // a non-numeric value would throw NumberFormatException.
        int pic = Integer.parseInt(dataValue.get("pic").toString());
        // An id of 0, from a drawable name that getIdentifier could not find, makes getDrawable
        // throw Resources.NotFoundException.
        Drawable tmp = this.activity.getResources().getDrawable(pic);
        imageView.setImageDrawable(tmp);

        return view;
    }


    //分装每行数据的视图ViewHolder
    final class UserViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView descView;
    }
}
