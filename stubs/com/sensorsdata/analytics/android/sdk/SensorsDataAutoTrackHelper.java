// Stand-in for the SensorsData analytics SDK's SensorsDataAutoTrackHelper, which no registry serves.
// This build sends no analytics, so a tracked click is dropped.
package com.sensorsdata.analytics.android.sdk;

import android.view.View;

public class SensorsDataAutoTrackHelper {
    public static void trackViewOnClick(View view) {
    }
}
