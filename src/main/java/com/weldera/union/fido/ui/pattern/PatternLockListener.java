/*
 * Turns a drawn pattern into a registration or authentication result for the pattern fragment it
 * shares state with. onStarted resets the previous attempt. onComplete converts the dots to a
 * string, rejects strings shorter than the fragment's errorColor value, and then branches on
 * fragmentType. Registration needs two equal drawings, kept between calls in dataToSign, before a
 * RegisterResponse is built. Authentication checks one drawing against a stored key or value
 * before a SignResponse is built. Results and failures go to PatternFragment.handler as messages,
 * followed by the fragment's static close, clearTimer and remove steps.
 */
package com.weldera.union.fido.ui.pattern;

import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.View;

import com.weldera.union.fido.bean.PrivateKeyResult;
import com.weldera.union.fido.bean.authenticator.command.RegisterResponse;
import com.weldera.union.fido.bean.authenticator.command.SignResponse;
import com.weldera.union.fido.bean.uafclient.UafOperation;
import com.weldera.union.fido.common.GlobalConfiguration;
import com.weldera.union.fido.ui.widget.PatternLockView;
import com.weldera.union.fido.ui.widget.PatternLockViewListener;
import com.weldera.union.fido.util.ContentUtils;
import com.weldera.union.fido.util.CryptoTools;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.util.Arrays;
import java.util.List;

/**
 * 监听手势图案事件
 */
final class PatternLockListener implements PatternLockViewListener {

    /**
     * Package-visible so DelayedResetRunnable and DelayedRetryRunnable can reach the fragment's
     * patternLockView through this listener.
     */
    final PatternFragment fragment;

