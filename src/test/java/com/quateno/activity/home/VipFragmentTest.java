/*
 * Tests the VIP tab of the main activity against a local backend: a paying group buying a price, a
 * logged-out buyer logging in with WeChat first, a free group watching five ads, and a failed
 * config load followed by a retry. startVipTab gives the backend's user and the local user bean
 * the same device group, stores the credentials, switches the pager to the VIP tab and waits until
 * loading ends. resetStatics runs before and after each test, because the tap guards, the
 * preferences store and the user bean are static and would otherwise carry over. Waits poll the
 * main looper through idleUntil, and latestDialogText reads the dialog that is currently showing.
 */
package com.quateno.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.common.android.library_common.net.ServiceFactory;
import com.common.android.library_common.util_common.ClickUtil;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.quateno.activity.AC_Main;
import com.quateno.activity.home.adapter.BuyUserPriceAdapter;
import com.quateno.bean.UserBean;
import com.quateno.ttldx.App;
import com.quateno.ttldx.AppStateManager;
import com.quateno.utils.AppPreferences;
import com.quateno.utils.ClickUtils;
import com.zigan.ttdtbz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.BackendState;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class VipFragmentTest {
    private BackendServer backend;
    private BackendState.User user;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The backend port is chosen at start; its URL goes into the system property that the
        // app's service factory reads, which is also how the last test makes the config load fail.
        backend = BackendServer.start(0);
        System.setProperty(ServiceFactory.BACKEND_URL, backend.url());
        user = backend.state().createUser();
        resetStatics();
    }

    @After
    public void tearDown() throws Exception {
        resetStatics();
        backend.stop();
    }

    /** Starts the main screen on the VIP tab for a user of the group, logged in with WeChat or not. */
    private VipFragment startVipTab(int group, boolean loggedIn) throws Exception {
        // The group must match on the backend record and on the local bean; group 1 gets the price
        // list, group 0 the ad videos.
        user.deviceGroup = group;
        SPreferenceManager userInfo = new SPreferenceManager(context, "USER_INFO");
        // The uid is stored as well, so orders and the VIP state can be looked up on the backend
        // under user.uid.
        userInfo.put("S_USER_PASSPORTID", user.uid);
        userInfo.put("S_USER_TOKEN", user.token);
        userInfo.put("isLogin", loggedIn);
        UserBean bean = new UserBean();
        bean.deviceGroup = group;
        AppStateManager.getInstance().setUserBean(bean);
        AC_Main main = Robolectric.buildActivity(AC_Main.class).setup().get();
        ((ViewPager) main.findViewById(R.id.main_vp)).setCurrentItem(1);
        // The VIP fragment is searched for among the activity's fragments; if there is more than
        // one match, the last one wins.
        VipFragment vip = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VipFragment) {
                vip = (VipFragment) fragment;
            }
        }
        final View root = vip.getView();
        // The loading view goes away whether the config loaded or failed, so the retry test also
        // gets past this wait.
        idleUntil(() -> root.findViewById(R.id.loading_ll).getVisibility() == View.GONE);
        return vip;
    }

    /**
     * The tap guards and the app's store are static and outlive a test while the test clock and the
     * application start again: forget earlier taps and the store of an earlier application.
     */
    public static void resetStatics() throws Exception {
        // Both tap guard classes keep a static lastClickTime, each set far below any clock reading
        // so that no first tap is refused.
        for (Class<?> guard : new Class<?>[]{ClickUtil.class, ClickUtils.class}) {
            Field last = guard.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, Long.MIN_VALUE / 2);
        }
        // Setting the static instance to null drops a store that belongs to an earlier test's
        // application.
        Field store = AppPreferences.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
        AppStateManager.getInstance().setUserBean(null);
    }

    /** Runs the main looper until done, for up to 20 s (server calls answer on other threads). */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        // Up to 2000 rounds of a 10 ms sleep followed by an idle of the main looper; a failed
        // condition at the end fails the test.
        for (int i = 0; i < 2000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** Taps a view after the tap guards' interval. */
    private static void tap(View view) {
        // Moves the looper clock 2 s forward before clicking, past both guards' interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
    }

    /** The text of a view of the latest dialog while it shows, else "". */
    public static String latestDialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If there is no dialog, or it is no longer showing, the result is "", as it is when the
        // view is not a TextView.
        View view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    @Test
    public void payGroupBuysTheYearAndAnUnpaidOrderOffersToPayAgain() throws Exception {
        // Group 1 sees three prices with the middle one (position 1) preselected, and the ad video
        // section is hidden.
        View root = startVipTab(1, true).getView();
        RecyclerView prices = root.findViewById(R.id.price_rv);
        assertEquals(3, prices.getAdapter().getItemCount());
        assertEquals(1, ((BuyUserPriceAdapter) prices.getAdapter()).getSelectedPosition());
        assertEquals(View.GONE, root.findViewById(R.id.vip_video_ll).getVisibility());

        tap(root.findViewById(R.id.vip_pay_tv));
        // After the pay tap, a dialog whose title starts with "确定放弃" appears, by which point the
        // backend has recorded the first order with product "102".
        idleUntil(() -> latestDialogText(R.id.title_tv).startsWith("确定放弃"));
        assertEquals("102", backend.state().orders(user.uid).get(0).productId);

        // receive_tv on that dialog places a second order, and the backend still has it unpaid.
        ShadowDialog.getLatestDialog().findViewById(R.id.receive_tv).performClick();
        idleUntil(() -> backend.state().orders(user.uid).size() == 2);
        assertFalse(backend.state().orders(user.uid).get(1).paid);
    }

    @Test
    public void loggedOutBuyerSignsInWithWeChatAndThenOrders() throws Exception {
        VipFragment vip = startVipTab(1, false);
        // When logged out, the pay tap opens the login dialog fragment under the tag
        // "FG_WeixinLogin" in the VIP fragment's child fragment manager; the idle lets the
        // fragment transaction run.
        tap(vip.getView().findViewById(R.id.vip_pay_tv));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment login = (DialogFragment) vip.getChildFragmentManager().findFragmentByTag("FG_WeixinLogin");

        login.getDialog().findViewById(R.id.weixin_login_tv).performClick();
        // The order count reaching 1 shows that the login and then the order went through; the
        // backend user got an open id and isLogin is stored as true.
        idleUntil(() -> backend.state().orders(user.uid).size() == 1);
        idleUntil(() -> latestDialogText(R.id.title_tv).startsWith("确定放弃"));
        assertTrue(user.wxOpenId != null);
        assertTrue(new SPreferenceManager(context, "USER_INFO").getBoolean("isLogin", false));
    }

    @Test
    public void freeGroupWatchesFiveAdsAndGetsTheDaysVipFromTheServer() throws Exception {
        View root = startVipTab(0, true).getView();
        RecyclerView videos = root.findViewById(R.id.video_rv);
        // Group 0 sees five ad videos.
        assertEquals(5, videos.getAdapter().getItemCount());

        tap(videos.getChildAt(0));
        // After each of the first four videos the dialog counts the videos watched so far (1 to
        // 4), and again_tv starts the next video.
        for (int watched = 1; watched < 5; watched++) {
            final String count = "已观看" + watched + "个视频";
            idleUntil(() -> count.equals(latestDialogText(R.id.dialog_already_show_tv)));
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.again_tv));
        }
        // After the fifth video, again_tv shows the claim text, the backend counts the user as VIP
        // at its own clock, and the tab shows the one-day VIP text.
        idleUntil(() -> "立即领取".equals(latestDialogText(R.id.again_tv)));
        assertTrue(user.isVip(backend.state().now()));
        assertEquals("恭喜您已获得1天VIP会员", ((TextView) root.findViewById(R.id.vip_already_one_day_tv)).getText().toString());
    }

    @Test
    public void configFailureShowsRetryAndRetryLoads() throws Exception {
        // Nothing listens on port 1 of the loopback address, so the config request fails and the
        // retry view is shown.
        System.setProperty(ServiceFactory.BACKEND_URL, "http://127.0.0.1:1/");
        View root = startVipTab(1, true).getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.retry_ll).getVisibility());

        // The retry reads the restored URL, so the content is shown and the retry view is hidden.
        System.setProperty(ServiceFactory.BACKEND_URL, backend.url());
        root.findViewById(R.id.retry_tv).performClick();
        idleUntil(() -> root.findViewById(R.id.content_cl).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.retry_ll).getVisibility());
    }
}
