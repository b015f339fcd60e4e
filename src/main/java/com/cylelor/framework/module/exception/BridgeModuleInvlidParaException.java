/*
 * Checked exception whose message names the module and the parameter it was called without.
 */
package com.cylelor.framework.module.exception;

public class BridgeModuleInvlidParaException extends Exception {

    final static String errMsg1 = "Module requested to be bridged: ";
    final static String errMsg2 = ", without necessary parameter: ";

    public BridgeModuleInvlidParaException(String m_aName, String sc) {

        super(errMsg1 + m_aName + errMsg2 + sc);

    }

}
