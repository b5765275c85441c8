/*
 * Checks that SPreferenceManager instances opened on the same file name share their values with
 * the right types, that other file names stay separate, and that clear on one instance empties the
 * file for all of them.
 */
package com.common.android.library_common.util_common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPreferenceManagerTest {

    @Test
    public void valuesWrittenByOneCallerReadBackWithTheirTypesByAnother() {
        Context context = RuntimeEnvironment.getApplication();
        // VipFragment writes "USER_INFO" the way its mended SharedPrefsHelper call does ...
        SPreferenceManager writer = new SPreferenceManager(context, "USER_INFO");
        // The cast makes the call use a put that accepts Object, which must still store a boolean
        // that getBoolean can read back.
        writer.put("isVip", (Object) true);
        writer.put("S_USER_TOKEN", "t1");
        writer.put("KEY_DAILY_COUNT", 0);
        // A second put on the same key replaces the first, so 3 is read back, not 0.
        writer.put("KEY_DAILY_COUNT", 3);

        // ... and AC_Main / AppDialogs read it through their own instance.
        SPreferenceManager reader = new SPreferenceManager(context, "USER_INFO");
        assertTrue(reader.getBoolean("isVip", false));
        assertEquals("t1", reader.getString("S_USER_TOKEN", ""));
        assertEquals(3, reader.getInt("KEY_DAILY_COUNT", -1));
        // another file does not see them
        assertFalse(new SPreferenceManager(context, "sugarBean").getBoolean("isVip", false));

        // Clearing through the reader must also empty what the writer sees, as both use the same
        // file.
        reader.clear();
        assertFalse(writer.getBoolean("isVip", false));
        assertEquals("", writer.getString("S_USER_TOKEN", ""));
    }
}
