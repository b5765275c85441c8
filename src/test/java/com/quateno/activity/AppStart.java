package com.quateno.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.android.library_common.fragment.utils.CommonConstants;
import com.common.android.library_common.net.ServiceFactory;
import com.common.android.library_common.util_common.SPreferenceManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The program's start (README: {@code mvn -q -Pstart test}), not a test: starts the backend replacement on
 * 127.0.0.1, launches the app from its launcher activity as the system would, on to the main screen, prints
 * the texts the screen shows and saves a screenshot as target/app-start.png. Run by the "start" profile only
 * (its name is outside the test run's patterns).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty(ServiceFactory.BACKEND_URL, backend.url());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void start() throws Exception {
        final Activity activity = AppLauncher.launch().get();
        // The login and the remote config come from the backend; the upgrade check runs a second later.
        AppLauncher.waitFor(() -> loggedIn(activity) && configStored(activity), 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        AppLauncher.waitFor(() -> false, 500);

        System.out.println();
        System.out.println("App started: " + activity.getLocalClassName() + ", backend " + backend.url()
                + ", user " + new SPreferenceManager(activity, "USER_INFO").getString("S_USER_PASSPORTID", ""));
        System.out.println("Screen texts:");
        for (String text : visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text.replace('\n', ' '));
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // A dialog on top (e.g. the day's VIP offer): its texts, and drawn over the dimmed screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View dialogView = dialog.getWindow().getDecorView();
                System.out.println("Dialog texts:");
                for (String text : visibleTexts(dialogView)) {
                    System.out.println("  " + text.replace('\n', ' '));
                }
                canvas.drawColor(0x99000000);
                int left = (bitmap.getWidth() - dialogView.getWidth()) / 2;
                int gravity = dialog.getWindow().getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK;
                int top = gravity == Gravity.BOTTOM ? bitmap.getHeight() - dialogView.getHeight()
                        : gravity == Gravity.TOP ? 0 : (bitmap.getHeight() - dialogView.getHeight()) / 2;
                canvas.save();
                canvas.translate(left, top);
                dialogView.draw(canvas);
                canvas.restore();
            }
        }
        File file = new File("target/app-start.png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    private static boolean loggedIn(Activity activity) {
        return !TextUtils.isEmpty(new SPreferenceManager(activity, "USER_INFO").getString("S_USER_PASSPORTID", ""));
    }

    private static boolean configStored(Activity activity) {
        return !TextUtils.isEmpty(new SPreferenceManager(activity, CommonConstants.SP_AD_CONFIG)
                .getString(CommonConstants.KEY_AD_CONFIG, ""));
    }

    /** The texts of the shown text views under root, in layout order. */
    static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        // Pages of a pager beside the current one are shown but lie off the screen.
        if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())
                && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
