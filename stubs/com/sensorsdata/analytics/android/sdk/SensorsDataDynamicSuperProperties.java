// Stand-in for the SensorsData analytics SDK's SensorsDataDynamicSuperProperties, which no registry serves.
package com.sensorsdata.analytics.android.sdk;

import org.json.JSONObject;

public interface SensorsDataDynamicSuperProperties {
    JSONObject getDynamicSuperProperties();
}
