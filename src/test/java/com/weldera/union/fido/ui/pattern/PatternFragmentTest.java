/*
 * Drives the pattern-lock fragment through registration and then authentication by faking touch
 * strokes, and records each message the fragment sends to a main-looper Handler. show attaches a
 * fresh fragment for one operation, and draw feeds one stroke and drains the looper. The test then
 * checks the hint and error texts and the recorded messages. The messages list lives for the whole
 * test, so each later check indexes past the messages of the earlier steps.
 */
package com.weldera.union.fido.ui.pattern;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.weldera.union.fido.bean.authenticator.command.RegisterResponse;
import com.weldera.union.fido.bean.authenticator.command.SignCommand;
import com.weldera.union.fido.bean.authenticator.command.SignResponse;
import com.weldera.union.fido.bean.uafclient.UafOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PatternFragmentTest {
    private final List<Message> messages = new ArrayList<>();
    /**
     * A plain Activity hosts the fragment. JUnit creates a new test instance for each test method,
     * so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private PatternFragment show(UafOperation operation) {
        PatternParameters parameters = new PatternParameters();
        parameters.setActivity(activity);
        SignCommand command = new SignCommand();
        command.userName = "alice";
        // A copy is kept because the looper recycles the dispatched message once the callback
        // returns.
        PatternFragment.show(parameters, new Handler(Looper.getMainLooper(), m -> messages.add(Message.obtain(m))),
                operation.name(), command);
        // Runs whatever show queued on the main looper, so the fragment is attached to the content
        // container before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (PatternFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Dots are numbered 0 to 8 row by row on a 3×3 grid, so dot d is at column d % 3 and row d /
     * 3, and each touch lands on the centre of its cell. For example, dot 5 on a 300×300 view is
     * at x = 2.5 × 100 = 250 and y = 1.5 × 100 = 150.
     */
    private void draw(PatternFragment fragment, int... dots) {
        View view = fragment.patternLockView;
        // The loop runs one step past the last dot so that the stroke ends with ACTION_UP.
        // Math.min repeats the last dot on that step. For 0,1,2,5 this sends DOWN at 0, MOVE at 1,
        // 2 and 5, and UP at 5.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    (dot % 3 + 0.5f) * view.getWidth() / 3, (dot / 3 + 0.5f) * view.getHeight() / 3, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registersAMatchingPatternDrawnTwiceThenChecksIt() throws Exception {
        // Authentication is tried before any pattern is registered, so it must be refused.
        draw(show(UafOperation.Auth), 0, 1, 2, 5);
        assertEquals(22, messages.get(0).what); // not registered

        PatternFragment fragment = show(UafOperation.Reg);
        // Three dots are one short of the minimum, so the error text asks for at least four
        // connected dots.
        draw(fragment, 0, 1, 2);
        assertEquals("手势密码应至少连接四个点", fragment.errorText.getText().toString());
        // A valid first drawing only asks for the pattern to be drawn again.
        draw(fragment, 0, 1, 2, 5);
        assertEquals("请再次绘制手势图案", fragment.hintText.getText().toString());
        // The second drawing differs in its last dot (4 instead of 5), so the fragment reports
        // that the two drawings do not match.
        draw(fragment, 0, 1, 2, 4);
        assertEquals("两次输入内容不一致", fragment.errorText.getText().toString());
        // Neither the short stroke nor the mismatch sent a message; the only one so far is the
        // refused authentication.
        assertEquals(1, messages.size());
        Thread.sleep(1500); // the listener's delayed clearing of the wrong pattern
        // Registration starts over: the first drawing sets the pattern and the second confirms it.
        // The confirmation sends what 16 with arg1 1 and a RegisterResponse for the command's user
        // name.
        draw(fragment, 0, 1, 2, 5);
        draw(fragment, 0, 1, 2, 5);
        assertEquals(16, messages.get(1).what);
        assertEquals(1, messages.get(1).arg1);
        assertEquals("alice", ((RegisterResponse) messages.get(1).getData().getSerializable("registerResponse")).userName);

        // A fresh fragment for Auth now accepts the same four dots and answers with what 16, arg1
        // 2 and a SignResponse for the same user. The registration therefore outlives the fragment
        // that made it.
        draw(show(UafOperation.Auth), 0, 1, 2, 5);
        assertEquals(16, messages.get(2).what);
        assertEquals(2, messages.get(2).arg1);
        assertEquals("alice", ((SignResponse) messages.get(2).getData().getSerializable("signResponse")).userName);
        // Changing only the last dot makes the check fail again.
        draw(show(UafOperation.Auth), 0, 1, 2, 4);
        assertEquals(22, messages.get(3).what); // another pattern
    }
}
