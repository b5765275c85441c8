/*
 * Checks that the device-id and OAID creators fill their ReportPrefs entries in the background.
 * Once filled, DeviceConfigure and Properties must report the same value. ReportPrefs.init runs
 * before each test because both creators are handed entries from ReportPrefs.get.
 */
package com.qb.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CreatorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ReportPrefs.init(context);
    }

    @Test
    public void deviceIdCreatorStoresTheQueriedId() throws Exception {
        new DeviceIdCreator(context, "test", ReportPrefs.get("did")).create();

        // Polls until the stored "did" is non-empty, then idles the main looper so anything posted
        // to it runs before the comparisons.
        String did = Await.until(() -> ReportPrefs.get("did").get().isEmpty() ? null : ReportPrefs.get("did").get());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(did, DeviceConfigure.getImei(context));
        assertEquals(did, Properties.getProperty("$deviceId", ""));
    }

    @Test
    public void oaidCreatorStoresWhatTheSdkGives() throws Exception {
        AtomicReference<String> given = new AtomicReference<>();
        new OaidCreator(context, ReportPrefs.get("oaid")).create();

        // The main looper is idled on every poll so a callback posted there can reach given::set.
        // An empty string counts as done, because Await keeps waiting only on null or FALSE.
        Await.until(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            DeviceConfigure.get("oaid", given::set);
            return given.get();
        });
        // the analytics stand-in has no OAID provider and answers an empty OAID
        assertEquals("", given.get());
        assertEquals("", DeviceConfigure.getOaid());
    }
}
