// Stand-in for the ITO e-signing SDK's com.weldera.itolib.login.ITOLoginServices, which no registry
// serves: the callbacks of ITOService.login and ITOService.loginOut.
package com.weldera.itolib.login;

public class ITOLoginServices {
    public interface OnLoginResultCallBack {
        void onFailure(String code, String msg);

        void onSuccess(String msg);
    }

    public interface OnlogoutResultCallBack {
        void onFailure(String code, String msg);

        void onSuccess();
    }
}
