/*
 * A ClickableSpan that draws its text in a chosen color, with an optional underline, instead of
 * the default link styling; a click only reports the tapped view to the Sensors Data tracker.
 */
package com.cylelor.dafang.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * 控制自定义ClickableSpan的样式
 */
public class FzClickableSpan extends ClickableSpan {

    private boolean underline;
    private int textColor;

    public FzClickableSpan(int textColor, boolean underline) {
        this.textColor = textColor;
        this.underline = underline;
    }

    @Override
    public void onClick(View widget) {
        // 神策 点击埋点
        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(textColor);
        ds.setUnderlineText(underline);
    }
}
