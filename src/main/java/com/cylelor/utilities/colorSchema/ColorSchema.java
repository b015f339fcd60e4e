/*
 * Holds two fixed color tables, light and dark, plus one shared instance that records which table
 * is current. Drawing code passes a ColorType to getColor and gets back an ARGB int, either from
 * the current table or from a named one. Changing the current type through setType or
 * createInstance notifies each registered listener, so views can redraw. The listener list keeps
 * strong references until a listener is unregistered.
 */
package com.cylelor.utilities.colorSchema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColorSchema {

    public interface SchemaTypeChangeListener {
        void SchemaTypeChanged();
    }

    /**
     * Filled once in the static block below, with the same 28 keys in both tables; values are
     * 0xAARRGGBB ints, so an entry with a small top byte, such as TREND_PRICE_FILL_COLOR, is
     * near-transparent.
     */
    private final static Map<ColorSchemaType, Map<ColorType, Integer>> colorMap = new HashMap<>();

    static {
        Map<ColorType, Integer> light = new HashMap<>();
        light.put(ColorType.BG_COLOR, 0xfff9f9f9);
        light.put(ColorType.FG_PEN, 0xff325eeb);
        light.put(ColorType.FG_MA5, 0xff565656);
        light.put(ColorType.FG_MA10, 0xffaa29ff);
        light.put(ColorType.FG_MA30, 0xff4da7ff);
        light.put(ColorType.BORDER_COLOR, 0xffd6d6d7);
        light.put(ColorType.LEFT_DATA_COLOR, 0xff000f1a);
        light.put(ColorType.LEFT_DATA_OPACITY_BG_COLOR, 0x80ffffff);
        light.put(ColorType.UP_COLOR, 0xFFFF322F);
        light.put(ColorType.DOWN_COLOR, 0xFF11A611);
        light.put(ColorType.FLAT_COLOR, 0xff939799);
        light.put(ColorType.ZHIBIAO_COLOR_0, 0xff565656);
        light.put(ColorType.ZHIBIAO_COLOR_1, 0xffaa29ff);
        light.put(ColorType.ZHIBIAO_COLOR_2, 0xff4da7ff);
        light.put(ColorType.ZHIBIAO_COLOR_3, 0xffACB100);
        light.put(ColorType.AMOUNT_COLOR, 0xff000000);
        light.put(ColorType.DATE_COLOR, 0xff888888);
        light.put(ColorType.CHAR_COLOR, 0xff000000);
        light.put(ColorType.BG_TREND_COLOR, 0xfff9f9f9);
        light.put(ColorType.TREND_PRICE_LINE_COLOR, 0xff333333);
        light.put(ColorType.TREND_PRICE_ALIVE_COLOR, 0xFF0079FF);
        light.put(ColorType.TREND_PRICE_FILL_COLOR, 0x0A000000);
        light.put(ColorType.TREND_AVERAGE_LINE_COLOR, 0xffFFC814);
        light.put(ColorType.TREND_PRE_PRICE_LINE_COLOR, 0xffcc8c8c);
        light.put(ColorType.TREND_OVERLAY_LINE_COLOR, 0xFF01ACF3);
        light.put(ColorType.CROSS_LINE_COLOR, 0xFF676769);
        light.put(ColorType.CROSS_LINE_CHAR_COLOR, 0xFFFFFFFF);
        light.put(ColorType.VOLUMN_NOT_FOCUSED_COLOR, 0xFF595F62);
        colorMap.put(ColorSchemaType.LIGHT_SIDE, light);

        // Must keep every key the light table has: getColor unboxes the Integer it looks up, so a
        // missing key throws NullPointerException.
        Map<ColorType, Integer> dark = new HashMap<>();
        dark.put(ColorType.BG_COLOR, 0xff20282d);
        dark.put(ColorType.FG_PEN, 0xffffc814);
        dark.put(ColorType.FG_MA5, 0xffe6e6e6);
        dark.put(ColorType.FG_MA10, 0xffb544ff);
        dark.put(ColorType.FG_MA30, 0xff4da7ff);
        dark.put(ColorType.BORDER_COLOR, 0xff344357);
        dark.put(ColorType.LEFT_DATA_COLOR, 0xff939799);
        dark.put(ColorType.LEFT_DATA_OPACITY_BG_COLOR, 0x19FFFFFF);
        //-----------UP_COLOR--------------
        dark.put(ColorType.UP_COLOR, 0xFFFF322F);
        //-----------DOWN_COLOR------------
        dark.put(ColorType.DOWN_COLOR, 0xFF00E004);
        //-----------FLAT_COLOR------------
        dark.put(ColorType.FLAT_COLOR, 0xff939799);
        dark.put(ColorType.ZHIBIAO_COLOR_0, 0xffe6e6e6);
        dark.put(ColorType.ZHIBIAO_COLOR_1, 0xffb544ff);
        dark.put(ColorType.ZHIBIAO_COLOR_2, 0xff4da7ff);
        dark.put(ColorType.ZHIBIAO_COLOR_3, 0xffdad92f);
        //---------AMOUNT_COLOR--------
        dark.put(ColorType.AMOUNT_COLOR, 0xffffffff);
        //---------DATE_COLOR--------
        dark.put(ColorType.DATE_COLOR, 0xff939799);
        //----------CHAR_COLOR--------
        dark.put(ColorType.CHAR_COLOR, 0xffffffff);
        //----------BG_TREND_COLOR---------
        dark.put(ColorType.BG_TREND_COLOR, 0xff20282d);
        //---------TREND_PRICE_LINE_COLOR--
        dark.put(ColorType.TREND_PRICE_LINE_COLOR, 0xffffffff);
        //----------TREND_AVERAGE_LINE_COLOR---
        dark.put(ColorType.TREND_AVERAGE_LINE_COLOR, 0xffffc814);
        //----------TREND_PRE_PRICE_LINE_COLOR--
        dark.put(ColorType.TREND_PRE_PRICE_LINE_COLOR, 0xff874250);
        //---------TREND_OVERLAY_LINE_COLOR----
        dark.put(ColorType.TREND_OVERLAY_LINE_COLOR, 0xff4da7ff);
        //--------CROSS_LINE_COLOR------------
        dark.put(ColorType.CROSS_LINE_COLOR, 0xffffffff);
        //--------------TREND_PRICE_ALIVE_COLOR-----
        dark.put(ColorType.TREND_PRICE_ALIVE_COLOR, 0xffffc814);
        //--------------TREND_PRICE_FILL_COLOR------
        dark.put(ColorType.TREND_PRICE_FILL_COLOR, 0x08FFFFFF);
        //-------------CROSS_LINE_CHAR_COLOR-------
        dark.put(ColorType.CROSS_LINE_CHAR_COLOR, 0xff000f1a);
        //-------------VOLUMN_NOT_FOCUSED_COLOR----
        dark.put(ColorType.VOLUMN_NOT_FOCUSED_COLOR, 0xFFffffff);
        colorMap.put(ColorSchemaType.DARK_SIDE, dark);

    }

    private ColorSchema() {
    }

    private static ColorSchema s_ColorSchema;

    /**
     * Creates the instance if needed, then switches the type; if the type is already current, no
     * listener is notified.
     */
    public static void createInstance(ColorSchemaType type) {
        if (null == s_ColorSchema) {
            s_ColorSchema = new ColorSchema();
        }
        s_ColorSchema.setType(type);
    }

    public static ColorSchema getInstance() {
        if (null == s_ColorSchema) {
            s_ColorSchema = new ColorSchema();
        }
        return s_ColorSchema;
    }


    private final List<SchemaTypeChangeListener> listeners = new ArrayList<>();

    /**
     * Current table until setType or createInstance picks another, so a bare getInstance() gives
     * dark colors.
     */
    private ColorSchemaType mType = ColorSchemaType.DARK_SIDE;

    /**
     * Listeners run only on a real change, synchronously and in registration order, after mType is
     * updated, so they already read the new colors.
     */
    public void setType(ColorSchemaType type) {
        if (mType != type) {
            mType = type;
            for (SchemaTypeChangeListener l : listeners) {
                l.SchemaTypeChanged();
            }
        }
    }

    public int getColor(ColorType t) {
        return colorMap.get(mType).get(t);
    }

    /**
     * A null type falls back to the current table; e.g. getColor(null, UP_COLOR) returns the same
     * value as getColor(UP_COLOR).
     */
    public int getColor(ColorSchemaType type, ColorType t) {
        if (type == null) {
            return getColor(t);
        }
        return colorMap.get(type).get(t);
    }

    /**
     * Uses the same null fallback: isDark(null) reports the current type.
     */
    public boolean isDark(ColorSchemaType type) {
        if (type == null) {
            return isDark();
        } else {
            return type == ColorSchemaType.DARK_SIDE;
        }
    }

    public boolean isDark() {
        return mType == ColorSchemaType.DARK_SIDE;
    }

    /**
     * Null is ignored, and duplicates are found with equals, so a listener registered twice is
     * still notified once per change.
     */
    public void registerListener(SchemaTypeChangeListener l) {
        if (null == l)
            return;
        else {
            for (SchemaTypeChangeListener ll : listeners)
                if (ll.equals(l)) {
                    // already listening
                    return;
                }
            listeners.add(l);
        }
    }

    /**
     * @return true if the listener is previously registered.
     */
    public boolean unregisterListener(SchemaTypeChangeListener l) {
        if (null == l)
            return false;

        // Removes by equals and returns false if the listener was never registered.
        return listeners.remove(l);
    }

}
