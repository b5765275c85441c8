/*
 * Opens each dialog built by AppDialogs on a plain AppCompatActivity and checks its texts,
 * visibility and which listener method each button calls. Two listeners record every callback into
 * calls, so the order of button presses shows up in one list. The user bean held by
 * AppStateManager selects the layout: none gives the free group, and payGroup() sets deviceGroup 1
 * for the paying group. tearDown clears it so the groups don't leak between tests.
 */
package com.quateno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.common.android.library_common.application.BaseApplication;
import com.quateno.bean.UserBean;
import com.quateno.ttldx.AppStateManager;
import com.zigan.ttdtbz.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AppDialogsTest {
    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    /**
     * Shared by several dialogs: whatever button a dialog maps to retry or quit shows up here as
     * "retry" or "quit".
     */
    private final AppDialogs.DialogActionListener actions = new AppDialogs.DialogActionListener() {
        @Override
        public void onRetry(Dialog dialog) {
            calls.add("retry");
        }

        @Override
        public void onQuit(Dialog dialog) {
            calls.add("quit");
        }
    };

    private final AppDialogs.UnlockDialogListener unlock = new AppDialogs.UnlockDialogListener() {
        @Override
        public void onAdUnlock(Dialog dialog) {
            calls.add("unlock");
        }

        @Override
        public void onReceiveClick(Dialog dialog) {
            calls.add("receive");
        }

        @Override
        public void onCloseClick(Dialog dialog) {
            calls.add("close");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Static state from VipFragmentTest is reset before the activity is built, so results
        // don't depend on which test class ran first.
        com.quateno.activity.home.VipFragmentTest.resetStatics();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AppStateManager.getInstance().setUserBean(null);
    }

    /**
     * A user bean with deviceGroup 1 switches the dialogs to the paying-group texts used in the
     * pay-group tests.
     */
    private static void payGroup() {
        UserBean user = new UserBean();
        user.deviceGroup = 1;
        AppStateManager.getInstance().setUserBean(user);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Clicks go through performClick, so the dialog's own listeners run just as they would for a
     * tap.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void bottomDialogOffersFreeVipAndHandsReceiveToOnQuit() {
        Dialog dialog = AppDialogs.showMainBottomDialog(activity, "98.00", "198.00", actions);

        assertEquals("免费领取", text(dialog, R.id.main_dialog_receive_tv));
        assertEquals(View.GONE, dialog.findViewById(R.id.main_dialog_price_tv).getVisibility());
        // In the free group, "免费领取" is routed to onQuit. The dialog stays open, and
        // is_show_main_bottom_dialog is saved so the dialog is recorded as shown.
        click(dialog, R.id.main_dialog_receive_tv);
        assertEquals("[quit]", calls.toString());
        assertTrue(dialog.isShowing());
        assertTrue(AppPreferences.getInstance().getBoolean("is_show_main_bottom_dialog", false));
    }

    @Test
    public void bottomDialogShowsThePayGroupThePrice() {
        payGroup();
        Dialog dialog = AppDialogs.showMainBottomDialog(activity, "98.00", "198.00", actions);

        // Only the first price, 98.00, appears in the offer line; 198.00 is not part of this text.
        assertEquals("限时优惠 98.00元", text(dialog, R.id.main_dialog_time_limit_tv));
        assertEquals("立即购买", text(dialog, R.id.main_dialog_receive_tv));
    }

    @Test
    public void networkDialogButtonsCallTheListenerAndBackIsSwallowed() {
        Dialog dialog = AppDialogs.showNetworkAnomalyDialog(activity, false, actions);

        assertEquals("无网络信号", text(dialog, R.id.title_tv));
        click(dialog, R.id.retry_tv);
        click(dialog, R.id.quit_tv);
        // Back is consumed: it neither calls the listener nor closes the dialog.
        dialog.onBackPressed();
        assertEquals("[retry, quit]", calls.toString());
        assertTrue(dialog.isShowing());
        // Passing true hides the quit button.
        assertEquals(View.GONE, AppDialogs.showNetworkAnomalyDialog(activity, true, actions)
                .findViewById(R.id.quit_tv).getVisibility());
    }

    @Test
    public void messageDialogShowsItsMessageUntilDismissed() {
        MaterialDialog dialog = AppDialogs.showMessageDialog(activity, "正在加载");

        assertTrue(dialog.isShowing());
        assertEquals("正在加载", dialog.getContentView().getText().toString());
        // The message dialog also ignores back, so it only goes away when dismissed in code.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void vipAdCountDialogShowsTheShareWatchedAndAsksForAnother() {
        AppDialogs.showVipAdCountDialog(activity, 1, 4, actions);
        // The call's result isn't used here, so the dialog is fetched as the latest one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Progress is watched over goal in percent: 1 of 4 gives 25. The highlighted remainder is
        // 4 − 1 = 3.
        assertEquals(25, ((ProgressBar) dialog.findViewById(R.id.dialog_progress_bar)).getProgress());
        assertEquals("已观看1个视频", text(dialog, R.id.dialog_already_show_tv));
        Spanned residue = (Spanned) ((TextView) dialog.findViewById(R.id.dialog_residue_show_tv)).getText();
        ForegroundColorSpan span = residue.getSpans(0, residue.length(), ForegroundColorSpan.class)[0];
        assertEquals("3个", residue.subSequence(residue.getSpanStart(span), residue.getSpanEnd(span)).toString());
        click(dialog, R.id.again_tv);
        assertEquals("[retry]", calls.toString());
    }

    @Test
    public void vipAdCountDialogAtTheGoalHandsTheButtonToOnQuit() {
        AppDialogs.showVipAdCountDialog(activity, 4, 4, actions);
        Dialog dialog = ShadowDialog.getLatestDialog();

        // At 4 of 4 progress is 100, and the same button now goes to onQuit instead of onRetry.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.dialog_progress_bar)).getProgress());
        click(dialog, R.id.again_tv);
        assertEquals("[quit]", calls.toString());
    }

    @Test
    public void unlockDialogForTheFreeGroupUnlocksAfterFiveSecondsUnlessAButtonWasTapped() {
        Dialog dialog = AppDialogs.showUnlockDialog(activity, "3.00", "98.00", true, unlock);
        // The dialog cannot be dismissed by touching outside it.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        // Idling past five seconds lets the delayed unlock fire with no tap, recording "unlock".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("[unlock]", calls.toString());

        calls.clear();
        // The second dialog passes false and taps receive. After the same six seconds only
        // "receive" is recorded, so no delayed unlock fires.
        dialog = AppDialogs.showUnlockDialog(activity, "3.00", "98.00", false, unlock);
        click(dialog, R.id.receive_ll);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("[receive]", calls.toString());
    }

    @Test
    public void unlockDialogForThePayGroupOffersVipAndTheSingleItem() {
        payGroup();
        Dialog dialog = AppDialogs.showUnlockDialog(activity, "3.00", "98.00", true, unlock);

        // The paying group sees the single-item price, 3.00, as an alternative. again_ll goes to
        // onAdUnlock and the close icon to onCloseClick.
        assertEquals("或3.00元购买单张内容", text(dialog, R.id.free_receive_tv));
        click(dialog, R.id.again_ll);
        click(dialog, R.id.unlock_dialog_close_iv);
        assertEquals("[unlock, close]", calls.toString());
    }

    @Test
    public void downloadSuccessDialogTitlesByModeAndItsButtonCallsTheListener() {
        // With true the title reads as a download success, and change_tv is routed to onRetry.
        Dialog dialog = AppDialogs.showWallpaperDownloadSuccessDialog(activity, 3, true, actions);

        assertEquals("下载成功", text(dialog, R.id.success_title_tv));
        click(dialog, R.id.change_tv);
        assertEquals("[retry]", calls.toString());
    }

    @Test
    public void buyVipSuccessDialogNamesTheProductAndCloses() {
        Dialog dialog = AppDialogs.showBuyVipSuccessDialog(activity, "年卡");

        assertEquals("年卡已到账", text(dialog, R.id.receive_tv));
        // This button closes the dialog itself; the dialog takes no listener.
        click(dialog, R.id.receive_tv);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void payCancelDialogHighlightsTheOfferAndRetries() {
        Dialog dialog = AppDialogs.showBuyVipCancelDialog(activity, actions);

        Spanned title = (Spanned) ((TextView) dialog.findViewById(R.id.title_tv)).getText();
        ForegroundColorSpan span = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
        // Only the offer words carry the colour span, found here by reading the span's range.
        assertEquals("限时特惠", title.subSequence(title.getSpanStart(span), title.getSpanEnd(span)).toString());
        click(dialog, R.id.receive_tv);
        assertEquals("[retry]", calls.toString());
    }

    @Test
    public void giveUpDialogAsksAboutTheDownloadAndRetries() {
        // With true the title asks about giving up the download. receive_tv calls onRetry, while
        // the close icon only dismisses, so "retry" is the only call.
        Dialog dialog = AppDialogs.showCancelUnlockDialog(activity, true, actions);

        assertTrue(text(dialog, R.id.title_tv).startsWith("确认放弃下载吗？"));
        click(dialog, R.id.receive_tv);
        click(dialog, R.id.dialog_close_iv);
        assertEquals("[retry]", calls.toString());
        assertFalse(dialog.isShowing());
    }
}
