/*
 * Checks the two selection screens on Robolectric. The authenticator list labels its rows and
 * sends the index of the tapped row. The user list sends the tapped position and sends what 3 when
 * back is pressed. Both screens deliver their result to the Handler registered with FIDOUISDK,
 * whose messages are copied into a list and inspected after the main looper is drained.
 */
package com.weldera.union.fido.ui.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelor.dafang.R;
import com.weldera.union.fido.bean.uafclient.AuthenticatorInfo;
import com.weldera.union.fido.ui.FIDOUISDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SelectionActivityTest {
    /**
     * A data URI of base64 PNG bytes, used as the icon of both authenticators.
     */
    private static final String ICON = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
    private final List<Message> messages = new ArrayList<>();

    @Before
    public void setUp() {
        // Registered before each test so that the activities' messages land in this test's list.
        // Message.obtain keeps a copy because the looper recycles the dispatched message.
        FIDOUISDK.setHandler(new Handler(Looper.getMainLooper(), message -> messages.add(Message.obtain(message))));
    }

    @Test
    public void tappingAnAuthenticatorSendsItsIndex() {
        // Two authenticators are listed; the test taps the second, so index 1 is expected back.
        ArrayList<AuthenticatorInfo> authenticators = new ArrayList<>(Arrays.asList(
                new AuthenticatorInfo("004B#0001", "Finger", ICON, ""), new AuthenticatorInfo("004B#0007", "Pattern", ICON, "")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthenticatorSelectionActivity.class)
                .putExtra("authenticators", authenticators);
        AuthenticatorSelectionActivity activity = Robolectric.buildActivity(AuthenticatorSelectionActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        // Asking the adapter for row 1 with no convertView builds that row directly, so its label
        // can be read without laying out the ListView.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("手势 Pattern", ((TextView) row.findViewById(R.id.txt_item_edit)).getText().toString());

        // Fires the list's item-click listener for position 1. Idling the looper then delivers any
        // message sent to the main-looper Handler.
        list.performItemClick(row, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, messages.get(0).what);
        assertEquals(1, messages.get(0).getData().getInt("sampleAuthIndex"));
        // After a selection the activity has called finish.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingAUserSendsItsPositionAndBackCancels() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSelectionActivity.class)
                .putStringArrayListExtra("userList", new ArrayList<>(Arrays.asList("alice", "bob")));
        UserSelectionActivity activity = Robolectric.buildActivity(UserSelectionActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        // Taps position 1, which is "bob".
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Back is pressed on a second activity built from the same intent. The tap and the back
        // press come from separate activities, yet both land in order in the shared list: the
        // tap's message first, then the back press.
        Robolectric.buildActivity(UserSelectionActivity.class, intent).setup().get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, messages.get(0).what);
        assertEquals(1, messages.get(0).getData().getInt("userId"));
        // The second message comes from the back press on the other activity.
        assertEquals(3, messages.get(1).what);
    }
}
