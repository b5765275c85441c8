/*
 * Tests the "mine" tab of the main activity against a local backend: logging out, account
 * cancellation followed by a WeChat login, the sound toggle, and the cache size and its clearing.
 * Each test builds a fresh AC_Main through startMineTab, taps views through tap, which first
 * advances the looper clock past the tap guard, and waits for server answers with idleUntil. setUp
 * hands the app a stored token, a login flag and a user bean, and resets the static tap guard;
 * tearDown resets the guard again, clears the user bean and stops the backend, so no test sees
 * another's login.
 */
package com.quateno.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.android.library_common.fragment.FG_BtCommonBase;
import com.common.android.library_common.fragment.utils.AppConstants;
import com.common.android.library_common.net.ServiceFactory;
import com.common.android.library_common.util_common.ClickUtil;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.common.android.library_common.util_ui.AC_ContainFGBase;
import com.quateno.activity.AC_Main;
import com.quateno.bean.UserBean;
import com.quateno.customview.HorizonMenuView;
import com.quateno.ttldx.App;
import com.quateno.ttldx.AppStateManager;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import backend.BackendServer;
import backend.BackendState;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class MineFragmentTest {
    private BackendServer backend;
    private BackendState.User user;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // BackendServer.start gets 0 for the port and its address is read back through url();
        // setting it in the system property points the app's service factory at this backend.
        backend = BackendServer.start(0);
        System.setProperty(ServiceFactory.BACKEND_URL, backend.url());
        user = backend.state().createUser();
        // Given an open id so that the logout test can show that the backend's record loses it
        // (wxOpenId becomes null).
        user.wxOpenId = "wx-open-id";
        // The stored token and the isLogin flag make the app treat this backend user as logged in
        // when AC_Main starts.
        SPreferenceManager userInfo = new SPreferenceManager(context, "USER_INFO");
        userInfo.put("S_USER_TOKEN", user.token);
        userInfo.put("isLogin", true);
        // The header reads its name from this bean, as the first test asserts; memberVip is set to
        // an empty object rather than left null.
        UserBean bean = new UserBean();
        bean.name = "小明";
        bean.memberVip = new UserBean.MemberVip();
        AppStateManager.getInstance().setUserBean(bean);
        resetTapGuard();
    }

    /** The tap guard keeps its last tap across tests, whose clocks each start again. */
    private static void resetTapGuard() throws Exception {
        // The field is private and static, so it is set by reflection with a null target.
        Field lastClick = ClickUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // -1000 ms lies before the start of a fresh test clock, so the first tap of a test is not
        // taken for a repeat.
        lastClick.setLong(null, -1000L);
    }

    @After
    public void tearDown() throws Exception {
        resetTapGuard();
        AppStateManager.getInstance().setUserBean(null);
        backend.stop();
    }

    private View startMineTab() {
        // setup() takes the activity through create, start, resume and visible; the tab click's
        // posted work then runs on the idled main looper.
        AC_Main main = Robolectric.buildActivity(AC_Main.class).setup().get();
        main.findViewById(R.id.tab_mine_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The root view of a view in the mine tab is the window's top view, so later lookups reach
        // every view on the screen, but not the views of dialogs.
        return main.findViewById(R.id.hmv_vol_open).getRootView();
    }

    /** Taps a view after the tap guard's interval. */
    private static void tap(View view) {
        // idleFor moves Robolectric's clock forward 2 s and runs whatever falls due meanwhile, so
        // the tap guard's interval has passed when the click arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
    }

    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // The condition is checked before each round, so one that already holds costs nothing;
        // otherwise up to 300 rounds of a 10 ms sleep plus an idle, about 3 s, give the backend's
        // threads time to answer.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the condition never held, this assertion fails the test instead of letting the later
        // assertions fail less clearly.
        assertTrue(done.call());
    }

    private static int arrowRes(View root) {
        // The sound item's third child (index 2) is cast to the image whose drawable the tests
        // compare by the resource it was loaded from.
        ImageView arrow = (ImageView) ((HorizonMenuView) root.findViewById(R.id.hmv_vol_open)).getChildAt(2);
        return shadowOf(arrow.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void logoutClearsTheLoginAndTellsTheVipTab() throws Exception {
        final View root = startMineTab();
        final TextView name = root.findViewById(R.id.user_name_tv);
        assertEquals("小明", name.getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.mine_vip_tag_iv).getVisibility());
        View vipTabTag = root.findViewById(R.id.vip_tag_iv);
        // Made visible by hand, so that finding it GONE after the logout can only come from the
        // app reacting to the logout.
        vipTabTag.setVisibility(View.VISIBLE);

        tap(root.findViewById(R.id.logout_tv));
        // On the confirmation dialog, the tv_cancel view is the one that goes on with the logout,
        // as the wait below shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        // The logout button disappears only after the logout has been handled, so the header and
        // the stores are checked after that point.
        idleUntil(() -> root.findViewById(R.id.logout_tv).getVisibility() == View.GONE);

        assertEquals("立即登录", name.getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.mine_vip_tag_iv).getVisibility());
        assertFalse(FG_BtCommonBase.ISLOGIN);
        // The default passed here is true, so false can only come from a value the logout stored.
        assertFalse(new SPreferenceManager(context, "USER_INFO").getBoolean("isLogin", true));
        assertTrue(new SPreferenceManager(context, "sugarBean").getBoolean(AppConstants.LOGOUT_FLAG, false));
        // The backend's record for this user has lost the open id set in setUp.
        assertNull(user.wxOpenId);
        // The VIP tab heard of the logout.
        assertEquals(View.GONE, vipTabTag.getVisibility());
    }

    @Test
    public void accountCancellationShowsTheLoggedOutHeaderUntilTheNextLogin() throws Exception {
        final View root = startMineTab();
        final TextView name = root.findViewById(R.id.user_name_tv);
        // The menu item starts an activity; the shadow application records its intent, and the
        // next line builds that activity from it.
        tap(root.findViewById(R.id.hmv_account_cancellation));
        Robolectric.buildActivity(AC_ContainFGBase.class, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()).setup().get().findViewById(R.id.account_cancellation_tv).performClick();
        // The header checks below follow directly on the dialog's positive button, with no wait
        // for the backend.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();

        assertEquals("立即登录", name.getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.mine_vip_tag_iv).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.logout_tv).getVisibility());
        assertEquals(R.drawable.ic_default_avatar,
                shadowOf(((ImageView) root.findViewById(R.id.avatar_iv)).getDrawable()).getCreatedFromResId());

        // With the header in its logged-out state, tapping the name opens a login dialog once the
        // looper has run.
        tap(name);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.weixin_login_tv).performClick();
        // The logout button coming back marks the end of the login, after which the header shows
        // the prefix followed by the uid that the login stored.
        idleUntil(() -> root.findViewById(R.id.logout_tv).getVisibility() == View.VISIBLE);
        String uid = new SPreferenceManager(context, "USER_INFO").getString("S_USER_PASSPORTID", "");
        assertEquals("微信用户" + uid, name.getText().toString());
    }

    @Test
    public void soundToggleFlipsTheStoredValueAndTheIcon() {
        View root = startMineTab();
        // Before any tap no volume is stored, and the arrow shows the "off" icon.
        assertEquals(R.drawable.icon_vol_off, arrowRes(root));

        // One tap stores true under WALLPAPER_VOLUME in the "sugarBean" preferences (false is the
        // default passed), and the icon changes to match.
        tap(root.findViewById(R.id.hmv_vol_open));
        assertTrue(new SPreferenceManager(context, "sugarBean").getBoolean(AppConstants.WALLPAPER_VOLUME, false));
        assertEquals(R.drawable.icon_vol_on, arrowRes(root));

        // A new start shows the stored state with the same icon.
        assertEquals(R.drawable.icon_vol_on, arrowRes(startMineTab()));
    }

    @Test
    public void cacheSizeIsShownAndBothCachesClear() throws Exception {
        File downloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Three files of 1024 bytes each: an .ldx file and an .apk file in the downloads folder,
        // and one in the cache folder; 3 × 1024 = 3072 bytes shows as "3.0KB".
        File wallpaper = write(new File(downloads, "0123abcd.ldx"), 1024);
        File other = write(new File(downloads, "app.apk"), 1024);
        File cached = write(new File(context.getCacheDir(), "img.tmp"), 1024);
        View root = startMineTab();
        final TextView size = ((HorizonMenuView) root.findViewById(R.id.hmv_clean_cache)).getContent();
        assertEquals("3.0KB", size.getText().toString());

        // Clearing wallpapers removes only the .ldx file and leaves the .apk file in the same
        // folder.
        tap(root.findViewById(R.id.hmv_clean_wallpager));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertFalse(wallpaper.exists());
        assertTrue(other.exists());

        // Clearing the cache removes the cache folder's file and the .apk file; the wait lasts
        // until the size text reads "0KB".
        tap(root.findViewById(R.id.hmv_clean_cache));
        idleUntil(() -> "0KB".equals(size.getText().toString()));
        assertFalse(cached.exists());
        assertFalse(other.exists());
        assertEquals(context.getString(R.string.my_account_clear_local_cache_finished), ShadowToast.getTextOfLatestToast());

        // With nothing left, a second tap only shows the "no cache" toast.
        tap(root.findViewById(R.id.hmv_clean_cache));
        assertEquals(context.getString(R.string.my_account_no_cache), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Writes the given number of zero bytes, creating the parent folders first.
     */
    private static File write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }
}
