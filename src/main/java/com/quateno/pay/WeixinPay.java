/*
 * pay flattens the server's JSON pay body into a string map and hands it to WxPaySdk. The SDK's
 * callback reaches onResult, which turns the error code into a payment report plus an EventBus
 * event. Which task id is posted depends on FROM_PAGE in the PAY_FILE preferences, which is read
 * when the result arrives, not when the payment starts.
 */
package com.quateno.pay;

import android.app.Activity;

import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.common.android.library_common.util_common.ToastUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quateno.bean.eventtypes.ET_PaySpecailLogic;
import com.quateno.utils.EventReporter;
import com.tencent.mm.WxPaySdk;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts a payment for an order the server created and posts its result as ET_PaySpecailLogic: the VIP or
 * the wallpaper task id, picked by the page that ordered ("PAY_FILE"/"FROM_PAGE").
 */
public class WeixinPay {
    /** The only way to pay there is; kept for the callers that name it. */
    private final PayType payType;

    /**
     * The activity is not kept; only the pay type is stored.
     */
    public WeixinPay(Activity activity, PayType payType) {
        this.payType = payType;
    }

    /**
     * payBodyJson: the server's pay parameters; itemDesc: "name#_#price" (reported on success).
     */
    public void pay(String payBodyJson, final String itemDesc, final String orderNo) {
        Map<String, String> req = new HashMap<>();
        try {
            // A parse failure, a body that is not an object, or a value getAsString cannot turn
            // into a string throws here. Any of these lands in the catch, which shows a toast and
            // sends no request.
            JsonObject body = JsonParser.parseString(payBodyJson).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                // JSON nulls are left out of the request, since getAsString would throw on them.
                if (!entry.getValue().isJsonNull()) {
                    req.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        } catch (RuntimeException e) {
            ToastUtil.show(BaseApplication.getContext(), "支付参数错误");
            return;
        }
        WxPaySdk.sendPayReq(req, new WxPaySdk.PayResultHandler() {
            @Override
            public void onPayResult(int errCode) {
                onResult(errCode, itemDesc, orderNo);
            }
        });
    }

    private void onResult(int errCode, String itemDesc, String orderNo) {
        boolean wallpaper = "wallpaper".equals(new SPreferenceManager(BaseApplication.getContext(), "PAY_FILE")
                .getString("FROM_PAGE", ""));
        if (errCode == WxPaySdk.ERR_OK) {
            // For example, "VIP#_#30" gives ["VIP", "30"]. Without the separator the whole string
            // is the name and the price is reported as empty.
            String[] item = itemDesc.split("#_#");
            String uid = new SPreferenceManager(BaseApplication.getContext(), "USER_INFO").getString("S_USER_PASSPORTID", "");
            EventReporter.reportPayment(uid, orderNo, item[0], item.length > 1 ? item[1] : "");
            EventBus.getDefault().post(new ET_PaySpecailLogic(wallpaper
                    ? ET_PaySpecailLogic.TASKID_WEIXIN_PAY_WALLPAPER : ET_PaySpecailLogic.TASKID_WEIXIN_PAY));
        } else {
            // A user cancel shows no toast but still posts the same cancel event as a failure.
            if (errCode != WxPaySdk.ERR_USER_CANCEL) {
                ToastUtil.show(BaseApplication.getContext(), "支付失败");
            }
            EventBus.getDefault().post(new ET_PaySpecailLogic(wallpaper
                    ? ET_PaySpecailLogic.TASKID_WALLPAPER_WEIXIN_PAY_CANCEL : ET_PaySpecailLogic.TASKID_WEIXIN_PAY_CANCEL));
        }
    }
}
