/*
 * Shows a full-screen pattern-lock fragment on top of an activity it is given, either to register
 * a pattern or to authenticate with it. show() builds the fragment, keeps the activity, SDK
 * handler and fragment in static fields, and starts a 60-second timer on the main looper.
 * onCreateView stacks a hint, a 3x3 thumbnail, an error line, the PatternLockView and a cancel
 * text, then hands this fragment to the pattern listener and to the click listener. Static helpers
 * take the fragment as an argument: they build the register or sign response, stop the timer, end
 * the session and remove the fragment. The session state is static, so a later show() replaces the
 * earlier one and clears its timer first.
 */
package com.weldera.union.fido.ui.pattern;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldera.union.fido.bean.authenticator.command.RegisterResponse;
import com.weldera.union.fido.bean.authenticator.command.SignCommand;
import com.weldera.union.fido.bean.authenticator.command.SignResponse;
import com.weldera.union.fido.common.GlobalConfiguration;
import com.weldera.union.fido.ui.widget.PatternLockView;
import com.weldera.union.fido.util.CryptoTools;
import com.weldera.union.fido.util.TableStore;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

/**
 * 手势图案: 注册 (绘制两次, 须一致) 或鉴权; 结果由 PatternLockListener 发给 SDK 的 handler
 */
public class PatternFragment extends Fragment {

    /**
     * Chinese numerals indexed by digit: chineseDigits[3] is 三.
     */
    static final String[] chineseDigits = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    /**
     * Milliseconds before the timeout runnable runs: 60000 is 60 seconds.
     */
    private static final long TIMEOUT = 60000;
    /**
     * Session state shared through static fields; close() nulls both.
     */
    static Handler handler;
    static Activity activity;
    /**
     * The fragment that remove() detaches.
     */
    private static PatternFragment current;
    /**
     * A main-looper handler, created anew by each show() after clearTimer.
     */
    private static Handler timer;

    TextView errorText;
    TextView hintText;
    ImageView imageView;
    PatternLockView patternLockView;
    /**
     * Dot indexes 0 to 8, row by row, that colorToList paints in selectedColor.
     */
    final List<Integer> selectedIndexes = new ArrayList<Integer>();
    boolean ready;
    int errorColor = 4; // 最少连接点数
    int unselectedColor;
    int selectedColor;
    String fragmentType;
    /**
     * getRegisterResponse uses its UTF-8 bytes as the secret, and getTransactionContentBase64
     * encodes it.
     */
    String dataToSign = "";
    Message pendingMessage;
    SignCommand signCommand;
    TableStore tableStore;
    // 超时按取消处理
    private final Runnable timeout = () -> new FragmentClickListener(this).onClick(null);

    /**
     * 由 SDK 调用, 显示在 parameters.getActivity() 上; fragmentType 为 UafOperation.Reg 或 Auth 的 name()
     */
    public static void show(PatternParameters parameters, Handler sdkHandler, String fragmentType, SignCommand signCommand) {
        // Drops any timeout still pending from an earlier session, so it cannot fire against this
        // one.
        clearTimer();
        PatternFragment fragment = new PatternFragment();
        fragment.fragmentType = fragmentType;
        fragment.signCommand = signCommand;
        fragment.unselectedColor = parameters.getThumbunUncheckedColor();
        fragment.selectedColor = parameters.getThumbuncheckedColor();
        // Overwrites the previous session's activity and handler.
        activity = parameters.getActivity();
        fragment.tableStore = new TableStore(activity);
        handler = sdkHandler;
        current = fragment;
        // Added over android.R.id.content, the activity's content root, so it covers the
        // activity's own layout; the commit is asynchronous, so onCreateView runs later.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        timer = new Handler(Looper.getMainLooper());
        timer.postDelayed(fragment.timeout, TIMEOUT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setBackgroundColor(Color.WHITE);
        // Clickable, so touches on the empty background are consumed and do not reach the views
        // beneath.
        layout.setClickable(true);
        hintText = new TextView(context);
        hintText.setText("请绘制手势图案");
        imageView = new ImageView(context);
        // Drawn once here; while selectedIndexes is empty, all nine dots show unselectedColor.
        imageView.setImageBitmap(colorToList(unselectedColor, selectedColor));
        errorText = new TextView(context);
        errorText.setTextColor(Color.RED);
        errorText.setVisibility(View.INVISIBLE);
        patternLockView = new PatternLockView(context);
        patternLockView.addPatternLockListener(new PatternLockListener(this));
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new FragmentClickListener(this));
        layout.addView(hintText);
        layout.addView(imageView);
        layout.addView(errorText);
        // Height 0 with weight 1 lets the lock view fill whatever height the other views leave.
        layout.addView(patternLockView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(cancel);
        return layout;
    }

    // 缩略图: 3x3 个点, selectedIndexes 中的点为 selectedColor
    Bitmap colorToList(int unselectedColor, int selectedColor) {
        // Each dot sits in a 20-pixel cell of a 60x60 bitmap: i = 5 gives column 2 and row 1, so a
        // circle of radius 6 centred at (50, 30).
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < 9; i++) {
            paint.setColor(selectedIndexes.contains(i) ? selectedColor : unselectedColor);
            canvas.drawCircle(i % 3 * 20 + 10, i / 3 * 20 + 10, 6, paint);
        }
        return bitmap;
    }

