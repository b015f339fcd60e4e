/*
 * Base for services kept in ModuleRegistry, each identified by the name passed to its constructor.
 * Callers go through the final makeServiceCall. It rejects a null call, runs the subclass
 * preparation step, and then runs the subclass call step.
 */
package com.cylelor.framework.module;

import com.cylelor.framework.module.exception.BridgeModuleInvlidParaException;

/**
 * All your registered services should be inherited from this abstract class
 */
public abstract class ModuleService {

    /** @see ModuleServiceCall */
    static final String SERVICE_CALL = "com.cylelor.framework.module.ModuleServiceCall";

    public static final String STANDARD_SUCCESS = "SUCCESS";
    public static final String STANDARD_ERROR = "ERROR";

    public static final String SUCCESS_TRUE = "TRUE";
    public static final String SUCCESS_FALSE = "FALSE";

    private final String m_aName;

    protected ModuleService(String name) {
        m_aName = name;
    }

    public String getName() {
        return m_aName;
    }

    /**
     * Internal logic, DO NOT override in your sub-class.
     *
     * @param sc See {@link ModuleServiceCall#ModuleServiceCall()}
     * @throws BridgeModuleInvlidParaException
     */
    private void prepareServiceCall(ModuleServiceCall sc)
            throws BridgeModuleInvlidParaException {

        // A null call raises the exception with SERVICE_CALL as the missing parameter, e.g.
        // "Module requested to be bridged: foo, without necessary parameter:
        // com.cylelor.framework.module.ModuleServiceCall".
        if (null == sc) {
            throw new BridgeModuleInvlidParaException(m_aName, SERVICE_CALL);
        }
        _prepareServiceCall(sc);
    }

    final public void makeServiceCall(ModuleServiceCall sc) throws BridgeModuleInvlidParaException {
        prepareServiceCall(sc);
        // Reached only if preparation did not throw, so _prepareServiceCall can stop the call by
        // throwing.
        _makeServiceCall(sc);
    }

    protected abstract void _makeServiceCall(ModuleServiceCall sc);

    protected abstract void _prepareServiceCall(ModuleServiceCall sc) throws BridgeModuleInvlidParaException;

}
