// Stand-in for the ITO e-signing SDK's com.weldera.itolib.config.ITOConfig, which no registry serves:
// keeps the application context, the options and the encryption switch.
package com.weldera.itolib.config;

import android.content.Context;

public class ITOConfig {
    private static final ITOConfig INSTANCE = new ITOConfig();

    private Context context;
    private ITOOption option;
    private boolean encrypt;

    public static ITOConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context, ITOOption option) {
        this.context = context.getApplicationContext();
        this.option = option;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }
}
