package com.quateno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.common.android.library_common.fragment.utils.CommonConstants;
import com.common.android.library_common.http.bean.ET_TokenLogic;
import com.common.android.library_common.net.ServiceFactory;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.common.android.library_common.util_common.eventtype.ET_WindowTouch;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.qb.adsdk.y;
import com.quateno.bean.ad.BN_AdConfig;
import com.quateno.bean.eventtypes.ET_HomePageDataSpecailLogic;
import com.quateno.ttldx.AppStateManager;
import com.zigan.ttdtbz.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import backend.BackendServer;

/** The app as it starts itself (launcher, App, main screen) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AC_MainTest {
    private static BackendServer backend;
    private ActivityController<? extends Activity> main;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty(ServiceFactory.BACKEND_URL, backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @After
    public void tearDown() {
        if (main != null && !main.get().isDestroyed()) {
            main.pause().stop().destroy();
        }
    }

    private AC_Main launch() throws InterruptedException {
        main = AppLauncher.launch();
        final AC_Main activity = (AC_Main) main.get();
        assertTrue(AppLauncher.waitFor(() -> !uid().isEmpty() && !adConfig().isEmpty(), 10000));
        return activity;
    }

    private static SPreferenceManager userInfo() {
        return new SPreferenceManager(RuntimeEnvironment.getApplication(), "USER_INFO");
    }

    private static String uid() {
        return userInfo().getString("S_USER_PASSPORTID", "");
    }

    private static String adConfig() {
        return new SPreferenceManager(RuntimeEnvironment.getApplication(), CommonConstants.SP_AD_CONFIG)
                .getString(CommonConstants.KEY_AD_CONFIG, "");
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startReachesMainScreenOnHomeTabLoggedIn() throws Exception {
        AC_Main activity = launch();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.main_vp)).getCurrentItem());
        assertTrue(activity.findViewById(R.id.tab_home_tv).isSelected());
        assertEquals(userInfo().getString("S_USER_TOKEN", ""), backend.state().user(uid()).token);
    }

    @Test
    public void tabsFollowTapsAndSwipes() throws Exception {
        AC_Main activity = launch();
        ViewPager pager = activity.findViewById(R.id.main_vp);
        click(activity, R.id.tab_mine_tv);
        assertEquals(2, pager.getCurrentItem());
        TextView mine = activity.findViewById(R.id.tab_mine_tv);
        assertTrue(mine.isSelected());
        assertEquals(ContextCompat.getColor(activity, R.color.color_fe4660), mine.getCurrentTextColor());
        assertFalse(activity.findViewById(R.id.tab_home_tv).isSelected());

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.tab_vip_tv).isSelected());
        assertFalse(mine.isSelected());
    }

    @Test
    public void backOpensExitDialogStayKeepsAppQuitEndsIt() throws Exception {
        AC_Main activity = launch();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_sure).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(new SPreferenceManager(activity, "sugarBean").getBoolean(CommonConstants.KEY_APP_EXIT, false));
    }

    @Test
    public void cdnAdConfigIsFetchedWithItsFieldsAndStored() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-8");
        launch();
        List<JsonObject> requests = backend.state().logs("cdn");
        JsonObject request = requests.get(requests.size() - 1);
        assertEquals("android-id-8", request.get("deviceId").getAsString());
        assertEquals("YOUR_APP_ID", request.get("appId").getAsString());
        assertEquals("local", request.get("channelId").getAsString());
        assertEquals("2.1.1", request.get("appVersion").getAsString());
        assertEquals(y.w().m(), request.get("baseCountryCode").getAsString());
        assertEquals("30", new Gson().fromJson(adConfig(), BN_AdConfig.class).getParams().getF2().getN());
    }

    @Test
    public void invalidTokenLogsTheDeviceInAgain() throws Exception {
        launch();
        final String oldUid = uid();
        EventBus.getDefault().post(new ET_TokenLogic(ET_TokenLogic.TASKID_TOKEN_INVALIDE, "token"));
        assertTrue(AppLauncher.waitFor(() -> !uid().isEmpty() && !uid().equals(oldUid), 5000));
        assertEquals(backend.state().user(uid()).token, userInfo().getString("S_USER_TOKEN", ""));
    }

    @Test
    public void hotStartAfterTheIntervalShowsTheSplash() throws Exception {
        // Ad config cached from an earlier run, with a hot-start interval (f5) of one second.
        new SPreferenceManager(RuntimeEnvironment.getApplication(), CommonConstants.SP_AD_CONFIG)
                .put(CommonConstants.KEY_AD_CONFIG, "{\"params\":{\"f5\":{\"n\":\"1\"}}}");
        Application app = RuntimeEnvironment.getApplication();
        main = AppLauncher.launch();
        assertTrue(main.get() instanceof AC_Main);
        // Back within the interval: no splash.
        main.pause().stop().restart().resume();
        assertNull(shadowOf(app).getNextStartedActivity());

        main.pause().stop();
        Thread.sleep(1100);
        main.restart().resume();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra(LaunchActivity.EXTRA_LAUNCH_FLAG, false));

        final Activity launch = AppLauncher.start(splash).get();
        assertTrue(AppLauncher.waitFor(launch::isFinishing, 5000));
        assertTrue(AppStateManager.getInstance().isSplashShown());
    }

    @Test
    public void touchSchedulesIdleAdsFromStoredConfig() throws Exception {
        AC_Main activity = launch();
        Field field = AC_Main.class.getDeclaredField("delayHandler");
        field.setAccessible(true);
        Handler delay = (Handler) field.get(activity);
        EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_REMOVE_TOUCH_WINDOW));
        assertFalse(delay.hasMessages(AC_Main.MSG_AD_DELAY));

        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(delay.hasMessages(AC_Main.MSG_AD_DELAY));
        assertTrue(delay.hasMessages(AC_Main.MSG_HOME_AD_DELAY));
        // f2 = 30 s (home interstitial), f7 = 45 s (back ad) in the served config.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(delay.hasMessages(AC_Main.MSG_AD_DELAY));
        assertTrue(delay.hasMessages(AC_Main.MSG_HOME_AD_DELAY));
    }

    @Test
    public void upgradeCheckTellsOfANewerVersion() throws Exception {
        JsonObject version = backend.state().data().getAsJsonObject("version");
        String latest = version.get("latestVersion").getAsString();
        version.addProperty("latestVersion", "9.0.0");
        try {
            launch();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(AppLauncher.waitFor(() -> {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing() && AppStart.visibleTexts(dialog.getWindow().getDecorView()).contains("发现新版本 9.0.0")) {
                        return true;
                    }
                }
                return false;
            }, 5000));
        } finally {
            version.addProperty("latestVersion", latest);
        }
    }

    @Test
    public void imageEventBecomesAServerLog() throws Exception {
        launch();
        ET_HomePageDataSpecailLogic event = new ET_HomePageDataSpecailLogic(ET_HomePageDataSpecailLogic.TASKID_ADD_EVENT);
        event.imageid = "w-8";
        event.type = "collect";
        EventBus.getDefault().post(event);
        final String uid = uid();
        assertTrue(AppLauncher.waitFor(() -> {
            for (JsonObject entry : backend.state().logs("imageEvent")) {
                if ("w-8".equals(entry.get("imageId").getAsString()) && "collect".equals(entry.get("type").getAsString())
                        && uid.equals(entry.get("uid").getAsString())) {
                    return true;
                }
            }
            return false;
        }, 5000));
    }
}
