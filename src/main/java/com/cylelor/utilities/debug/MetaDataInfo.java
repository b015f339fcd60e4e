/*
 * Reads two boolean metadata values from the app's manifest. Each value is cached in a static
 * Boolean after the first successful read, so later calls ignore the context they pass in.
 */
package com.cylelor.utilities.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class MetaDataInfo {
    /**
     * Null means not read yet; it stays null after a failed read, so the lookup is retried on the
     * next call.
     */
    private static Boolean openDebugInfo;
    private static Boolean jaqInfo;

    public static boolean isJenkinsOpenInfo(Context context) {
        if (openDebugInfo == null) {
            try {
                ApplicationInfo ai = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                Bundle metaData = ai.metaData;
                // getBoolean gives false when the key is absent, and that false is cached; a null
                // metaData bundle throws here, and the catch returns false without caching.
                openDebugInfo = metaData.getBoolean("OPEN_DEBUG_INFO");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return openDebugInfo;

    }

    public static boolean isJenkinsJaqInfo(Context context) {
        if (jaqInfo == null) {
            try {
                ApplicationInfo ai = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                Bundle metaData = ai.metaData;
                // Same caching rule as openDebugInfo, keyed on APP_JAQ.
                jaqInfo = metaData.getBoolean("APP_JAQ");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return jaqInfo;
    }

}
