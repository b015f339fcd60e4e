/*
 * Holds one process-wide registry of components alongside a separate name-to-object service map.
 * Registering by class name loads the class reflectively and builds it with its no-argument
 * constructor, then hands it to the instance overload, which calls onCreate before storing it
 * under its simple class name. Unregistering by class name looks up the stored instance under that
 * same key, calls onStop and removes it. The service methods and getAllComponent are synchronized,
 * while the register and unregister methods are not. getAllComponent hands back the live map
 * itself.
 */
package com.cylelor.app.component;

import android.text.TextUtils;

import com.cylelor.utilities.log.XFLogger;

import java.util.HashMap;
import java.util.Map;

public class ComponentManager {

    private static final String TAG = ComponentManager.class.getSimpleName();
    /**
     * Keyed by simple class name, so classes with the same simple name in different packages share
     * one slot, and the later registration replaces the earlier one.
     */
    private Map<String, Object> components;
    private Map<String, Object> componentServiceMap;

    /**
     * The JVM's class-initialization lock ensures INSTANCE is built exactly once, on the first
     * getInstance call, even when callers race.
     */
    private static class SingletonHolder {
        private static final ComponentManager INSTANCE = new ComponentManager();
    }

    private ComponentManager() {
        components = new HashMap<>();
        componentServiceMap = new HashMap<>();
    }

    public static final ComponentManager getInstance() {
        return SingletonHolder.INSTANCE;
    }


    public final synchronized Map<String, Object> getAllComponent() {
        return components;
    }

    /**
     * Null or empty names and null services are ignored, and a name that is already present is
     * overwritten.
     */
    public synchronized void addService(String serviceName, Object service) {
        if (TextUtils.isEmpty(serviceName) || service == null) return;
        componentServiceMap.put(serviceName, service);
    }

    public synchronized Object getService(String serviceName) {
        if (TextUtils.isEmpty(serviceName)) {
            XFLogger.i(TAG, "getService: serviceName is empty");
            return null;
        }
        return componentServiceMap.get(serviceName);
    }

    public synchronized void removeService(String serviceName) {
        if (TextUtils.isEmpty(serviceName)) {
            XFLogger.i(TAG, "removeService: serviceName is empty");
            return;
        }
        componentServiceMap.remove(serviceName);
    }


    public void registerComponent(String classname) {
        if (TextUtils.isEmpty(classname)) {
            XFLogger.i(TAG, "removeService: classname is empty");
            return;
        }
        try {
            Class<?> cls = Class.forName(classname);
            // A missing class, a class without an accessible no-argument constructor, a
            // constructor that throws, or a class that is not an AbsComponent all land in the
            // catch, which only logs a warning.
            AbsComponent component = (AbsComponent) cls.newInstance();
            registerComponent(component);
        } catch (Exception e) {
            XFLogger.w(TAG, "registerComponent: " + e.getLocalizedMessage());
        }
    }

    public void registerComponent(AbsComponent component) {
        if (component != null) {
            // onCreate runs before the put, so if it throws the component is never stored; an
            // older entry under the same simple name is replaced without its onStop being called.
            component.onCreate();
            components.put(component.getClass().getSimpleName(), component);
        } else {
            XFLogger.i(TAG, "registerComponent: component is null");
        }
    }

    public void unregisterComponent(String classname) {
        if (TextUtils.isEmpty(classname)) {
            XFLogger.i(TAG, "removeService: classname is empty");
            return;
        }
        try {
            Class<?> cls = Class.forName(classname);
            // onStop runs on the registered instance, which is looked up by simple class name.
            AbsComponent component = (AbsComponent) components.get(cls.getSimpleName());
            // If nothing is stored under that name, null is passed on and the overload only logs
            // it.
            unregisterComponent(component);
        } catch (Exception e) {
            XFLogger.w(TAG, "unregisterComponent: " + e.getLocalizedMessage());
        }
    }
    public void unregisterComponent(AbsComponent component) {
        if (component != null) {
            component.onStop();
            components.remove(component.getClass().getSimpleName());
        }else {
            XFLogger.i(TAG, "unregisterComponent: component is null");
        }
    }


}
