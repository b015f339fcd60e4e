/*
 * Checked exception raised when a lookup names a module that is not registered.
 */
package com.cylelor.framework.module.exception;

public class BridgeModuleNotFoundException extends Exception {
	
	final static String errMsg = "Module requested to be bridged is not registered: ";

	public BridgeModuleNotFoundException(String name) {
		super(errMsg+name);
	}

}
