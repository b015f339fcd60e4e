/*
 * Builds a confirm dialog with a title, a message, and cancel and OK buttons. Its width is the
 * screen width minus 24dp on each side. The constructor runs initWindow and then initView. Callers
 * then set the text and click listeners through the setters, which write straight into the views
 * found during inflation.
 */
package com.cylelor.dafang.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.cylelor.crm.mobile.R;

public class CommonV2Dialog extends Dialog {

    /**
     * Width in pixels, shared by the window attributes and the content view's layout params; e.g.
     * a 1080px screen at density 3 loses 48dp = 144px, giving 936.
     */
    private int contentWidth;
    private AppCompatTextView tvTitle;
    private AppCompatTextView tvMessage;
    private AppCompatButton btnCancel;
    private AppCompatButton btnOk;
    private View contentView;

    public CommonV2Dialog(Context context) {
        super(context, R.style.CommonV2Dialog);
        initWindow(context);
        // Must follow initWindow, because initView reads contentWidth; both methods are
        // overridable but run inside the constructor, before any subclass field initializers.
        initView(context);
    }

    protected void initWindow(Context context) {
        Window window = this.getWindow();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 获取屏幕宽度, 将左右各减24dp尺寸
        contentWidth = metrics.widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24 * 2, metrics);
        // With no window, only the attribute update is skipped; initView still gives the content
        // view contentWidth.
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = contentWidth;
            window.setAttributes(lp);
        }
    }

    protected void initView(Context context) {
        contentView = View.inflate(context, R.layout.common_v2_dialog, null);

        tvTitle = contentView.findViewById(com.weldera.itolib.R.id.tv_title);
        tvMessage = contentView.findViewById(R.id.tv_message);
        btnCancel = contentView.findViewById(com.weldera.itolib.R.id.btn_cancel);
        btnOk = contentView.findViewById(R.id.btn_ok);

        // Lets ClickableSpan links inside the message react to taps; setMessageHighlightColor sets
        // the color shown while such a link is pressed.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());

        this.setContentView(contentView, new ViewGroup.LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Takes a string resource id, not literal text; only the message has a CharSequence overload.
     */
    public void setV2Title(int title) {
        tvTitle.setText(title);
    }

    public void setV2Message(int message) {
        tvMessage.setText(message);
    }

    public void setV2Message(CharSequence message) {
        tvMessage.setText(message);
    }

    public void setOnClickCancelListener(View.OnClickListener listener) {
        this.btnCancel.setOnClickListener(listener);
    }

    public void setOnClickOkListener(View.OnClickListener listener) {
        this.btnOk.setOnClickListener(listener);
    }

    public AppCompatTextView getTvTitle() {
        return tvTitle;
    }

    public void setCancelText(int cancelText) {
        this.btnCancel.setText(cancelText);
    }

    public void setOkText(int okText) {
        this.btnOk.setText(okText);
    }

    public void setMessageHighlightColor(int color) {
        this.tvMessage.setHighlightColor(color);
    }

}
