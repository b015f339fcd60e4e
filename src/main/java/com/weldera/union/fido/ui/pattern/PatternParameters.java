/*
 * Holds pattern-lock appearance and behaviour settings as plain mutable fields behind getters and
 * setters: dot, path and ring colours and widths, two further colours, an error count, a haptic
 * feedback flag and the current Activity. No setter validates or converts its value, so each field
 * is stored exactly as passed in. Until a setter is called, the ints read 0, the flag false and
 * the Activity null.
 */
package com.weldera.union.fido.ui.pattern;

import android.app.Activity;

/**
 * Not final and relying on the implicit no-argument constructor; each setter writes only its own
 * field, so the settings can be filled in any order.
 */
public class PatternParameters {
    private int normalDotColor; //!< 正常点颜色
    private int errDotColor; //!< 错误点颜色
    private int selectDotColor; //!< 选择点颜色

    private int dotSize; //!< 点尺寸

    private int pathWidth;//!< 连接路径宽度
    private int pathColor; //!< 连接路径颜色
    private int errPathColor; //!< 错误时连接路径颜色

    private int normalOutColor;//!< 正常点外圈颜色
    private int selectOutColor;//!< 选择时点外圈颜色
    private int errOutColor;//!< 错误时点外圈颜色
    private int outWidth;//!< 外圈宽度

    private int normalInnerColor;//!< 正常点内圈颜色
    private int selectInnerColor;//!< 选择时点内圈颜色
    private int errInnerColor;//!< 错误时点内圈颜色
    private int innerWidth;//!< 内圈宽度

    /**
     * Has no explanatory comment; getThumbunUncheckedColor and setThumbunUncheckedColor are its
     * accessors, and it is a separate field from thumbuncheckedColor, whose name lacks the Un.
     */
    private int thumbunUncheckedColor;
    private int thumbuncheckedColor;
    /**
     * Plain stored number; nothing in this class changes it besides setError, so any counting
     * happens in the caller.
     */
    private int error; // !< 错误数目
    private Activity activity; //!< 当前Activity

    /**
     * Read back through isHapticFeedback rather than a get-prefixed method.
     */
    private boolean hapticFeedback; //!< 是否启用Android本地震动

    public int getError() {
        return error;
    }

    /**
     * Accepts any int, including zero and negatives, without checks.
     */
    public void setError(int error) {
        this.error = error;
    }

    public boolean isHapticFeedback() {
        return hapticFeedback;
    }

    public void setHapticFeedback(boolean hapticFeedback) {
        this.hapticFeedback = hapticFeedback;
    }

    public int getThumbunUncheckedColor() {
        return thumbunUncheckedColor;
    }

    public void setThumbunUncheckedColor(int thumbunUncheckedColor) {
        this.thumbunUncheckedColor = thumbunUncheckedColor;
    }

    public int getThumbuncheckedColor() {
        return thumbuncheckedColor;
    }

    public void setThumbuncheckedColor(int thumbuncheckedColor) {
        this.thumbuncheckedColor = thumbuncheckedColor;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Keeps the given reference as is; a null passed here is what getActivity later returns.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public int getNormalDotColor() {
        return normalDotColor;
    }

    public void setNormalDotColor(int normalDotColor) {
        this.normalDotColor = normalDotColor;
    }

    public int getErrDotColor() {
        return errDotColor;
    }

    public void setErrDotColor(int errDotColor) {
        this.errDotColor = errDotColor;
    }

    public int getSelectDotColor() {
        return selectDotColor;
    }

    public void setSelectDotColor(int selectDotColor) {
        this.selectDotColor = selectDotColor;
    }

    public int getDotSize() {
        return dotSize;
    }

    public void setDotSize(int dotSize) {
        this.dotSize = dotSize;
    }

    public int getPathWidth() {
        return pathWidth;
    }

    public void setPathWidth(int pathWidth) {
        this.pathWidth = pathWidth;
    }

    public int getPathColor() {
        return pathColor;
    }

    public void setPathColor(int pathColor) {
        this.pathColor = pathColor;
    }

    public int getErrPathColor() {
        return errPathColor;
    }

    public void setErrPathColor(int errPathColor) {
        this.errPathColor = errPathColor;
    }

    public int getNormalOutColor() {
        return normalOutColor;
    }

    public void setNormalOutColor(int normalOutColor) {
        this.normalOutColor = normalOutColor;
    }

    public int getSelectOutColor() {
        return selectOutColor;
    }

    public void setSelectOutColor(int selectOutColor) {
        this.selectOutColor = selectOutColor;
    }

    public int getErrOutColor() {
        return errOutColor;
    }

    public void setErrOutColor(int errOutColor) {
        this.errOutColor = errOutColor;
    }

    public int getOutWidth() {
        return outWidth;
    }

    public void setOutWidth(int outWidth) {
        this.outWidth = outWidth;
    }

    public int getNormalInnerColor() {
        return normalInnerColor;
    }

    public void setNormalInnerColor(int normalInnerColor) {
        this.normalInnerColor = normalInnerColor;
    }

    public int getSelectInnerColor() {
        return selectInnerColor;
    }

    public void setSelectInnerColor(int selectInnerColor) {
        this.selectInnerColor = selectInnerColor;
    }

    public int getErrInnerColor() {
        return errInnerColor;
    }

    public void setErrInnerColor(int errInnerColor) {
        this.errInnerColor = errInnerColor;
    }

    public int getInnerWidth() {
        return innerWidth;
    }

    public void setInnerWidth(int innerWidth) {
        this.innerWidth = innerWidth;
    }
}
