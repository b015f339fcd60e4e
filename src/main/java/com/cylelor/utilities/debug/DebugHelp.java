/*
 * Keeps a process-wide debug flag and application, set once through init. It answers whether debug
 * output may be printed: the flag, or the OPEN_DEBUG_INFO manifest metadata read through
 * MetaDataInfo when an application or context is at hand.
 */
package com.cylelor.utilities.debug;

import android.app.Application;
import android.content.Context;

/**
 * 通过application初始化sDebug，保证sDebug是个静态的变量
 */

public class DebugHelp {

    private static boolean sDebug;

    private static Application sApplication;

    private DebugHelp() {

    }

    public static void init(Boolean isDebugBuild, Application application) {
        sDebug = isDebugBuild;
        sApplication = application;
    }


    /**
     * 是否可以输出调试信息
     *
     * @return isDebug or isJenkins
     */
    public static boolean canPutDebugInfo() {
        // Before init the application is null, so only the flag decides.
        if (sApplication != null) {
            return sDebug || MetaDataInfo.isJenkinsOpenInfo(sApplication);
        } else {
            return sDebug;
        }
    }

    /**
     * 是否可以输出调试信息
     *
     * @param application 上下文
     * @return isDebug or isJenkins
     */
    public static boolean canPutDebugInfo(Context application) {
        return sDebug || MetaDataInfo.isJenkinsOpenInfo(application);
    }


    public static boolean isDebugBuild() {
        return sDebug;
    }
}
