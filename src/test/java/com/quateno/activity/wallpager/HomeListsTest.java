/*
 * Checks the home screen's three top-tab lists against a local BackendServer. setUp starts the
 * server, points ServiceFactory at it, clears the user bean and the tap guard, builds FG_Home in a
 * container activity and idles so its child pages exist. page(tab) finds a tab's list fragment
 * among FG_Home's child fragments by category id, and awaitSize polls until that list reaches a
 * size. Tests cover each category's contents, tab switching by title tap and by event, paged
 * load-more, the intents and cached list a tap produces, collect refresh from an event, the VIP
 * float hint and the main screen's VIP button.
 */
package com.quateno.activity.wallpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.common.android.library_common.fragment.utils.Constants;
import com.common.android.library_common.net.ServiceFactory;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.common.android.library_common.util_ui.AC_ContainFGBase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quateno.activity.AC_Main;
import com.quateno.activity.home.FG_Home;
import com.quateno.bean.ConfigBean;
import com.quateno.bean.VipConfigBean;
import com.quateno.bean.eventtypes.ET_HomeSpecialLogic;
import com.quateno.bean.eventtypes.ET_WallpagerSpecialLogic;
import com.quateno.bean.wallpager.BN_Wallpager;
import com.quateno.ttldx.App;
import com.quateno.ttldx.AppStateManager;
import com.quateno.utils.AppPreferences;
import com.quateno.utils.ClickUtils;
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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.BackendServer;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class HomeListsTest {
    private BackendServer backend;
    private AC_ContainFGBase activity;
    private FG_Home home;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty(ServiceFactory.BACKEND_URL, backend.url());
        AppStateManager.getInstance().setUserBean(null);
        forgetTaps();
        Intent intent = AC_ContainFGBase.createIntent(RuntimeEnvironment.getApplication(), FG_Home.class.getName(), "");
        // setup() creates, starts and resumes the container; idle() then runs what FG_Home posted
        // while starting, before the fragment is looked up by its class-name tag.
        activity = Robolectric.buildActivity(AC_ContainFGBase.class, intent).setup().get();
        idle();
        home = (FG_Home) activity.getSupportFragmentManager().findFragmentByTag(FG_Home.class.getName());
    }

    /** The tap guard is static and reads the wall clock: no tap of another test counts. */
    static void forgetTaps() throws Exception {
        // Writes 0 into ClickUtils' private static lastClickTime by reflection; the method is
        // package-visible and static, so other classes in this package can call it too.
        Field last = ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    @After
    public void tearDown() throws Exception {
        forgetTaps();
        backend.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private FG_WallpagerHomePage page(int tab) {
        // Tab index to category id: 0 dynamic, 1 static, 2 avatar; no child fragment with that id
        // gives an AssertionError naming the id.
        String cateId = new String[]{"dynamic", "static", "avatar"}[tab];
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof FG_WallpagerHomePage && ((FG_WallpagerHomePage) f).getCateId().equals(cateId)) {
                return (FG_WallpagerHomePage) f;
            }
        }
        throw new AssertionError("no page " + cateId);
    }

    private static void awaitSize(FG_WallpagerHomePage page, int size) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep and a looper idle, stopping once the list holds at
        // least size items; the assert then wants exactly size, so overshooting fails too.
        for (int i = 0; i < 500 && page.wallpapers.size() < size; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(size, page.wallpapers.size());
    }

    private static RecyclerView list(Fragment page) {
        return (RecyclerView) page.getView().findViewById(R.id.irv_home_list);
    }

    /** Jumps to the end of the list, then flings onto the load-more footer, as a user would. */
    private static void scrollToEnd(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The first wait lets pending layout finish; scrolling to the last adapter position alone
        // does not move onto the footer, so the 100 px smooth scroll does, and two seconds of
        // looper time let it and the request start.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        list.smoothScrollBy(0, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void eachTopTabListsItsOwnCategoryFromTheServer() throws Exception {
        ViewPager pager = (ViewPager) home.getView().findViewById(R.id.view_pager);
        String[] names = {"动态壁纸", "静态壁纸", "头像"};
        // Every item of each tab must carry that tab's title as category name, and only tab 0
        // holds dynamic items.
        for (int tab = 0; tab < 3; tab++) {
            pager.setCurrentItem(tab, false);
            idle();
            FG_WallpagerHomePage page = page(tab);
            awaitSize(page, 15);
            for (BN_Wallpager w : page.wallpapers) {
                assertEquals(names[tab], w.getCategoryName());
                assertEquals(tab == 0, w.isDynamic());
            }
        }
    }

    @Test
    public void topTabsFollowTitleTapsAndTheChangeTabEvent() {
        ViewPager pager = (ViewPager) home.getView().findViewById(R.id.view_pager);
        MagicIndicator indicator = (MagicIndicator) home.getView().findViewById(R.id.indicator);
        CommonNavigator navigator = (CommonNavigator) indicator.getNavigator();
        ((View) navigator.getPagerTitleView(1)).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());

        // The change-top-tab event with pos 2 moves the pager; the selected title turns color_01
        // and bold, the previous one color_03.
        ET_HomeSpecialLogic event = new ET_HomeSpecialLogic(ET_HomeSpecialLogic.TASKID_CHANGE_TOP_TAB);
        event.pos = 2;
        EventBus.getDefault().post(event);
        idle();
        assertEquals(2, pager.getCurrentItem());
        TextView current = (TextView) navigator.getPagerTitleView(2);
        assertEquals(activity.getColor(R.color.color_01), current.getCurrentTextColor());
        assertEquals(Typeface.BOLD, current.getTypeface().getStyle());
        assertEquals(activity.getColor(R.color.color_03), ((TextView) navigator.getPagerTitleView(1)).getCurrentTextColor());
    }

    @Test
    public void loadMoreAppendsTheNextPagesWithoutRepeatsUntilTheEnd() throws Exception {
        FG_WallpagerHomePage page = page(0);
        // Pages hold 15, 15 and then 6 items: 15, 30, 36. A fourth scroll, a 200 ms sleep and an
        // idle give any extra page a chance to arrive before the checks.
        awaitSize(page, 15);
        RecyclerView list = list(page);
        scrollToEnd(list);
        awaitSize(page, 30);
        scrollToEnd(list);
        awaitSize(page, 36);
        scrollToEnd(list);
        Thread.sleep(200);
        idle();

        Set<String> ids = new HashSet<>();
        for (BN_Wallpager w : page.wallpapers) {
            ids.add(w.getId());
        }
        // 36 distinct ids in 36 items means no item came twice, and loadedPage stays at 3 once the
        // end is reached.
        assertEquals(36, ids.size());
        assertEquals(36, page.wallpapers.size());
        assertEquals(3, page.loadedPage);
    }

    @Test
    public void tapStoresTheListAndOpensTheDetailOnThatItemWithTheNextPage() throws Exception {
        FG_WallpagerHomePage page = page(0);
        awaitSize(page, 15);
        RecyclerView list = list(page);
        // Adapter position 2 + 4 is item 4, past the two leading rows.
        list.findViewHolderForAdapterPosition(2 + 4).itemView.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FG_Wallpager_Detail_Recycle.class.getName(), started.getStringExtra(AC_ContainFGBase.FRAGMENT_NAME));
        Bundle args = started.getBundleExtra(AC_ContainFGBase.ARGUMENTS);
        // The detail opens on item 4, with page 2 as the next page to load and the dynamic
        // category.
        assertEquals(4, args.getInt("arg_position"));
        assertEquals(2, args.getInt("arg_page"));
        assertEquals("dynamic", args.getString("arg_cate_id"));
        // The tapped page's list is cached as JSON in sugarBean; the TypeToken keeps the element
        // type so Gson builds BN_Wallpager objects.
        String json = new SPreferenceManager(activity, "sugarBean").getString(Constants.KEY_CACHED_WALLPAPER_LIST, "");
        List<BN_Wallpager> stored = new Gson().fromJson(json, new TypeToken<List<BN_Wallpager>>() {
        }.getType());
        assertEquals(15, stored.size());
        assertEquals(page.wallpapers.get(4).getId(), stored.get(4).getId());
    }

    @Test
    public void avatarTapOpensTheAvatarDetail() throws Exception {
        ((ViewPager) home.getView().findViewById(R.id.view_pager)).setCurrentItem(2, false);
        idle();
        FG_WallpagerHomePage page = page(2);
        awaitSize(page, 15);
        // Adapter position 2 is the first avatar, so arg_position is 0; the avatar tab opens the
        // avatar detail and passes its category name.
        list(page).findViewHolderForAdapterPosition(2).itemView.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FG_Avator_Detail_Recycle.class.getName(), started.getStringExtra(AC_ContainFGBase.FRAGMENT_NAME));
        Bundle args = started.getBundleExtra(AC_ContainFGBase.ARGUMENTS);
        assertEquals(0, args.getInt("arg_position"));
        assertEquals(2, args.getInt("arg_page"));
        assertEquals("avatar", args.getString("arg_cate_id"));
        assertEquals("头像", args.getString("cateName"));
    }

    @Test
    public void collectRefreshFromTheDetailMarksTheRow() throws Exception {
        FG_WallpagerHomePage page = page(0);
        awaitSize(page, 15);
        String id = page.wallpapers.get(1).getId();
        ET_WallpagerSpecialLogic event = new ET_WallpagerSpecialLogic(ET_WallpagerSpecialLogic.TASKID_WALL_ITEM_COLLECT_REFRESH);
        // The event's wallpaper carries only id and collected; the page marks the matching item,
        // item 1 at adapter position 3, and leaves item 0 unchanged.
        event.mWallpager = new Gson().fromJson("{\"id\":\"" + id + "\",\"collected\":true}", BN_Wallpager.class);
        EventBus.getDefault().post(event);
        idle();

        assertTrue(page.wallpapers.get(1).isCollected());
        View mark = list(page).findViewHolderForAdapterPosition(2 + 1).itemView.findViewById(R.id.iv_home_collected);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertFalse(page.wallpapers.get(0).isCollected());
    }

    @Test
    public void floatHintShowsTheStoredCountAndHidesAtTheTarget() {
        ConfigBean config = new ConfigBean();
        config.vipConfig = new VipConfigBean();
        // Target 5 with 3 stored gives the shown count 3/5.
        config.vipConfig.showNumberAdGiveVip = 5;
        AppStateManager.getInstance().setConfigBean(config);
        AppPreferences.getInstance().putInt("show_vip_ad_count_key", 3);
        home.showFloatHint("18");

        View hint = home.getView().findViewById(R.id.fl_vip);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("已完成 3/5", ((TextView) home.getView().findViewById(R.id.fl_ad_show_count_tv)).getText().toString());

        // Storing the target count and posting the update event hides the hint.
        AppPreferences.getInstance().putInt("show_vip_ad_count_key", 5);
        ET_HomeSpecialLogic event = new ET_HomeSpecialLogic(ET_HomeSpecialLogic.TASKID_UPDATE_FLOAT_AD_COUNT);
        EventBus.getDefault().post(event);
        idle();
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void topVipButtonShowsTheVipTabOfTheMainScreen() {
        // The main screen starts on page 0 of main_vp; top_vip_tv switches it to page 1.
        AC_Main main = Robolectric.buildActivity(AC_Main.class).setup().get();
        idle();
        ViewPager mainPager = (ViewPager) main.findViewById(R.id.main_vp);
        assertEquals(0, mainPager.getCurrentItem());

        main.findViewById(R.id.top_vip_tv).performClick();
        idle();
        assertEquals(1, mainPager.getCurrentItem());
    }
}
