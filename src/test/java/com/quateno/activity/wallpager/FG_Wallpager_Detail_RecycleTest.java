/*
 * Exercises the wallpaper detail screen under Robolectric as a user reaches it: open() builds the
 * category list page in a container activity, waits for its first 15 items, taps a thumbnail and
 * builds the detail activity from the intent that tap starts. setUp points the app at a fresh
 * BackendServer, logs a new user in through USER_INFO preferences, installs a free-user UserBean
 * and the CONFIG prices, marks the first-run guides as seen, grants storage permissions and sets
 * the ad and pay answers to their defaults. tearDown destroys both activities, clears the user,
 * stops the server and resets the static tap guards. Results are read from the server's state and
 * logs, the bitmap the Wallpapers shadow captures, started intents, the latest dialog and toasts.
 */
package com.quateno.activity.wallpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.common.android.library_common.fragment.utils.Constants;
import com.common.android.library_common.net.ServiceFactory;
import com.common.android.library_common.util_common.ClickUtil;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.common.android.library_common.util_common.recycleview.footer.LoadMoreFooterView;
import com.common.android.library_common.util_ui.AC_ContainFGBase;
import com.google.gson.Gson;
import com.qb.adsdk.y;
import com.quateno.activity.my.FG_WeixinShare;
import com.quateno.bean.ConfigBean;
import com.quateno.bean.UserBean;
import com.quateno.bean.wallpager.BN_Wallpager;
import com.quateno.ttldx.AppStateManager;
import com.quateno.ttldx.event.OnFuncSetSuccessEvent;
import com.quateno.ttldx.service.LdxWallpaperService;
import com.quateno.utils.AppPreferences;
import com.quateno.utils.ClickUtils;
import com.tencent.mm.WxPaySdk;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.zigan.ttdtbz.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.BackendState;

