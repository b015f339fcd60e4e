// Stand-in for the FIDO UAF SDK's UI entry (com.weldera.union.fido.ui.FIDOUISDK): holds the SDK's handler
// that the selection screens report the user's choice to.
package com.weldera.union.fido.ui;

import android.os.Handler;

public class FIDOUISDK {
    private static Handler handler;

    public static Handler getHandler() {
        return handler;
    }

    public static void setHandler(Handler sdkHandler) {
        handler = sdkHandler;
    }
}
