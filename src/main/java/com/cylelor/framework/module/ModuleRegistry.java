/*
 * Keeps one process-wide table of named ModuleService instances, looked up by name. Services are
 * added either as ready objects or by class name. Invalid registrations are logged and dropped,
 * not thrown, while a lookup of an unknown name throws.
 */
package com.cylelor.framework.module;

import com.cylelor.framework.module.exception.BridgeModuleNotFoundException;
import com.cylelor.utilities.log.XFLogger;

import java.util.HashMap;
import java.util.Map;

public class ModuleRegistry {
	
	private static ModuleRegistry instance = null;
	
	/**
	 * Keyed by ModuleService.getName(), so each name holds at most one service.
	 */
	private Map<String,ModuleService> serviceMap = new HashMap<String,ModuleService>();
	
	public static ModuleRegistry getInstance(){
		
		if(instance == null){
			
			instance = new ModuleRegistry();
			
		}
		
		return instance;
	}
	
	private ModuleRegistry(){
		
	}
	
	/**
	 * Throws instead of returning null, so a caller never receives a missing service.
	 */
	public ModuleService getService(String name) throws BridgeModuleNotFoundException{
		
		ModuleService ms = serviceMap.get(name);
		if(null == ms){
			XFLogger.v("WARN", "ModuleRegistry -- Querying non-exist service: "+name);
			throw new BridgeModuleNotFoundException(name);
		}
		
		return ms;
	}
	
	public void registerAlienModuleService(String cname){
		if (null == cname) {
			XFLogger.v("WARN",
					"ModuleRegistry -- Registering service with NULL name, ignored.");
			return;
		}
		
		// The named class needs a no-argument constructor reachable from here, because
		// ModuleService itself only takes a name; the three caught load and instantiation failures
		// are logged, and the method returns normally.
		try {
			Class<?> cmod = ModuleRegistry.class.getClassLoader().loadClass(cname);
			ModuleService ms = (ModuleService) (cmod.newInstance());
			registerService(ms);
			
		} catch (ClassNotFoundException e) {
			XFLogger.v("WARNING", "Class "+cname+" not provide in current version.");
		} catch (InstantiationException e) {
			XFLogger.v("EXCEPTION","Can not access class "+cname+" while registering the module services: "+e.getMessage());
		} catch (IllegalAccessException e) {
			XFLogger.v("EXCEPTION","Can not access members of class "+cname+" while registering the module services: "+e.getMessage());
		}
		
	}
	
	public void registerService(ModuleService ms){
		
		if(null == ms){
			XFLogger.v("WARN", "ModuleRegistry -- Registering NULL service, ignored.");
			return;
		}
		
		String name = ms.getName();
		if(null == name || 0 >= name.length()){
			XFLogger.v("WARN", "ModuleRegistry -- Registering a service without name, ignored.");
			return;
		}
		
		// A repeated name replaces the earlier service, and this warning is the only trace of the
		// replacement.
		if(serviceMap.containsKey(ms.getName())){
			XFLogger.v("WARN", "ModuleRegistry -- Overriding service: "+name);
		}
		
		serviceMap.put(name, ms);
		
		XFLogger.v("INFO", "ModuleRegistry -- Successfully registered service: "+name);
	}

}