    PatternLockListener(PatternFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Clears the indexes and the ready flag left by the previous attempt before onComplete fills
     * them again.
     */
    @Override
    public final void onStarted() {
        fragment.errorText.setVisibility(View.INVISIBLE);
        this.fragment.selectedIndexes.clear();
        fragment.ready = false;
    }

    /**
     * The registration and authentication ifs are independent, but fragmentType can equal at most
     * one of the two names.
     */
    @Override
    public final void onComplete(List<PatternLockView.Dot> passwords) {
        // The early returns below skip the reset at the end, so on those paths ready stays true
        // until the next onStarted.
        this.fragment.ready = true;
        try {
            String password = PatternFragment.patternToString(passwords);
            // errorColor acts as the minimum length here: with errorColor 4, a three-character
            // string fails. The same value indexes chineseDigits for the message, so it must stay
            // within that array.
            if (password.length() < this.fragment.errorColor) {
                this.fragment.patternLockView.setWrongMode();
                char[] ids = password.toCharArray();
                for (int i = 0; i < ids.length; i++) {
                    // Treats each character as one decimal digit, so '7' minus '0' gives index 7;
                    // the indexes feed the colorToList preview image.
                    this.fragment.selectedIndexes.add((int) ids[i] - '0');
                }
                this.fragment.imageView.setImageBitmap(this.fragment.colorToList(this.fragment.unselectedColor, this.fragment.selectedColor));
                this.fragment.errorText.setVisibility(View.VISIBLE);
                fragment.errorText.setText("手势密码应至少连接" + PatternFragment.chineseDigits[this.fragment.errorColor] + "个点");
                new Thread(new DelayedResetRunnable(this)).start();
                return;
            }
            //注册
            if (fragment.fragmentType.equals(UafOperation.Reg.name())) {
                char[] ids = password.toCharArray();
                for (int i = 0; i < ids.length; i++) {
                    this.fragment.selectedIndexes.add((int) ids[i] - '0');
                }
                this.fragment.imageView.setImageBitmap(this.fragment.colorToList(this.fragment.unselectedColor, this.fragment.selectedColor));
                // An empty dataToSign means this is the first drawing: it is stored and the user
                // is asked to draw again, with no response built yet.
                if ("".equals(this.fragment.dataToSign)) {
                    this.fragment.dataToSign = password;
                    this.fragment.patternLockView.clearPattern();
                    this.fragment.hintText.setText("请再次绘制手势图案");
                    return;
                } else if (!this.fragment.dataToSign.equals(password)) {
                    this.fragment.dataToSign = "";
                    this.fragment.patternLockView.setWrongMode();
                    this.fragment.errorText.setVisibility(View.VISIBLE);
                    this.fragment.errorText.setText("两次输入内容不一致");
                    this.fragment.hintText.setText("请绘制手势图案");
                    new Thread(new DelayedRetryRunnable(this)).start();
                    return;
                } else {
                    String cliDataToSign = PatternFragment.getTransactionContentBase64(this.fragment);
                    RegisterResponse registerResponse = PatternFragment.getRegisterResponse(this.fragment, cliDataToSign);
                    if (registerResponse != null) {
                        Bundle data2 = new Bundle();
                        data2.putSerializable("registerResponse", registerResponse);
                        // what 16 carries the result, with arg1 1 marking registration here and 2
                        // marking authentication below.
                        this.fragment.pendingMessage = Message.obtain();
                        this.fragment.pendingMessage.arg1 = 1;
                        this.fragment.pendingMessage.what = 16;
                        this.fragment.pendingMessage.setData(data2);
                        // The message is sent before cancelTimeout and close; clearTimer and
                        // remove then run for both the success and the null-response case.
                        PatternFragment.handler.sendMessage(this.fragment.pendingMessage);
                        PatternFragment.cancelTimeout(this.fragment);
                        PatternFragment.close();

                    } else {
                        android.util.Log.e("--------------", "registerResponse为空");
                        PatternFragment.handler.sendEmptyMessage(22);
                        PatternFragment.close();
                    }
                    PatternFragment.clearTimer();
                    PatternFragment.remove();
                }
            }
            //鉴权
            if (fragment.fragmentType.equals(UafOperation.Auth.name())) {
                char[] ids = password.toCharArray();
                for (int i = 0; i < ids.length; i++) {
                    this.fragment.selectedIndexes.add((int) ids[i] - '0');
                }
                this.fragment.imageView.setImageBitmap(this.fragment.colorToList(this.fragment.unselectedColor, this.fragment.selectedColor));
                // Authentication uses a single drawing, which is placed in dataToSign before the
                // transaction content is built from the fragment.
                this.fragment.dataToSign = password;
                String cliDataToSign = PatternFragment.getTransactionContentBase64(this.fragment);


                // isRSA chooses between unlocking a stored private key with the pattern and
                // comparing the pattern with the stored value directly.
                if (GlobalConfiguration.isRSA) {
                    //非对称方式鉴权
                    PrivateKeyResult privateKeyResult = CryptoTools.getPrivateKey(PatternFragment.activity, PatternFragment.activity.getFilesDir().getPath() + "/fidoTable", this.fragment.signCommand.userName
                            + "004B#0007", password.getBytes(StandardCharsets.UTF_8), ContentUtils.decodeBase64(this.fragment.tableStore.query(this.fragment.signCommand.userName)));
                    // getPrivateKey receives the fidoTable path under the app's files directory,
                    // the user name joined with 004B#0007, the pattern's UTF-8 bytes and the
                    // Base64-decoded value stored for the user; a null result or a status other
                    // than 1 ends in message 22.
                    if (privateKeyResult != null) {
                        if (privateKeyResult.getStatus() == 1) {
                            PatternFragment.cancelTimeout(this.fragment);
                            this.fragment.pendingMessage = Message.obtain();
                            this.fragment.pendingMessage.arg1 = 2;
                            this.fragment.pendingMessage.what = 16;
                            // The unlocked key is passed to getSignResponse together with the
                            // transaction content.
                            SignResponse signResponse = PatternFragment.getSignResponse(this.fragment, cliDataToSign, (PrivateKey) privateKeyResult.getKey());
                            Bundle data4 = new Bundle();
                            data4.putSerializable("signResponse", signResponse);
                            this.fragment.pendingMessage.setData(data4);
                            PatternFragment.handler.sendMessage(this.fragment.pendingMessage);
                            PatternFragment.close();
                            PatternFragment.clearTimer();
                        } else {
                            android.util.Log.e("--------------", "privateKey.getStatus()不为1");
                            PatternFragment.handler.sendEmptyMessage(22);
                            PatternFragment.close();
                            PatternFragment.clearTimer();
                            PatternFragment.remove();
                        }
                    } else {
                        android.util.Log.e("--------------", "privateKey为空");
                        PatternFragment.handler.sendEmptyMessage(22);
                        PatternFragment.close();
                        PatternFragment.clearTimer();
                        PatternFragment.remove();
                    }
                } else {
                    //对称方式鉴权
                    if(Arrays.equals(password.getBytes(StandardCharsets.UTF_8), Base64.decode(fragment.tableStore.query(this.fragment.signCommand.userName),Base64.DEFAULT))){
                        // Reached when the pattern's UTF-8 bytes equal the Base64-decoded value
                        // stored for the user, so the stored value must be the Base64 of exactly
                        // those bytes; getSignResponse then gets null instead of a key.
                        PatternFragment.cancelTimeout(this.fragment);
                        this.fragment.pendingMessage = Message.obtain();
                        this.fragment.pendingMessage.arg1 = 2;
                        this.fragment.pendingMessage.what = 16;
                        SignResponse signResponse = PatternFragment.getSignResponse(this.fragment, cliDataToSign, null);
                        Bundle data4 = new Bundle();
                        data4.putSerializable("signResponse", signResponse);
                        this.fragment.pendingMessage.setData(data4);
                        PatternFragment.handler.sendMessage(this.fragment.pendingMessage);
                        PatternFragment.close();
                        PatternFragment.clearTimer();
                    }else {
                        android.util.Log.e("--------------", "比对不一致");
                        PatternFragment.handler.sendEmptyMessage(22);
                        PatternFragment.close();
                        PatternFragment.remove();
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception from the steps above lands here; messages are sent only if the handler
            // exists, but remove runs in every case.
            ex.printStackTrace();
            if (PatternFragment.handler != null) {
                android.util.Log.e("--------------", "异常");
                PatternFragment.handler.sendEmptyMessage(22);
                PatternFragment.close();
                PatternFragment.clearTimer();
            }
            PatternFragment.remove();
        }
        // Reached after the registration and authentication branches and after the catch block,
        // but not after the early returns.
        fragment.ready = false;
    }
}
