/*
 * Tests the WeChat login dialog fragment shown on a plain AppCompatActivity: tapping the login
 * button stores the login flag, uid and token, gives the backend user an open id, names the user
 * in AppStateManager, posts two ET_HomeSpecialLogic events in a fixed order, and removes the
 * dialog. The test registers itself on the default EventBus in setUp, so that onHome records each
 * event's taskId, and unregisters in tearDown, where it also clears the user bean and stops the
 * backend.
 */
package com.quateno.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.net.ServiceFactory;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.quateno.bean.eventtypes.ET_HomeSpecialLogic;
import com.quateno.ttldx.AppStateManager;
import com.zigan.ttdtbz.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FG_WeixinLoginTest {
    private BackendServer backend;
    /**
     * The taskIds in the order the events arrived, compared as a list string at the end.
     */
    private final List<Integer> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty(ServiceFactory.BACKEND_URL, backend.url());
        // EventBus accepts the registration because onHome carries @Subscribe; without
        // unregistering, this instance would keep receiving events after its test ended.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        backend.stop();
        AppStateManager.getInstance().setUserBean(null);
    }

    @Subscribe
    public void onHome(ET_HomeSpecialLogic event) {
        events.add(event.taskId);
    }

    @Test
    public void signInLogsTheUserInAndAsksForTheWallpaperPayment() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FG_WeixinLogin login = new FG_WeixinLogin();
        login.setArguments(FG_WeixinLogin.createArguments(true, false));
        // Showing is a fragment transaction, and the idle runs it so that getDialog returns the
        // dialog.
        login.show(activity.getSupportFragmentManager(), "FG_WeixinLogin");
        shadowOf(Looper.getMainLooper()).idle();

        login.getDialog().findViewById(R.id.weixin_login_tv).performClick();
        // Waits up to 500 rounds of 10 ms until at least one event has arrived; the assertions
        // then check the outcome.
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        SPreferenceManager userInfo = new SPreferenceManager(activity, "USER_INFO");
        assertTrue(userInfo.getBoolean("isLogin", false));
        String uid = userInfo.getString("S_USER_PASSPORTID", "");
        // The token stored on the device is the backend's token for the uid that the login stored.
        assertEquals(backend.state().user(uid).token, userInfo.getString("S_USER_TOKEN", ""));
        assertTrue(backend.state().user(uid).wxOpenId != null);
        assertEquals("微信用户" + uid, AppStateManager.getInstance().getUserBean().name);
        // The bind-success event comes before the wallpaper payment request.
        assertEquals("[" + ET_HomeSpecialLogic.TASKID_WECHAT_BIND_SUCCESS + ", "
                + ET_HomeSpecialLogic.TASKID_WALLPAPER_SEND_PAY_REQUEST + "]", events.toString());
        // Not added means the fragment dismissed itself after the login.
        assertFalse(login.isAdded());
    }
}
