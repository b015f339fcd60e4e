/*
 * Tests `ModuleRegistry`. A `ModuleService` subclass is registered by its class name and looked up
 * by the name its constructor passes up. A call to it delivers `STANDARD_SUCCESS`, a colon and the
 * call's `text` parameter to the call's `onResult`. An unknown service name and a null call each
 * throw a specific exception.
 */
package com.cylelor.framework.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.cylelor.framework.module.exception.BridgeModuleInvlidParaException;
import com.cylelor.framework.module.exception.BridgeModuleNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleRegistryTest {

    /**
     * Registered under the name "echo". It needs no preparation and answers from the call's `text`
     * parameter.
     */
    public static class Echo extends ModuleService {
        public Echo() {
            super("echo");
        }

        @Override
        protected void _prepareServiceCall(ModuleServiceCall sc) {
        }

        @Override
        protected void _makeServiceCall(ModuleServiceCall sc) {
            // With `text` set to "hi" the test expects "SUCCESS:hi".
            sc.onResult(STANDARD_SUCCESS + ":" + sc.getParam("text"));
        }
    }

    @Test
    public void registeredServiceAnswersItsCall() throws Exception {
        // Registration takes only the class's name string.
        ModuleRegistry.getInstance().registerAlienModuleService(Echo.class.getName());
        StringBuilder result = new StringBuilder();
        ModuleServiceCall call = new ModuleServiceCall() {
            @Override
            public void onResult(String parsedResult) {
                result.append(parsedResult);
            }

            @Override
            public void onError(String err) {
            }
        };
        call.setParam("text", "hi");
        // The lookup name is the one `Echo` passes to its superclass constructor.
        ModuleRegistry.getInstance().getService("echo").makeServiceCall(call);
        assertEquals("SUCCESS:hi", result.toString());
    }

    @Test
    public void unknownNameAndNullCallAreRejected() {
        assertThrows(BridgeModuleNotFoundException.class, () -> ModuleRegistry.getInstance().getService("none"));
        BridgeModuleInvlidParaException e = assertThrows(BridgeModuleInvlidParaException.class,
                () -> new Echo().makeServiceCall(null));
        assertEquals("Module requested to be bridged: echo, without necessary parameter: "
                + ModuleService.SERVICE_CALL, e.getMessage());
    }
}
