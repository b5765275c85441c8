/*
 * Runs WeixinPay end to end and records which EventBus event it posts for each payment. The
 * FROM_PAGE value in the PAY_FILE preferences picks the ordering page ("vip" or "wallpaper").
 * WxPaySdk.answerPaid decides whether the SDK reports the payment as made. Events collect in call
 * order, so results.get(0) always belongs to the first payFrom call.
 */
package com.quateno.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.quateno.bean.eventtypes.ET_PaySpecailLogic;
import com.tencent.mm.WxPaySdk;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WeixinPayTest {
    /**
     * A fixed prepay order in the field layout of the WeChat app-pay request, parsed by
     * WeixinPay.pay.
     */
    private static final String BODY = "{\"appid\":\"wx-app\",\"partnerid\":\"m\",\"prepayid\":\"p-1\","
            + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1\"}";
    private final List<Integer> results = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registration is undone in tearDown. Without that, the default bus would keep this test
        // instance, and a later test's payments would also land in the stale result list.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // The paid answer is global to WxPaySdk. Resetting it to unpaid keeps the cancel test
        // right even when it runs after the paid test.
        WxPaySdk.answerPaid(false);
    }

    @Subscribe
    public void onPay(ET_PaySpecailLogic event) {
        results.add(event.taskId);
    }

    private void payFrom(String page) {
        // The cast selects the Object overload of put; the ordering page must be stored before pay
        // is called.
        new SPreferenceManager(activity, "PAY_FILE").put("FROM_PAGE", (Object) page);
        new WeixinPay(activity, PayType.WEIXIN).pay(BODY, "年卡#_#98.0", "V1");
        // Idling after each payment delivers its posted result before the next payment starts,
        // which fixes the order of results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void payAnswersUnpaidWithTheCancelOfTheOrderingPage() {
        payFrom("vip");
        payFrom("wallpaper");

        // An unpaid "vip" order gives the plain WeChat cancel id, and an unpaid "wallpaper" order
        // gives the wallpaper-specific one.
        assertEquals(ET_PaySpecailLogic.TASKID_WEIXIN_PAY_CANCEL, (int) results.get(0));
        assertEquals(ET_PaySpecailLogic.TASKID_WALLPAPER_WEIXIN_PAY_CANCEL, (int) results.get(1));
    }

    @Test
    public void paidAnswerPostsTheSuccessOfTheOrderingPage() {
        WxPaySdk.answerPaid(true);
        payFrom("wallpaper");
        payFrom("vip");

        assertEquals(ET_PaySpecailLogic.TASKID_WEIXIN_PAY_WALLPAPER, (int) results.get(0));
        // When paid, "wallpaper" maps to TASKID_WEIXIN_PAY_WALLPAPER and "vip" to
        // TASKID_WEIXIN_PAY.
        assertEquals(ET_PaySpecailLogic.TASKID_WEIXIN_PAY, (int) results.get(1));
    }
}