/**
 * The wallpaper detail screen opened as a list page opens it (the page's list cached, then the
 * container started with createArguments), against the backend replacement and the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FG_Wallpager_Detail_RecycleTest.Wallpapers.class)
public class FG_Wallpager_Detail_RecycleTest {
    /**
     * Single-item price 3, which the purchase offer shows as 3.00; showNumberAdGiveVip 3; and
     * three VIP product prices.
     */
    private static final String CONFIG = "{\"wallPaperProduct\":{\"sellPrice\":3},\"vipConfig\":{\"showNumberAdGiveVip\":3,"
            + "\"products\":[{\"sellPrice\":9.9},{\"sellPrice\":68},{\"sellPrice\":128}]}}";

    private BackendServer backend;
    private Application app;
    private BackendState.User user;
    /**
     * Both controllers are kept so tearDown can take each activity through pause, stop and
     * destroy; either stays null if a test fails before open() builds it.
     */
    private ActivityController<AC_ContainFGBase> listController;
    private ActivityController<AC_ContainFGBase> controller;
    private AC_ContainFGBase activity;
    private FG_Wallpager_Detail_Recycle screen;
    /**
     * The list fragment the tap came from; the collect test checks that its items change along
     * with the detail screen's.
     */
    private FG_WallpagerHomePage listPage;

    /**
     * Keeps the home-screen wallpaper. (Robolectric's own WallpaperManager shadow names a class that
     * the SDK 35 runtime lacks.)
     */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        /**
         * Static so a test can read what the screen set; setUp clears it, so null means no
         * wallpaper was set during this test.
         */
        static Bitmap home;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
            home = BitmapFactory.decodeStream(data);
            return 1;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = BackendServer.start(0);
        System.setProperty(ServiceFactory.BACKEND_URL, backend.url());
        user = backend.state().createUser();
        SPreferenceManager userInfo = new SPreferenceManager(app, "USER_INFO");
        userInfo.put("S_USER_TOKEN", user.token);
        userInfo.put("isLogin", true);
        // An empty UserBean is the free mode; payModeUserIsRefusedUntilPaid swaps in one with
        // deviceGroup 1.
        AppStateManager.getInstance().setUserBean(new UserBean());
        AppStateManager.getInstance().setConfigBean(new Gson().fromJson(CONFIG, ConfigBean.class));
        // The first-run guides are done, so they do not cover the page.
        AppPreferences.getInstance().putBoolean("already_show_detail_guide_key", true);
        new SPreferenceManager(app, "sugarBean").put(Constants.KEY_SWIPE_GUIDE_SHOWN, true);
        // Permissions are granted before the screen opens; deniedPermissionOffersTheSettings
        // revokes them after open().
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Set to false before every test because freeUserGetsNothingWhenTheAdFails sets it to
        // true.
        y.w().setLoadFailure(false);
        Wallpapers.home = null;
        // Every test starts with unpaid pay answers; payModeUserIsRefusedUntilPaid switches to
        // paid partway through.
        WxPaySdk.answerPaid(false);
    }

    @After
    public void tearDown() throws Exception {
        // The pages leave the event bus only when destroyed.
        for (ActivityController<AC_ContainFGBase> c : new ActivityController[]{controller, listController}) {
            if (c != null) {
                c.pause().stop().destroy();
            }
        }
        AppStateManager.getInstance().setUserBean(null);
        backend.stop();
        // The tap guards keep this test's last tap time; the next test's clock starts again from zero.
        for (Class<?> guard : new Class<?>[]{ClickUtil.class, ClickUtils.class}) {
            // Reflection on the private static lastClickTime of both guard classes; a class
            // without the field makes tearDown throw.
            Field lastTap = guard.getDeclaredField("lastClickTime");
            lastTap.setAccessible(true);
            lastTap.setLong(null, -1000L);
        }
    }

    private void setVip(boolean vip) {
        new SPreferenceManager(app, "USER_INFO").put("isVip", vip);
    }

    /**
     * Up to 300 rounds of a 10 ms real sleep plus 20 ms of main-looper time, about 3 s real and 6
     * s of looper time, before the final assert.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Opens the list page of a category and taps its thumbnail at position. */
    private void open(String category, int position) throws Exception {
        // createArguments gets true only for "dynamic"; any other category string opens the
        // non-dynamic list.
        Intent listIntent = AC_ContainFGBase.createIntent(app, FG_WallpagerHomePage.class.getName(), "",
                FG_WallpagerHomePage.createArguments("dynamic".equals(category)));
        listController = Robolectric.buildActivity(AC_ContainFGBase.class, listIntent).setup();
        listPage = (FG_WallpagerHomePage) listController.get().getSupportFragmentManager().getFragments().get(0);
        // open() needs the first page to hold exactly 15 items; anything else makes waitFor fail.
        waitFor(() -> listPage.wallpapers.size() == 15);
        RecyclerView grid = listController.get().findViewById(R.id.irv_home_list);
        // Grid rows sit two positions after the items, e.g. position 13 is adapter position 15;
        // scrolling first makes sure that row has a view holder before it is tapped.
        grid.scrollToPosition(position + 2);
        waitFor(() -> grid.findViewHolderForAdapterPosition(position + 2) != null);
        grid.findViewHolderForAdapterPosition(position + 2).itemView.performClick();

        Intent intent = shadowOf(listController.get()).getNextStartedActivity();
        controller = Robolectric.buildActivity(AC_ContainFGBase.class, intent).setup();
        activity = controller.get();
        // The detail fragment is the first fragment of its container.
        screen = (FG_Wallpager_Detail_Recycle) activity.getSupportFragmentManager().getFragments().get(0);
        // The screen jumps to the tapped row after 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    private IRecyclerView list() {
        return activity.findViewById(R.id.recyclerview);
    }

    private View row(int position) {
        return list().getLayoutManager().findViewByPosition(position);
    }

    private BN_Wallpager item(int position) {
        return screen.wallpapers.get(position);
    }

    private void tap(int position, int id) {
        // idle() runs what the click posted at once; delayed results are polled with waitFor.
        row(position).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Null when there is no dialog or the latest one is closed, so a closed success dialog cannot
     * satisfy a later check; an open dialog without that view also gives null.
     */
    private TextView dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
    }

    @Test
    public void opensAtTheTappedRowAndSwipingPlaysTheNextVideo() throws Exception {
        open("dynamic", 1);
        View first = row(1);
        // Row 1 must be a video row: it has rl_root and a TXCloudVideoView as its first child.
        assertTrue(first.findViewById(R.id.rl_root) instanceof View);
        assertTrue(((android.view.ViewGroup) first).getChildAt(0) instanceof TXCloudVideoView);

        list().smoothScrollToPosition(2);
        // After the smooth scroll, row 2 must exist with a video view before its cover can be
        // checked.
        waitFor(() -> row(2) != null && ((android.view.ViewGroup) row(2)).getChildAt(0) instanceof TXCloudVideoView);
        // The first frame of the new video hides its cover.
        waitFor(() -> row(2).findViewById(R.id.iv_wallpager).getVisibility() == View.GONE);
    }

    @Test
    public void vipSetsAStaticWallpaperThroughWallpaperManager() throws Exception {
        setVip(true);
        open("static", 0);
        tap(0, R.id.tv_set_wallpaper);

        // For a VIP user a static wallpaper reaches the shadowed setStream, the success dialog
        // shows, and exactly one userContent log names the item's id.
        waitFor(() -> Wallpapers.home != null);
        waitFor(() -> dialogText(R.id.success_title_tv) != null);
        assertEquals("设置成功", dialogText(R.id.success_title_tv).getText().toString());
        waitFor(() -> backend.state().logs("userContent").size() == 1);
        assertEquals(item(0).getId(), backend.state().logs("userContent").get(0).get("contentId").getAsString());
    }

    @Test
    public void vipSetsAVideoWallpaperThroughTheLiveWallpaperChooser() throws Exception {
        setVip(true);
        open("dynamic", 0);
        tap(0, R.id.tv_set_wallpaper);

        // A dynamic wallpaper goes through the live wallpaper chooser intent naming
        // LdxWallpaperService, and the video path stored in SP_WALLPAPER must point at a non-empty
        // file.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(app, LdxWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        String path = new SPreferenceManager(app, Constants.SP_WALLPAPER).getString(Constants.KEY_VIDEO_WALLPAPER_PATH, "");
        assertTrue(new java.io.File(path).length() > 0);

        // The running wallpaper reports the screen's task.
        OnFuncSetSuccessEvent event = new OnFuncSetSuccessEvent();
        // Posting the event with the screen's wallpaperTaskId makes the screen show its success
        // dialog.
        event.taskId = screen.wallpaperTaskId;
        EventBus.getDefault().post(event);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("设置成功", dialogText(R.id.success_title_tv).getText().toString());
    }

    @Test
    public void vipDownloadSavesTheFileToTheGallery() throws Exception {
        setVip(true);
        open("static", 1);
        tap(1, R.id.iv_download);

        // For a VIP user the download shows the success dialog, inserts into the external images
        // collection as the first insert, and ends with the saved toast.
        waitFor(() -> dialogText(R.id.success_title_tv) != null);
        assertEquals("下载成功", dialogText(R.id.success_title_tv).getText().toString());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectThenUncollectChangesTheServersList() throws Exception {
        open("static", 0);
        String id = item(0).getId();
        tap(0, R.id.iv_collect);
        // The detail item, the server's collected set and the list page's copy must all change;
        // the success dialog shows after collecting.
        waitFor(() -> item(0).isCollected());
        assertTrue(user.collected.contains(id));
        assertTrue(listPage.wallpapers.get(0).isCollected());
        assertEquals("收藏成功", dialogText(R.id.success_title_tv).getText().toString());
        // The success dialog is dismissed so the second tap is not made with it still showing.
        ShadowDialog.getLatestDialog().dismiss();

        tap(0, R.id.iv_collect);
        waitFor(() -> !item(0).isCollected());
        assertFalse(user.collected.contains(id));
        assertFalse(listPage.wallpapers.get(0).isCollected());
    }

    @Test
    public void freeUserSetsOnlyAfterTheRewardAd() throws Exception {
        open("static", 0);
        tap(0, R.id.tv_set_wallpaper);
        // A free user gets the ad-unlock dialog and nothing is set yet.
        assertEquals("看广告解锁", dialogText(R.id.again_tv).getText().toString());
        assertNull(Wallpapers.home);

        ((View) dialogText(R.id.again_tv).getParent()).performClick();
        waitFor(() -> Wallpapers.home != null);
    }

    @Test
    public void freeUserGetsNothingWhenTheAdFails() throws Exception {
        y.w().setLoadFailure(true);
        open("static", 0);
        tap(0, R.id.tv_set_wallpaper);
        ((View) dialogText(R.id.again_tv).getParent()).performClick();
        // After the ad-failure toast, two more seconds of looper time make sure nothing sets the
        // wallpaper later.
        waitFor(() -> app.getString(R.string.ad_load_failed_text).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(Wallpapers.home);
    }

    @Test
    public void payModeUserIsRefusedUntilPaid() throws Exception {
        UserBean payMode = new UserBean();
        // deviceGroup 1 puts the user into the pay path, where the server is asked whether this
        // wallpaper was bought.
        payMode.deviceGroup = 1;
        AppStateManager.getInstance().setUserBean(payMode);
        open("static", 0);
        tap(0, R.id.tv_set_wallpaper);
        // The server says the wallpaper is not bought: the purchase offer.
        waitFor(() -> dialogText(R.id.free_receive_tv) != null);
        // The offer shows the single-item price from CONFIG, 3, formatted with two decimals.
        assertEquals("或3.00元购买单张内容", dialogText(R.id.free_receive_tv).getText().toString());

        ((View) dialogText(R.id.free_receive_tv).getParent()).performClick();
        // The pay stand-in leaves the order unpaid: the retention dialog, nothing set.
        waitFor(() -> dialogText(R.id.receive_tv) != null);
        // The server recorded one order for this user, still unpaid, and no wallpaper was set.
        assertFalse(backend.state().orders(user.uid).get(0).paid);
        assertNull(Wallpapers.home);

        WxPaySdk.answerPaid(true);
        // With paid answers, retrying from the retention dialog pays the order and sets the
        // wallpaper.
        dialogText(R.id.receive_tv).performClick();
        waitFor(() -> Wallpapers.home != null);
    }

    @Test
    public void deniedPermissionOffersTheSettings() throws Exception {
        setVip(true);
        open("static", 0);
        // Permissions are revoked after open(), so the download tap has to ask for them.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(0, R.id.iv_download);
        // Hands the screen a denied result directly; the screen then starts the settings dialog
        // activity and shows no success dialog.
        screen.onRequestPermissionsResult(1043, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertNotNull(settings);
        assertTrue(settings.getComponent().getClassName().endsWith("AppSettingsDialogHolderActivity"));
        assertNull(dialogText(R.id.success_title_tv));
    }

    @Test
    public void reachingTheLastRowLoadsTheNextPage() throws Exception {
        open("static", 13);
        // Opening at 13 and scrolling to 14, the last of the first 15, triggers load-more; the
        // list reaches 30 and item 15 has id static-16, so the server's ids start at 1.
        list().smoothScrollToPosition(14);
        waitFor(() -> screen.wallpapers.size() == 30);
        assertEquals("static-16", item(15).getId());
    }

    @Test
    public void aFailedLoadMoreCanBeTriedAgainForTheSamePage() throws Exception {
        open("static", 13);
        // Page number and toast count are taken before the failing load.
        int page = screen.currentPage;
        int toasts = ShadowToast.shownToastCount();
        LoadMoreFooterView footer = (LoadMoreFooterView) list().getLoadMoreFooterView();
        // Points the backend URL away from the test server, so the next load-more request fails.
        System.setProperty(ServiceFactory.BACKEND_URL, "http://127.0.0.1:9/");
        list().smoothScrollToPosition(14);
        // The failure shows a toast and the footer can load more again, while currentPage stays
        // the same, so a retry asks for the same page.
        waitFor(() -> ShadowToast.shownToastCount() > toasts && footer.canLoadMore());
        assertEquals(page, screen.currentPage);
    }

    @Test
    public void refreshReplacesTheListWithPageOne() throws Exception {
        open("static", 0);
        BN_Wallpager first = item(0);
        // Enabling and starting refresh reloads page one: item 0 becomes a new object and the list
        // is back to 15 items.
        list().setRefreshEnabled(true);
        list().setRefreshing(true);
        waitFor(() -> item(0) != first);
        assertEquals(15, screen.wallpapers.size());
    }

    @Test
    public void shareSendsTheAppLinkToWeixin() throws Exception {
        open("static", 0);
        tap(0, R.id.iv_share);
        // The share sheet is the child fragment tagged FG_WeixinShare; the first child of its
        // dialog content is tapped.
        FG_WeixinShare share = (FG_WeixinShare) screen.getChildFragmentManager().findFragmentByTag("FG_WeixinShare");
        android.view.ViewGroup sheet = (android.view.ViewGroup) ((android.view.ViewGroup) share.getDialog().findViewById(android.R.id.content)).getChildAt(0);
        sheet.getChildAt(0).performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        // The started intent targets the com.tencent.mm package, and its text ends with the
        // share_url string.
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(app.getString(R.string.share_url)));
    }

    @Test
    public void backShowsTheFullScreenAdThenLeaves() throws Exception {
        open("static", 0);
        activity.findViewById(R.id.iv_back).performClick();
        // Back does not finish the activity at once; it finishes later, after the screen has
        // marked its full-screen ad as shown.
        assertFalse(activity.isFinishing());
        waitFor(() -> activity.isFinishing());
        assertTrue(screen.adShown);
    }
}
