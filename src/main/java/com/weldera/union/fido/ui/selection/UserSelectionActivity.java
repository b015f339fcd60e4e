/*
 * Lists the user names passed in the intent extra userList, each with the fruser drawable, and
 * reports the choice to the FIDOUISDK handler. A tap sends what 0 with the list position under
 * userId, and back sends what 3. Either way the activity finishes, even without a handler.
 */
package com.weldera.union.fido.ui.selection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.weldera.union.fido.ui.FIDOUISDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户选择
 */
public class UserSelectionActivity extends Activity implements AdapterView.OnItemClickListener {

    private List<String> userList;
    private Handler handler;
    /**
     * Package-visible so UserAdapter can read it; it holds one map per user, in userList order.
     */
    List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    private BaseAdapter adapter = new UserAdapter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("activity_user_selection", "layout", getPackageName()));
        this.handler = FIDOUISDK.getHandler();

        // 读取资源
        Intent intent = this.getIntent();
        // Looked up once and shared by every row; it is 0 when the drawable name is not found.
        int pic = getResources().getIdentifier("fruser", "drawable", getPackageName());
        userList = intent.getStringArrayListExtra("userList");


        // 填充数据到 list
        for (String user : userList) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("pic", pic);
            map.put("title", user);
            map.put("description", "可登录用户： " + user);
            items.add(map);
        }

        ListView listView = (ListView) findViewById(
                getResources().getIdentifier("list_view", "id", getPackageName()));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 0;
            Bundle data = new Bundle();
            // userId holds the row position, which equals the user's index in userList, not the
            // name.
            data.putInt("userId", position);
            message.setData(data);
            handler.sendMessage(message);
        }
        finish();
    }

    // 取消选择用户, 通知 SDK
    @Override
    public void onBackPressed() {
        if (handler != null) {
            Message message = Message.obtain();
            // Sent instead of a selection to report cancellation; the activity then finishes
            // without calling super.onBackPressed.
            message.what = 3;
            handler.sendMessage(message);
        }
        finish();
    }
}