    /**
     * Dot ids are joined in drawing order with no separator: ids 0, 4, 8 give "048".
     */
    static String patternToString(List<PatternLockView.Dot> pattern) {
        StringBuilder sb = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            sb.append(dot.getId());
        }
        return sb.toString();
    }

    static String getTransactionContentBase64(PatternFragment fragment) {
        return Base64.encodeToString(fragment.dataToSign.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    // 对称方式: 表中记下口令; 非对称方式: 生成 RSA 密钥对, 私钥以口令封存在表中
    static RegisterResponse getRegisterResponse(PatternFragment fragment, String cliDataToSign) throws GeneralSecurityException {
        String userName = fragment.signCommand.userName;
        byte[] secret = fragment.dataToSign.getBytes(StandardCharsets.UTF_8);
        String publicKey = null;
        // With the RSA flag the stored secret becomes the sealed private key; without it the
        // stored secret is the raw bytes of dataToSign and publicKey stays null.
        if (GlobalConfiguration.isRSA) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keyPair = generator.generateKeyPair();
            secret = CryptoTools.sealPrivateKey(userName + "004B#0007", secret, keyPair.getPrivate());
            // The public key goes out as Base64 of its standard encoding, which for an RSA key is
            // X.509.
            publicKey = Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
        }
        // The row is keyed by the user name of the sign command.
        fragment.tableStore.insert(userName, Base64.encodeToString(secret, Base64.NO_WRAP));
        return new RegisterResponse(userName, cliDataToSign, publicKey);
    }

    /**
     * With no key the signature stays null, and the response still carries the user name and
     * client data; with a key it signs the UTF-8 bytes of cliDataToSign using SHA256withRSA.
     */
    static SignResponse getSignResponse(PatternFragment fragment, String cliDataToSign, PrivateKey key) throws GeneralSecurityException {
        String signature = null;
        if (key != null) {
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(key);
            signer.update(cliDataToSign.getBytes(StandardCharsets.UTF_8));
            signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        }
        return new SignResponse(fragment.signCommand.userName, cliDataToSign, signature);
    }

    /**
     * Removes only this fragment's timeout runnable and leaves anything else posted on the timer.
     */
    static void cancelTimeout(PatternFragment fragment) {
        if (timer != null) {
            timer.removeCallbacks(fragment.timeout);
        }
    }

    // 结束与 SDK 的会话: 此后不再向其 handler 发消息
    static void close() {
        // Leaves the timer and the fragment alone; clearTimer and remove handle those.
        handler = null;
        activity = null;
    }

    static void clearTimer() {
        if (timer != null) {
            // A null token removes every runnable and message pending on the timer, the timeout
            // included.
            timer.removeCallbacksAndMessages(null);
        }
        timer = null;
    }

    static void remove() {
        if (current != null && current.isAdded()) {
            // commitAllowingStateLoss still removes the fragment after the activity has saved its
            // state, where commit() would throw IllegalStateException.
            current.getFragmentManager().beginTransaction().remove(current).commitAllowingStateLoss();
        }
        // Cleared even when the fragment was never added.
        current = null;
    }
}
