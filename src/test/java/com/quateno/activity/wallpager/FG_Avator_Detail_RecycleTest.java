/*
 * Drives the avatar detail screen under Robolectric, as a user reaches it from the avatar list.
 * setUp starts a local BackendServer, points ServiceFactory at it, creates a user and stores that
 * user's token and login flag in USER_INFO preferences. openFromList() then builds the list page,
 * waits for its rows, taps one and builds the detail activity from the intent that tap started.
 * Results are read back from the server's user state, the latest toast, the content resolver's
 * insert statements, the dialogs shown and the EventBus events this test records while registered.
 * The static tap guards are reset around every test and before the list tap.
 */
package com.quateno.activity.wallpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.devDownload.DLManager;
import com.common.android.library_common.net.ServiceFactory;
import com.common.android.library_common.util_common.ClickUtil;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.common.android.library_common.util_ui.AC_ContainFGBase;
import com.quateno.bean.ConfigBean;
import com.quateno.bean.ET_AC_Main_SpecialLogic;
import com.quateno.bean.UserBean;
import com.quateno.bean.eventtypes.ET_PaySpecailLogic;
import com.quateno.ttldx.AppStateManager;
import com.quateno.utils.ClickUtils;
import com.quateno.utils.JsonUtils;
import com.tencent.mm.WxPaySdk;
import com.zigan.ttdtbz.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.BackendState;

