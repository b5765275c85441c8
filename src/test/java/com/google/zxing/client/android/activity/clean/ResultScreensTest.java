/*
 * Drives the cleaner's result screen and the boost and clean screens under Robolectric. It checks
 * the texts, colour span and fragment each result code produces, and the intent each screen
 * starts. openResult builds a ResultActivity from ResultActivity.createIntent with a code (112,
 * 113, 121 or 122 here). recommended() first seeds a sticky battery broadcast and shadow memory
 * info, so the result screen's function list is built against those values. Packages are installed
 * through BatteryFlowTest.install, and junk files are written to the application's own cache
 * directory.
 */
package com.google.zxing.client.android.activity.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.common.android.library_common.util_common.SPreferenceManager;
import com.google.zxing.client.android.activity.clean.battery.BatteryScanActivity;
import com.google.zxing.client.android.activity.clean.boost.PhoneBoostActivity;
import com.google.zxing.client.android.activity.clean.clean.PhoneCleanActivity;
import com.google.zxing.client.android.activity.clean.result.ResultActivity;
import com.google.zxing.client.android.activity.clean.result.ResultFragment;
import com.library_zxing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

    /**
     * setup() runs the full create, start and resume cycle, so views and fragments exist before
     * the caller reads them. The boolean passed to createIntent is false in every use here.
     */
    private static ResultActivity openResult(int act) {
        return Robolectric.buildActivity(ResultActivity.class,
                ResultActivity.createIntent(RuntimeEnvironment.getApplication(), act, false)).setup().get();
    }

    /**
     * The id must resolve to a TextView in this activity: a missing view throws
     * NullPointerException and any other view type throws ClassCastException.
     */
    private static String text(ResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsEachActsTextsWithHighlightAndClosesOnBack() {
        // Stored before the screen opens, since code 112's description is expected to end with
        // this stored value.
        new SPreferenceManager(RuntimeEnvironment.getApplication()).put("save_battery_more_time", "45分钟");
        ResultActivity battery = openResult(112);
        assertEquals("超强省电", text(battery, R.id.title_view));
        assertEquals("延长待机时长45分钟", text(battery, R.id.desc_view));
        assertEquals("电池已达到最佳状态", text(battery, R.id.tip_view));
        Spanned desc = (Spanned) ((TextView) battery.findViewById(R.id.desc_view)).getText();
        // Only the first colour span is read. It must start at offset 6, the length of the
        // six-character prefix "延长待机时长", so the highlight covers just "45分钟".
        ForegroundColorSpan span = desc.getSpans(0, desc.length(), ForegroundColorSpan.class)[0];
        assertEquals(6, desc.getSpanStart(span));
        // Compared as the raw ARGB int the span holds.
        assertEquals(0xFFFFE853, span.getForegroundColor());
        assertTrue(battery.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof ResultFragment);

        ResultActivity cooling = openResult(113);
        assertEquals("瞬间降温", text(cooling, R.id.title_view));
        assertEquals("成功降温3℃", text(cooling, R.id.desc_view));
        assertEquals("40S后达到最佳降温效果", text(cooling, R.id.tip_view));
        // the delayed message alone does not close the screen; back does
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(cooling.isFinishing());
        // The back key must be reported as consumed. The idle that follows lets any work posted
        // while handling it run before finishing is checked.
        assertTrue(cooling.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cooling.isFinishing());
    }

    @Test
    public void recreatedScreenKeepsOneResultFragment() {
        // recreate() tears the activity down and rebuilds it from saved state. Counting
        // ResultFragment instances catches a screen that adds a second fragment on top of the
        // restored one.
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class,
                ResultActivity.createIntent(RuntimeEnvironment.getApplication(), 112, false)).setup().recreate().get();
        int fragments = 0;
        for (Object fragment : result.getSupportFragmentManager().getFragments()) {
            fragments += fragment instanceof ResultFragment ? 1 : 0;
        }
        assertEquals(1, fragments);
    }

    /**
     * The clean_action button must start ResultActivity with the code in the "result_act" extra
     * and finish the calling screen. The extra is read with default 0, so a missing extra only
     * passes when act is 0.
     */
    private static void assertOpensResult(android.app.Activity screen, int act) {
        screen.findViewById(R.id.clean_action).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(act, next.getIntExtra("result_act", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void boostListsRunningAppsAndOpensResult() {
        // Gives the boost screen installed packages to find. The regex accepts any count from 1 to
        // 9, not exactly four.
        for (int i = 0; i < 4; i++) {
            BatteryFlowTest.install("org.example.app" + i, 0);
        }
        PhoneBoostActivity boost = Robolectric.buildActivity(PhoneBoostActivity.class).setup().get();
        String summary = ((TextView) boost.findViewById(R.id.clean_summary)).getText().toString();
        assertTrue(summary, summary.matches("发现[1-9]个运行中的应用，可释放.*"));
        assertOpensResult(boost, 121);
    }

    @Test
    public void cleanDeletesOwnCacheAndOpensResult() throws IOException {
        BatteryFlowTest.install("org.example.a", 0);
        BatteryFlowTest.install("org.example.b", 0);
        // A 2048-byte file in the app's own cache. The summary must report a size beginning with 2
        // and ending in kB, and the file must be gone after the click.
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.tmp");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[2048]);
        }
        PhoneCleanActivity clean = Robolectric.buildActivity(PhoneCleanActivity.class).setup().get();
        String summary = ((TextView) clean.findViewById(R.id.clean_summary)).getText().toString();
        assertTrue(summary, summary.matches("[1-9]个应用有缓存，可清理2.*kB"));
        assertOpensResult(clean, 122);
        assertFalse(junk.exists());
    }

    /**
     * plugged goes into EXTRA_PLUGGED of a sticky ACTION_BATTERY_CHANGED broadcast. Memory info
     * reports a total of 100 with availMem free, so the result screen's checks see exactly these
     * values.
     */
    private static RecyclerView recommended(int plugged, long availMem, int act) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 100;
        memory.availMem = availMem;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        return openResult(act).findViewById(R.id.recycler_view_func);
    }

    @Test
    @Config(qualifiers = "h800dp") // room for all three rows under the result header
    public void listsTheFunctionsWhoseChecksHoldAndTapOpensThem() throws IOException {
        // A one-byte junk file so the clean function's check holds.
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.tmp");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(1);
        }
        // Unplugged (0) with 20 of 100 memory free, opened with code 122.
        RecyclerView list = recommended(0, 20, 122);
        ResultActivity result = (ResultActivity) list.getContext();
        Set<String> rows = new HashSet<>();
        // Each row is clicked and its started activity is taken with getNextStartedActivity. That
        // call consumes the intent, so the next row's click is read on its own.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            row.performClick();
            rows.add(((TextView) row.findViewById(R.id.tv_fun_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_fun_desc)).getText() + " "
                    + shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        }
        // Compared as sets, so the order of rows does not matter.
        assertEquals(new HashSet<>(Arrays.asList("超强省电 3个应用耗电 " + BatteryScanActivity.class.getName(),
                "一键加速 内存占用70% " + PhoneBoostActivity.class.getName(),
                "一键清理 已发现垃圾 " + PhoneCleanActivity.class.getName())), rows);
        assertTrue(result.isFinishing());

        // With the junk deleted, AC power plugged in and 80 of 100 memory free, no check holds and
        // the list is empty.
        junk.delete();
        assertEquals(0, recommended(BatteryManager.BATTERY_PLUGGED_AC, 80, 121).getChildCount());
    }
}
