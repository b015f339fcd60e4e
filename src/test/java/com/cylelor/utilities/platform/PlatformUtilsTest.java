/*
 * Checks on Robolectric that a token stored through PlatformUtils and a branch number written
 * through EncryptedSharedPreferences read back unchanged, that neither value appears as plain text
 * in any file of the app's shared_prefs folder, and that resetting the token makes it read back as
 * an empty string.
 */
package com.cylelor.utilities.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.cylelor.utilities.preferences.EncryptedSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlatformUtilsTest {

    @Test
    public void storedValuesReadBackEqualAndAreNotPlainOnDisk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PlatformUtils.setActiveToken(context, "token-4711");
        EncryptedSharedPreferences.getInstance(context, "PERFERENCES_CYLELOR_SETTINGS").edit()
                .putString("DATA_LAST_LOGIN_BRANCH_NO", "branch-0815").commit();

        assertEquals("token-4711", PlatformUtils.getActiveToken(context));
        assertEquals("branch-0815", PlatformUtils.getBranchNo(context));
        // Reads every file in that folder as raw text, so the check covers whichever file either
        // value ended up in.
        for (File file : new File(context.getApplicationInfo().dataDir, "shared_prefs").listFiles()) {
            String xml = new String(Files.readAllBytes(file.toPath()));
            assertFalse(xml.contains("token-4711") || xml.contains("branch-0815"));
        }

        PlatformUtils.resetActiveToken(context);
        assertEquals("", PlatformUtils.getActiveToken(context));
    }
}
