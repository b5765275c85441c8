/*
 * Checks the collection and download lists on the user's own page against a real backend started
 * for each test. setUp starts the server, publishes its URL, creates a user and stores that user's
 * token. Each test then fills the user's collected or downloaded ids, opens the page through the
 * fragment container activity and polls until the first page of wallpapers arrives. Expected ids
 * come from the server's own category lists through id(), so the tests never hard-code wallpaper
 * ids.
 */
package com.quateno.activity.wallpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.fragment.utils.Constants;
import com.common.android.library_common.net.ServiceFactory;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.common.android.library_common.util_ui.AC_ContainFGBase;
import com.quateno.activity.my.FG_DownHomePage;
import com.quateno.bean.wallpager.BN_Wallpager;
import com.zigan.ttdtbz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.BackendState;

/**
 * The app is built as BaseApplication so any setup the pages rely on at application start has run
 * before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class MineListPagesTest {
    /**
     * One server per test, started in setUp and stopped in tearDown, so users and their lists
     * never carry over between tests.
     */
    private BackendServer backend;
    private BackendState.User user;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        backend = BackendServer.start(0);
        // The URL is published before any page opens, so every request the pages build during the
        // test goes to this server.
        System.setProperty(ServiceFactory.BACKEND_URL, backend.url());
        user = backend.state().createUser();
        // The token is stored under USER_INFO / S_USER_TOKEN so the pages send requests as the
        // user just created.
        new SPreferenceManager(context, "USER_INFO").put("S_USER_TOKEN", user.token);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Looks up the id of the wallpaper at the given position in one of the server's categories,
     * e.g. id("static", 0) is the first static wallpaper.
     */
    private String id(String category, int index) {
        return backend.state().category(category).get(index).id;
    }

    /** Opens the page and waits for its first page from the server. */
    private FG_WallpagerHomePage open(Class<?> page, int expected) throws Exception {
        // The intent names the fragment class, and the container looks the fragment up by that
        // same name as its tag.
        AC_ContainFGBase activity = Robolectric.buildActivity(AC_ContainFGBase.class,
                AC_ContainFGBase.createIntent(context, page.getName(), "")).setup().get();
        FG_WallpagerHomePage fragment = (FG_WallpagerHomePage) activity.getSupportFragmentManager()
                .findFragmentByTag(page.getName());
        // Polls for up to 300 rounds of 10 ms, about three seconds, idling the main looper each
        // round so server responses posted to it are delivered. It stops early once the expected
        // count has arrived. A timeout raises nothing here; the size and order assertions fail
        // instead.
        for (int i = 0; i < 300 && fragment.wallpapers.size() < expected; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return fragment;
    }

    private static List<String> ids(List<BN_Wallpager> list) {
        List<String> ids = new ArrayList<>();
        for (BN_Wallpager w : list) {
            ids.add(w.getId());
        }
        return ids;
    }

    @Test
    public void collectionsListTheUsersCollectedWallpapersAndOpenTheDetail() throws Exception {
        // Collected in the order static 0, then dynamic 3, so the newest-first rule puts dynamic 3
        // at index 0.
        user.collected.add(id("static", 0));
        user.collected.add(id("dynamic", 3));
        FG_WallpagerHomePage page = open(FG_CollectHomePage.class, 2);
        assertEquals(context.getString(R.string.mine_collect_title), page.getActivity().getTitle().toString());
        // Newest first.
        assertEquals(Arrays.asList(id("dynamic", 3), id("static", 0)), ids(page.wallpapers));

        RecyclerView list = page.getView().findViewById(R.id.irv_home_list);
        // Idling lets the RecyclerView lay out its rows before a view holder is looked up by
        // adapter position.
        shadowOf(Looper.getMainLooper()).idle();
        // The list's two leading rows come before the items.
        list.findViewHolderForAdapterPosition(2 + 1).itemView.performClick();
        // Adapter position 3 minus the two leading rows is item 1, the static wallpaper. That is
        // why the detail screen receives arg_position 1.
        Intent detail = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(FG_Wallpager_Detail_Recycle.class.getName(), detail.getStringExtra(AC_ContainFGBase.FRAGMENT_NAME));
        assertEquals(1, detail.getBundleExtra(AC_ContainFGBase.ARGUMENTS).getInt("arg_position"));
        // Opening the detail also caches the shown list in the "sugarBean" preferences under
        // KEY_CACHED_WALLPAPER_LIST, so the clicked id must appear in that cache.
        assertTrue(new SPreferenceManager(context, "sugarBean").getString(Constants.KEY_CACHED_WALLPAPER_LIST, "")
                .contains(id("static", 0)));
    }

    @Test
    public void downloadsListTheUsersDownloadLog() throws Exception {
        user.downloaded.add(id("dynamic", 0));
        user.downloaded.add(id("static", 5));
        user.downloaded.add(id("static", 1));
        FG_WallpagerHomePage page = open(FG_DownHomePage.class, 3);
        // Downloaded as dynamic 0, static 5, static 1, and listed in exactly the reverse order,
        // newest first.
        assertEquals(Arrays.asList(id("static", 1), id("static", 5), id("dynamic", 0)), ids(page.wallpapers));
    }
}
