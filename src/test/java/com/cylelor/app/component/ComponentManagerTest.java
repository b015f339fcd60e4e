/*
 * Registers ShopComponent by class name and expects the manager to list it under its simple name
 * and to serve the "shop" service that its onCreate adds. After unregistering, it expects both to
 * be gone, which matches onStop removing the service.
 */
package com.cylelor.app.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cylelor.app.component.service.api.ShopWebViewService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComponentManagerTest {

    /**
     * Static, so the service lambda can count calls to jumpToNext.
     */
    static int jumps;

    public static class ShopComponent extends AbsComponent {
        @Override
        public void onCreate() {
            ComponentManager.getInstance().addService("shop", (ShopWebViewService) () -> jumps++);
        }

        @Override
        public void onStop() {
            ComponentManager.getInstance().removeService("shop");
        }
    }

    @Test
    public void registeredComponentOffersItsServiceUntilUnregistered() {
        ComponentManager manager = ComponentManager.getInstance();
        manager.registerComponent(ShopComponent.class.getName());
        assertTrue(manager.getAllComponent().containsKey("ShopComponent"));
        ((ShopWebViewService) manager.getService("shop")).jumpToNext();
        assertEquals(1, jumps);

        manager.unregisterComponent(ShopComponent.class.getName());
        assertFalse(manager.getAllComponent().containsKey("ShopComponent"));
        assertNull(manager.getService("shop"));
    }
}
