// Stand-in for the ITO e-signing SDK's com.weldera.itolib.ITOService, which no registry serves: a
// local sign-in and signing service. login with an account and token signs that account in,
// loginOut signs it out; the other calls need a signed-in account. The stand-in holds no
// documents, so fileList reports nothing pending. Results reach the callbacks before the call
// returns; code "0" means success, "1001" not signed in, "1002" missing input.
package com.weldera.itolib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.weldera.itolib.agreement.ITOInfo;
import com.weldera.itolib.login.ITOLoginServices;

public class ITOService {
    private static String account;

    public interface OnConfirmResultCallBack {
        void onResult(String code, String msg);
    }

    public interface OnAuthResultCallBack {
        void onResult(String code, String msg, int status);
    }

    public interface BindStatusCallBack {
        void bindStatus(String type, String code, String msg);
    }

    public interface OnFileListResuleCallBack {
        void onResult(boolean havePendingSignature, String code, String errorMsg);
    }

    public interface OnDoubleVideoClickListener {
        void onResult(String file);
    }

    public static synchronized void login(Context context, String account, String token, ITOLoginServices.OnLoginResultCallBack callBack) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token)) {
            callBack.onFailure("1002", "账号或令牌为空");
            return;
        }
        ITOService.account = account;
        callBack.onSuccess("登录成功");
    }

    public static synchronized void loginOut(ITOLoginServices.OnlogoutResultCallBack callBack) {
        account = null;
        callBack.onSuccess();
    }

    public static synchronized void confirmAgreement(ITOInfo info, OnConfirmResultCallBack callBack) {
        if (account == null) {
            callBack.onResult("1001", "请先登录");
        } else if (TextUtils.isEmpty(info.getName()) || TextUtils.isEmpty(info.getIdCardNo()) || TextUtils.isEmpty(info.getPhone())) {
            callBack.onResult("1002", "确认信息不完整");
        } else {
            callBack.onResult("0", "确认成功");
        }
    }

    public static synchronized void authentication(Context context, OnAuthResultCallBack callBack) {
        if (account == null) {
            callBack.onResult("1001", "请先登录", 0);
            return;
        }
        callBack.onResult("0", "实名认证成功", 1);
    }

    /** Binds fingerprint ("1") when the device has a reader, else gesture ("2"). */
    public static synchronized void tobindDefault(Context context, BindStatusCallBack callBack) {
        if (account == null) {
            callBack.bindStatus("0", "1001", "请先登录");
            return;
        }
        String type = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT) ? "1" : "2";
        callBack.bindStatus(type, "0", "绑定成功");
    }

    public static synchronized void fileList(Context context, String productCode, String fileType, String fileState,
                                             OnFileListResuleCallBack callBack, OnDoubleVideoClickListener videoClickListener) {
        if (account == null) {
            callBack.onResult(false, "1001", "请先登录");
        } else if (TextUtils.isEmpty(productCode)) {
            callBack.onResult(false, "1002", "产品代码为空");
        } else {
            callBack.onResult(false, null, null);
        }
    }
}
