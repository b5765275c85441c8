/*
 * Starts the whole app through AppLauncher against a BackendServer shared by every test in the
 * class. launch waits until a user id and the ad config are stored. The tests then drive the main
 * screen: tabs, the exit dialog, the CDN ad-config request, re-login when the token is lost, and
 * the splash shown on returning. They also cover group-dependent VIP offers, idle ad timers, the
 * upgrade dialog and image event logging. Server data a test changes is put back in a finally
 * block, because the backend state outlives each test. tearDown destroys a still-live main screen
 * and resets VipFragmentTest's statics.
 */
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.common.android.library_common.callback.ResponseCallback;
import com.common.android.library_common.fragment.utils.CommonConstants;
import com.common.android.library_common.http.bean.BN_Exception;
import com.common.android.library_common.http.bean.ET_TokenLogic;
import com.common.android.library_common.net.ServiceFactory;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.common.android.library_common.util_common.eventtype.ET_WindowTouch;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.qb.adsdk.y;
import com.quateno.bean.UserBean;
import com.quateno.activity.home.VipFragmentTest;
import com.quateno.activity.home.adapter.BuyUserPriceAdapter;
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

import app.HttpApiBase;
import backend.BackendServer;
import backend.BackendState;

/** The app as it starts itself (launcher, App, main screen) against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class AC_MainTest {
    /**
     * Started once before any test, and its URL is written to the ServiceFactory.BACKEND_URL
     * system property.
     */
    private static BackendServer backend;
    /**
     * Set by launch(). It is null when a test never launched, and tearDown then leaves it alone.
     */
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
    public void tearDown() throws Exception {
        // Skipped once the activity is already destroyed, so a test that ended the app does not
        // get destroyed twice.
        if (main != null && !main.get().isDestroyed()) {
            main.pause().stop().destroy();
        }
        // The day's popup mark and the user's record must not outlive the test's application.
        VipFragmentTest.resetStatics();
    }

    /**
     * Returns only once both a passport id and the ad config are stored, failing after 10 s.
     * Callers can therefore rely on login and config fetch being done.
     */
    private AC_Main launch() throws InterruptedException {
        main = AppLauncher.launch();
        final AC_Main activity = (AC_Main) main.get();
        assertTrue(AppLauncher.waitFor(() -> !uid().isEmpty() && !adConfig().isEmpty(), 10000));
        return activity;
    }

    /**
     * The "USER_INFO" preferences hold the passport id, the token and the isVip flag these tests
     * read.
     */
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

    /**
     * Idles the main looper after the click so UI updates posted by the handler are visible.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startReachesMainScreenOnHomeTabLoggedIn() throws Exception {
        AC_Main activity = launch();
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.main_vp)).getCurrentItem());
        assertTrue(activity.findViewById(R.id.tab_home_tv).isSelected());
        // The stored token must equal the one the server holds for the stored uid.
        assertEquals(userInfo().getString("S_USER_TOKEN", ""), backend.state().user(uid()).token);
    }

    @Test
    public void tabsFollowTapsAndSwipes() throws Exception {
        AC_Main activity = launch();
        ViewPager pager = activity.findViewById(R.id.main_vp);
        click(activity, R.id.tab_mine_tv);
        // The mine tab drives the pager to index 2 and turns selected, with colour color_fe4660.
        assertEquals(2, pager.getCurrentItem());
        TextView mine = activity.findViewById(R.id.tab_mine_tv);
        assertTrue(mine.isSelected());
        assertEquals(ContextCompat.getColor(activity, R.color.color_fe4660), mine.getCurrentTextColor());
        assertFalse(activity.findViewById(R.id.tab_home_tv).isSelected());

        // Moving the pager to page 1 selects the vip tab and deselects mine, so selection follows
        // swipes as well as taps.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.tab_vip_tv).isSelected());
        assertFalse(mine.isSelected());
    }

    @Test
    public void backOpensExitDialogStayKeepsAppQuitEndsIt() throws Exception {
        AC_Main activity = launch();
        // In the exit dialog, tv_sure keeps the app and tv_cancel quits. Quitting must finish the
        // activity, kill the process and store KEY_APP_EXIT true in "sugarBean".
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
        // A fixed ANDROID_ID, so the CDN request's deviceId can be matched.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-8");
        launch();
        List<JsonObject> requests = backend.state().logs("cdn");
        // Only the last cdn request is checked, since the shared server keeps entries from earlier
        // tests.
        JsonObject request = requests.get(requests.size() - 1);
        assertEquals("android-id-8", request.get("deviceId").getAsString());
        assertEquals("YOUR_APP_ID", request.get("appId").getAsString());
        assertEquals("local", request.get("channelId").getAsString());
        assertEquals("2.1.1", request.get("appVersion").getAsString());
        // The country code must equal whatever y.w().m() returns.
        assertEquals(y.w().m(), request.get("baseCountryCode").getAsString());
        // The stored ad config is parsed back, and its f2 n must be "30".
        assertEquals("30", new Gson().fromJson(adConfig(), BN_AdConfig.class).getParams().getF2().getN());
    }

    @Test
    public void invalidTokenLogsTheDeviceInAgain() throws Exception {
        launch();
        final String oldUid = uid();
        // Posting the token-invalid event must end in a different, non-empty uid whose stored
        // token matches the server's.
        EventBus.getDefault().post(new ET_TokenLogic(ET_TokenLogic.TASKID_TOKEN_INVALIDE, "token"));
        assertTrue(AppLauncher.waitFor(() -> !uid().isEmpty() && !uid().equals(oldUid), 5000));
        assertEquals(backend.state().user(uid()).token, userInfo().getString("S_USER_TOKEN", ""));
    }

    /** Leaves the app for ms and comes back; returns the splash the app opened, run to its end, or null. */
    private Intent comeBackAfter(long ms) throws Exception {
        // Leaves and returns with a real Thread.sleep, not looper time, between stop and restart.
        main.pause().stop();
        Thread.sleep(ms);
        main.restart().resume();
        // Whatever the app started on return is treated as the splash. It is run until it finishes
        // and then destroyed, so it does not stay alive into the next round.
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (splash != null) {
            ActivityController<? extends Activity> launch = AppLauncher.start(splash);
            assertTrue(AppLauncher.waitFor(launch.get()::isFinishing, 5000));
            launch.pause().stop().destroy();
        }
        return splash;
    }

    @Test
    public void everyReturnAfterTheIntervalShowsTheSplashFromAFreshInstallOn() throws Exception {
        // f5's n is "1" only while launch fetches and stores the config, and is set back to "60"
        // in finally. In each loop, a 1100 ms absence shows a LaunchActivity splash with
        // EXTRA_LAUNCH_FLAG true, while an immediate return shows none.
        JsonObject f5 = backend.state().data().getAsJsonObject("adConfig").getAsJsonObject("params").getAsJsonObject("f5");
        f5.addProperty("n", "1");
        try {
            launch();
        } finally {
            f5.addProperty("n", "60");
        }
        for (int i = 0; i < 5; i++) {
            Intent splash = comeBackAfter(1100);
            assertEquals(LaunchActivity.class.getName(), splash.getComponent().getClassName());
            assertTrue(splash.getBooleanExtra(LaunchActivity.EXTRA_LAUNCH_FLAG, false));
            assertNull(comeBackAfter(0));
        }
    }

    @Test
    public void tokenLessAnswerLogsTheDeviceInAgain() throws Exception {
        launch();
        final String oldUid = uid();
        // Clearing the stored token before refreshUserInfo makes the app start an activity. That
        // intent is handed to the main screen through newIntent.
        userInfo().put("S_USER_TOKEN", "");
        HttpApiBase.refreshUserInfo(main.get(), new ResponseCallback<UserBean>(main.get()) {
            @Override
            protected void onSuccess(UserBean data) {
            }

            @Override
            protected void onFailure(BN_Exception exception) {
            }
        }, false, null);
        assertTrue(AppLauncher.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
        main.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // After the re-login, the uid must change, the stored token must match the server's, and
        // the fetched user name must be "游客" followed by the new uid.
        assertTrue(AppLauncher.waitFor(() -> !uid().isEmpty() && !uid().equals(oldUid), 5000));
        assertEquals(backend.state().user(uid()).token, userInfo().getString("S_USER_TOKEN", ""));
        // The next call goes out with the new token: the record fetched after the login is the new user's.
        assertTrue(AppLauncher.waitFor(() -> AppStateManager.getInstance().getUserBean() != null
                && ("游客" + uid()).equals(AppStateManager.getInstance().getUserBean().name), 5000));
    }

    /** A fresh install's start for a server that puts new devices in the group. */
    private AC_Main launchInGroup(int group) throws Exception {
        // deviceGroup is set only for this launch and reset to 0 in finally.
        backend.state().data().addProperty("deviceGroup", group);
        try {
            return launch();
        } finally {
            backend.state().data().addProperty("deviceGroup", 0);
        }
    }

    @Test
    public void payingGroupGetsItsOfferFromTheStartAndBuysAfterTheWeChatLogin() throws Exception {
        AC_Main activity = launchInGroup(1);
        TextView tag = activity.findViewById(R.id.tab_vip_tag_tv);
        RecyclerView prices = activity.findViewById(R.id.price_rv);
        // Group 1 shows the tag "特惠" and three prices with position 1 selected. It also shows a
        // dialog whose receive button reads "立即购买".
        assertTrue(AppLauncher.waitFor(() -> "特惠".equals(tag.getText().toString()) && prices.getAdapter() != null, 5000));
        assertEquals(3, prices.getAdapter().getItemCount());
        assertEquals(1, ((BuyUserPriceAdapter) prices.getAdapter()).getSelectedPosition());
        assertTrue(AppLauncher.waitFor(() -> "立即购买".equals(VipFragmentTest.latestDialogText(R.id.main_dialog_receive_tv)), 5000));

        // Tapping receive, then the login option in the next dialog, must create exactly one
        // unpaid order for the uid.
        ShadowDialog.getLatestDialog().findViewById(R.id.main_dialog_receive_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.weixin_login_tv).performClick();
        assertTrue(AppLauncher.waitFor(() -> backend.state().orders(uid()).size() == 1, 5000));
        assertFalse(backend.state().orders(uid()).get(0).paid);
    }

    @Test
    public void freeGroupGetsItsVideoSlotsFromTheStart() throws Exception {
        AC_Main activity = launchInGroup(0);
        TextView tag = activity.findViewById(R.id.tab_vip_tag_tv);
        RecyclerView videos = activity.findViewById(R.id.video_rv);
        // Group 0 shows the tag "免费" and five video slots.
        assertTrue(AppLauncher.waitFor(() -> "免费".equals(tag.getText().toString()) && videos.getAdapter() != null, 5000));
        assertEquals(5, videos.getAdapter().getItemCount());
    }

    @Test
    public void vipOnTheServerIsVipFromTheStart() throws Exception {
        // A permanent-VIP user is created on the server and its uid and token are stored before
        // launch. The app therefore starts as that user and must end with isVip true.
        BackendState.User user = backend.state().createUser();
        user.vipPermanent = true;
        userInfo().put("S_USER_PASSPORTID", user.uid);
        userInfo().put("S_USER_TOKEN", user.token);
        launch();
        assertTrue(AppLauncher.waitFor(() -> userInfo().getBoolean("isVip", false), 5000));
    }

    @Test
    public void touchSchedulesIdleAdsFromStoredConfig() throws Exception {
        AC_Main activity = launch();
        // Reads the private delayHandler field by reflection, so renaming that field breaks this
        // test.
        Field field = AC_Main.class.getDeclaredField("delayHandler");
        field.setAccessible(true);
        Handler delay = (Handler) field.get(activity);
        // Removing the touch window first must leave no MSG_AD_DELAY pending, so the touch below
        // is what schedules both messages.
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
        // latestVersion is raised to 9.0.0 and restored in finally. The wait looks through every
        // shown dialog for one still showing the text "发现新版本 9.0.0".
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
        // Posting an ADD_EVENT with image id "w-8" and type "collect" must produce an imageEvent
        // log entry with both values and the current uid.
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
