// Stand-in for the ITO e-signing SDK's com.weldera.itolib.config.ITOOption, which no registry serves:
// the server choice, access key and page colours/font handed to ITOConfig.init.
package com.weldera.itolib.config;

import android.graphics.Typeface;

public class ITOOption {
    int serverPostType;
    String accessKeyId;
    String accessKeySecret;
    String navigationBarBg;
    String navigationTextColor;
    String confirmBtnBg;
    String confirmBtnTitleColor;
    String disableBtnBg;
    String disableBtnTitleColor;
    Typeface font;

    public void setServerPostType(int serverPostType) {
        this.serverPostType = serverPostType;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public void setNavigationBarBg(String navigationBarBg) {
        this.navigationBarBg = navigationBarBg;
    }

    public void setNavigationTextColor(String navigationTextColor) {
        this.navigationTextColor = navigationTextColor;
    }

    public void setConfirmBtnBg(String confirmBtnBg) {
        this.confirmBtnBg = confirmBtnBg;
    }

    public void setConfirmBtnTitleColor(String confirmBtnTitleColor) {
        this.confirmBtnTitleColor = confirmBtnTitleColor;
    }

    public void setDisableBtnBg(String disableBtnBg) {
        this.disableBtnBg = disableBtnBg;
    }

    public void setDisableBtnTitleColor(String disableBtnTitleColor) {
        this.disableBtnTitleColor = disableBtnTitleColor;
    }

    public void setFont(Typeface font) {
        this.font = font;
    }
}