/** The avatar detail screen, opened by a tap in the avatar list, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class FG_Avator_Detail_RecycleTest {
    /**
     * Both storage permissions; download tests grant them before opening the screen, and the gate
     * test also passes them as the permission list of onRequestPermissionsResult.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Task ids of the main and pay events the default EventBus delivers to this instance, in order
     * of delivery; JUnit makes a new instance per test, so the lists start empty.
     */
    private final List<Integer> mainEvents = new ArrayList<>();
    private final List<Integer> payEvents = new ArrayList<>();
    private BackendServer backend;
    private BackendState.User user;
    /**
     * Detail activity built by hand from the intent the list tap started; backActivity and handler
     * checks act on it.
     */
    private AC_ContainFGBase detail;
    private FG_Avator_Detail_Recycle screen;

    @Before
    public void setUp() throws Exception {
        // The server's url() goes into the ServiceFactory.BACKEND_URL system property, so the
        // app's requests reach this server and assertions on user.collected see their effect.
        backend = BackendServer.start(0);
        System.setProperty(ServiceFactory.BACKEND_URL, backend.url());
        user = backend.state().createUser();
        // Token and login flag make the app treat the new server user as logged in, so collect
        // calls change that user's collected set.
        SPreferenceManager userInfo = new SPreferenceManager(app, "USER_INFO");
        userInfo.put("S_USER_TOKEN", user.token);
        userInfo.put("isLogin", true);
        // Clearing both beans leaves the free mode; payMode() fills them for tests that need the
        // paying group.
        AppStateManager.getInstance().setUserBean(null);
        AppStateManager.getInstance().setConfigBean(null);
        // Registering lets onMainEvent and onPay record events; tearDown unregisters so this
        // instance stops receiving events after its test.
        EventBus.getDefault().register(this);
        resetGuards();
    }

    @After
    public void tearDown() throws Exception {
        resetGuards();
        // payModeSingleBuyIsAnsweredOnThisScreen switches the pay answer to paid, so it is put
        // back to unpaid for the tests that follow.
        WxPaySdk.answerPaid(false);
        EventBus.getDefault().unregister(this);
        backend.stop();
    }

    /**
     * The tap guards keep their last tap in statics while every test starts its clock again, so
     * a tap of an earlier test could refuse this test's taps (and this test's those of a later one).
     */
    private static void resetGuards() throws Exception {
        resetGuard(ClickUtil.class, -1000L);
        resetGuard(ClickUtils.class, 0L);
    }

    /**
     * Writes the private static lastClickTime by reflection; null is the receiver because the
     * field is static, and a class without that field makes getDeclaredField throw, failing setUp.
     */
    private static void resetGuard(Class<?> guard, long value) throws Exception {
        Field last = guard.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, value);
    }

    /**
     * With EventBus's default thread mode the handler runs on the posting thread, so events posted
     * from main-looper work are recorded as soon as the looper is idled.
     */
    @Subscribe
    public void onMainEvent(ET_AC_Main_SpecialLogic event) {
        mainEvents.add(event.taskId);
    }

    @Subscribe
    public void onPay(ET_PaySpecailLogic event) {
        payEvents.add(event.taskId);
    }

    /**
     * Polls up to 1000 rounds: each sleeps 10 ms of real time so network and download threads
     * progress, then advances the main looper by 50 ms so their posted callbacks run. That is
     * about 10 s real and 50 s of looper time before the final check fails with "timed out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Taps the index-th avatar of the list page and opens the screen that tap starts. */
    private void openFromList(int index) throws Exception {
        // setup() takes the list activity through create, start and resume, so the avatar page
        // begins loading from the server.
        AC_ContainFGBase list = Robolectric.buildActivity(AC_ContainFGBase.class,
                AC_ContainFGBase.createIntent(app, FG_AvatorHomePager.class.getName(), "")).setup().get();
        RecyclerView grid = list.findViewById(R.id.irv_home_list);
        // The list's two leading rows come before the avatars; until the page arrives a footer row stands there.
        await(() -> grid.getLayoutManager().findViewByPosition(index + 2) != null
                && grid.getLayoutManager().findViewByPosition(index + 2).hasOnClickListeners());
        // Two seconds of looper time let pending layout and delayed posts settle; the guards are
        // reset right before the tap so it is not refused as too close to an earlier one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        resetGuards();
        // Layout position is index plus the two leading rows, e.g. index 1 taps position 3.
        grid.getLayoutManager().findViewByPosition(index + 2).performClick();
        // Under Robolectric the click only records the started intent, so the detail activity has
        // to be built from it here.
        Intent intent = shadowOf(list).getNextStartedActivity();
        detail = Robolectric.buildActivity(AC_ContainFGBase.class, intent).setup().get();
        screen = (FG_Avator_Detail_Recycle) detail.getSupportFragmentManager()
                .findFragmentByTag(FG_Avator_Detail_Recycle.class.getName());
        // Waits until the page at the tapped index has a view and its picture is marked loaded.
        await(() -> page(index) != null && screen.wallpagers.get(index).picLoadSuccess);
        // lets the screen's delayed jump to the tapped page run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View page(int position) {
        return screen.mRecyclerview.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Two seconds of looper time before the click let earlier scrolls and delayed jumps finish;
     * idle() afterwards runs only work the click posted without delay, so callers use await for
     * slower results.
     */
    private void tap(int position, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        page(position).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Expected download path: the DOWNLOADS external files dir, then wallpager/ and the last URL
     * segment, e.g. a source URL ending in /x.jpg gives wallpager/x.jpg.
     */
    private File saved(int position) {
        String url = screen.wallpagers.get(position).getSourceUrl();
        return new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS),
                "wallpager/" + url.substring(url.lastIndexOf('/') + 1));
    }

    private static boolean savedToast() {
        // No toast yet gives null, which equals() treats as no match, so await keeps polling.
        return "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * A file only counts once some insert recorded by the shadow content resolver carries its name
     * as DISPLAY_NAME; a file on disk without such an insert does not.
     */
    private boolean inGallery(File file) {
        for (ShadowContentResolver.InsertStatement insert : shadowOf(app.getContentResolver()).getInsertStatements()) {
            if (file.getName().equals(insert.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void swipeShowsTheNextAvatar() throws Exception {
        openFromList(1);

        // The swipe is a smooth scroll, so the page at 2 is only checked after its picture has
        // loaded.
        screen.mRecyclerview.smoothScrollToPosition(2);
        await(() -> screen.wallpagers.get(2).picLoadSuccess);

        assertNotNull(page(2));
    }

    @Test
    public void freeUserDownloadsAfterTheRewardVideo() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        openFromList(0);

        // Without VIP the download tap shows the unlock dialog and writes nothing; again_ll then
        // takes the ad path, ending with the toast, a gallery insert and the dialog closed.
        tap(0, R.id.iv_download);
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertTrue(unlock.isShowing());
        assertFalse(saved(0).exists());

        unlock.findViewById(R.id.again_ll).performClick();
        await(FG_Avator_Detail_RecycleTest::savedToast);

        assertTrue(inGallery(saved(0)));
        assertFalse(unlock.isShowing());
    }

    @Test
    public void vipDownloadsAtOnce() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // isVip is stored before opening, so the download tap saves without any dialog.
        new SPreferenceManager(app, "USER_INFO").put("isVip", true);
        openFromList(0);

        tap(0, R.id.iv_download);
        await(FG_Avator_Detail_RecycleTest::savedToast);

        assertTrue(inGallery(saved(0)));
    }

    @Test
    public void collectAndUncollectReachTheServer() throws Exception {
        openFromList(0);
        String id = screen.wallpagers.get(0).getId();

        // The server set and the item's flag are awaited separately, since the item changes only
        // once the response is handled; the second tap toggles both back.
        tap(0, R.id.iv_collect);
        await(() -> user.collected.contains(id));
        await(() -> screen.wallpagers.get(0).isCollected());

        tap(0, R.id.iv_collect);
        await(() -> !user.collected.contains(id));
        await(() -> !screen.wallpagers.get(0).isCollected());
    }

    @Test
    public void backButtonLeavesTheScreen() throws Exception {
        openFromList(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The activity may finish after posted work, so the test waits for isFinishing rather than
        // checking at once.
        detail.findViewById(R.id.ll_back).performClick();
        await(() -> detail.isFinishing());
    }

    @Test
    public void closingTheScreenUnregistersItsDownloadHandler() throws Exception {
        openFromList(0);
        // DLManager's private handlers list is read by reflection; the same list object is checked
        // after removal, so its size shows exactly one handler left with the screen.
        Field handlers = DLManager.class.getDeclaredField("handlers");
        handlers.setAccessible(true);
        List<?> registered = (List<?>) handlers.get(DLManager.getInstance(detail));
        int open = registered.size();

        // commitNow runs the removal, and the fragment's teardown, before the size check.
        detail.getSupportFragmentManager().beginTransaction().remove(screen).commitNow();
        assertEquals(open - 1, registered.size());
    }

    @Test
    public void permissionGrantStillAsksTheGate() throws Exception {
        openFromList(0);
        // No permission is granted yet, so whatever dialog this tap leaves as latest is kept to
        // tell it apart from the one shown after the grant.
        tap(0, R.id.iv_download);
        Dialog before = ShadowDialog.getLatestDialog();

        shadowOf(app).grantPermissions(STORAGE);
        // Hands the screen a granted result by calling its callback directly, with both
        // permissions and both results granted.
        screen.onRequestPermissionsResult(1043, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        Dialog unlock = ShadowDialog.getLatestDialog();
        // A new dialog must be showing and it must be the ad-unlock one, with nothing saved: the
        // grant leads back to the unlock gate, not straight to the download.
        assertTrue(unlock != before && unlock.isShowing());
        TextView adUnlock = unlock.findViewById(R.id.again_tv);
        assertNotNull("no unlock dialog", adUnlock);
        assertEquals("看广告解锁", adUnlock.getText().toString());
        assertFalse(saved(0).exists());
    }

    /** The paying device group with a config that prices the single item and the VIP products. */
    private static void payMode() {
        UserBean payer = new UserBean();
        payer.deviceGroup = 1;
        AppStateManager.getInstance().setUserBean(payer);
        // Prices: 3 for the single item and 9, 68 and 98 for the three VIP products.
        AppStateManager.getInstance().setConfigBean(JsonUtils.fromJson("{\"wallPaperProduct\":{\"sellPrice\":3},"
                + "\"vipConfig\":{\"products\":[{\"sellPrice\":9},{\"sellPrice\":68},{\"sellPrice\":98}]}}", ConfigBean.class));
    }

    @Test
    public void payModeUnlockDialogClosesAndGetVipSkipsTheFreeAd() throws Exception {
        payMode();
        shadowOf(app).grantPermissions(STORAGE);
        openFromList(0);

        tap(0, R.id.iv_download);
        Dialog unlock = ShadowDialog.getLatestDialog();
        // Closing the first pay dialog leaves it hidden; the second tap opens another one.
        unlock.findViewById(R.id.unlock_dialog_close_iv).performClick();
        assertFalse(unlock.isShowing());

        tap(0, R.id.iv_download);
        // In pay mode again_ll leads to the VIP tab: the first main event is the
        // switch-to-VIP-tab-without-ad one, the detail activity finishes and nothing is saved.
        ShadowDialog.getLatestDialog().findViewById(R.id.again_ll).performClick();
        assertEquals(ET_AC_Main_SpecialLogic.TASKID_SWITCH_VIP_TAB_NO_AD, (int) mainEvents.get(0));
        assertTrue(detail.isFinishing());
        assertFalse(saved(0).exists());
    }

    @Test
    public void payModeSingleBuyIsAnsweredOnThisScreen() throws Exception {
        payMode();
        shadowOf(app).grantPermissions(STORAGE);
        openFromList(0);

        tap(0, R.id.iv_download);
        // receive_ll starts the single buy on this screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.receive_ll).performClick();
        // The pay stand-in answers unpaid: the retention dialog opens here, and the VIP tab hears nothing.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.receive_tv) != null);
        Dialog retention = ShadowDialog.getLatestDialog();
        Context owner = retention.getContext();
        // The dialog's context may be wrapped; unwrapping base contexts down to the first Activity
        // shows which activity owns the retention dialog.
        while (!(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        assertTrue(retention.isShowing() && owner == detail);
        // Exactly one pay event reached this test, the cancel one, and no file was written.
        assertEquals(Collections.singletonList(ET_PaySpecailLogic.TASKID_WALLPAPER_WEIXIN_PAY_CANCEL), payEvents);
        assertFalse(saved(0).exists());

        // With the pay answer now paid, retrying from the retention dialog completes the buy and
        // the picture is saved and inserted into the gallery.
        WxPaySdk.answerPaid(true);
        retention.findViewById(R.id.receive_tv).performClick();
        await(FG_Avator_Detail_RecycleTest::savedToast);
        assertTrue(inGallery(saved(0)));
    }
}
