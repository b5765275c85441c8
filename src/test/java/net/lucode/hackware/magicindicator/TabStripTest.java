/*
 * Checks that a MagicIndicator tab strip bound to a ViewPager colors the current page's title and
 * that tapping a title moves the pager. The test builds a three-page adapter of blank views and a
 * CommonNavigator with three title views that switch the pager on click. ViewPagerHelper.bind
 * links the strip to the pager, and both go into an activity's layout so they are attached before
 * any check. The main looper is idled after setup and after the tap, since that change is a smooth
 * scroll.
 */
package net.lucode.hackware.magicindicator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabStripTest {

    @Test
    public void stripFollowsPagerAndTitleTapSwitchesPage() {
        // setup() takes the activity through create, start and resume, so the content view set
        // below is attached to a resumed window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page is its own key object, so instantiateItem's result is matched by
                // identity.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        MagicIndicator indicator = new MagicIndicator(activity);
        final CommonNavigator navigator = new CommonNavigator(activity);
        // Titles as FG_Home makes them: a tap moves the pager.
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // This count matches the pager's 3 pages, so every page has a title at the same
                // index.
                return 3;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView title = new ColorTransitionPagerTitleView(context);
                title.setNormalColor(Color.GRAY);
                title.setSelectedColor(Color.RED);
                title.setText("tab" + index);
                // The smooth scroll posts its work to the main looper, which is why the test idles
                // the looper after the tap.
                title.setOnClickListener(v -> pager.setCurrentItem(index, true));
                return title;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                return new LinePagerIndicator(context);
            }
        });
        indicator.setNavigator(navigator);
        // bind forwards the pager's page changes to the indicator; without it the title colors
        // would not follow the pager.
        ViewPagerHelper.bind(indicator, pager);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // -1 is MATCH_PARENT: the strip fills the width at 100 px high, and the pager sits below
        // it at 500 px.
        root.addView(indicator, new LinearLayout.LayoutParams(-1, 100));
        root.addView(pager, new LinearLayout.LayoutParams(-1, 500));
        activity.setContentView(root);
        // Runs the pending layout and posted work before any page is switched.
        shadowOf(Looper.getMainLooper()).idle();

        // The colors are checked without idling, so a jump without smooth scrolling must update
        // the titles at once.
        pager.setCurrentItem(2, false);
        assertEquals(Color.RED, color(navigator, 2));
        assertEquals(Color.GRAY, color(navigator, 0));

        ((View) navigator.getPagerTitleView(1)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.RED, color(navigator, 1));
        // Page 2's title must fall back to the normal gray once page 1 is selected.
        assertEquals(Color.GRAY, color(navigator, 2));
    }

    private static int color(CommonNavigator navigator, int index) {
        // The cast holds because getTitleView returns a ColorTransitionPagerTitleView for every
        // index; its current text color is the color it shows.
        return ((ColorTransitionPagerTitleView) navigator.getPagerTitleView(index)).getCurrentTextColor();
    }
}
