/*
 * Tests the feedback fragment inside the container activity: a blank text is refused with a toast,
 * and a real text is sent to the backend, logged together with the user's uid, after which the
 * activity finishes. setUp starts a local backend, stores the token of a new backend user, and
 * builds AC_ContainFGBase from an intent that carries the fragment's class name.
 */
package com.quateno.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.net.ServiceFactory;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.common.android.library_common.util_ui.AC_ContainFGBase;
import com.zigan.ttdtbz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FG_FeedbackTest {
    private BackendServer backend;
    private AC_ContainFGBase activity;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty(ServiceFactory.BACKEND_URL, backend.url());
        // The stored token is what lets the backend attach a uid to the feedback, as the last
        // assertion checks.
        new SPreferenceManager(RuntimeEnvironment.getApplication(), "USER_INFO")
                .put("S_USER_TOKEN", backend.state().createUser().token);
        activity = Robolectric.buildActivity(AC_ContainFGBase.class, AC_ContainFGBase.createIntent(
                RuntimeEnvironment.getApplication(), FG_Feedback.class.getName(), "")).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void sendsTheTextAndRefusesAnEmptyOne() throws Exception {
        EditText content = activity.findViewById(R.id.feedback_content_et);
        // Two spaces count as empty: the submit is refused with the "empty" toast and nothing
        // reaches the backend.
        content.setText("  ");
        activity.findViewById(R.id.feedback_submit_tv).performClick();
        assertEquals(activity.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());

        content.setText("壁纸太少了");
        activity.findViewById(R.id.feedback_submit_tv).performClick();
        // Up to 300 rounds of a 10 ms sleep and an idle, until the server's answer makes the
        // activity finish.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        // Exactly one feedback entry is logged, so the blank attempt sent nothing.
        assertEquals(1, backend.state().logs("feedback").size());
        assertEquals("壁纸太少了", backend.state().logs("feedback").get(0).get("content").getAsString());
        assertFalse(backend.state().logs("feedback").get(0).get("uid").isJsonNull());
    }
}
