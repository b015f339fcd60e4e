package com.cylelor.dafang.utils.qrcode;

/**
 * One sample of the QR grid QrCustomUtil draws: its position, whether it is lit, the shape it
 * starts (0 for none) and whether it was taken out of the shape search.
 */
public class QrInfo {
    private int x;
    private int y;
    private int type;
    private boolean show;
    private boolean checked;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
