/*
 * Shows the authenticators passed in the intent extra authenticators as a list and reports the
 * user's choice to the handler from FIDOUISDK. onCreate builds one map per authenticator in items,
 * which AuthenticatorAdapter reads. A tap sends what 0 with the position under sampleAuthIndex,
 * and back sends what 3. Both paths finish the activity whether or not a handler exists.
 */
package com.weldera.union.fido.ui.selection;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.weldera.union.fido.bean.uafclient.AuthenticatorInfo;
import com.weldera.union.fido.ui.FIDOUISDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 认证器选择
 */
public class AuthenticatorSelectionActivity extends Activity implements AdapterView.OnItemClickListener {

    private List<AuthenticatorInfo> authenticators;
    private Handler handler;
    /**
     * Package-visible so AuthenticatorAdapter can read it; its order matches authenticators, so a
     * list position also indexes that list.
     */
    List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    /**
     * Created during field initialization with this; the adapter reads items only when the list
     * asks for rows, which happens after onCreate has filled it.
     */
    private BaseAdapter adapter = new AuthenticatorAdapter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("activity_authenticator_selection", "layout", getPackageName()));
        this.handler = FIDOUISDK.getHandler();
        authenticators = (List<AuthenticatorInfo>) getIntent().getExtras().get("authenticators");

        // 填充数据到 listView
        for (AuthenticatorInfo authenticator : authenticators) {
            Map<String, Object> map = new HashMap<String, Object>();
            StringBuilder sb = new StringBuilder();
            String authId = authenticator.getAaid();
            // Each known aaid gets a Chinese type prefix: 004B#0007 with title T gives 手势 T. An
            // aaid matching none of the four checks keeps just its title.
            if ("004B#0001".equals(authId)) {
                sb.append("指纹").append(" ");
            }
            if ("004B#0002".equals(authId)) {
                sb.append("声纹").append(" ");
            }
            if ("004B#0003".equals(authId)) {
                sb.append("口令").append(" ");
            }
            if ("004B#0007".equals(authId)) {
                sb.append("手势").append(" ");
            }
            sb.append(authenticator.getTitle());
            String title = sb.toString();
            map.put("title", title);
            map.put("pic", authenticator.getIcon());
            map.put("description", authenticator.getDescription());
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
            Bundle data = new Bundle();
            message.what = 0;
            // The list position is sent rather than the aaid.
            data.putInt("sampleAuthIndex", position);
            message.setData(data);
            handler.sendMessage(message);
        }
        finish();
    }

    // 取消选择认证器, 通知 SDK
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; finish ends the activity after the cancel message.
        if (handler != null) {
            Message message = Message.obtain();
            message.what = 3;
            handler.sendMessage(message);
        }
        finish();
    }
}
