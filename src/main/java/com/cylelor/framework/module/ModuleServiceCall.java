/*
 * Carries named parameters to a service and receives the outcome through callbacks; setting a key
 * again overwrites it, and the Map form of onResult does nothing unless overridden.
 */
package com.cylelor.framework.module;

import java.util.HashMap;
import java.util.Map;

/**
 * Service call to any registered service
 *
 */
public abstract class ModuleServiceCall {

    private Map<String, Object> paraMap = new HashMap<String, Object>();

    public void setParam(String k, Object v) {
        paraMap.put(k, v);
    }

    public Object getParam(String k) {
        return paraMap.get(k);
    }

    public abstract void onResult(String parsedResult);

    public void onResult(Map<String, Object> parsedResult) {
    }

    public abstract void onError(String err);

}
