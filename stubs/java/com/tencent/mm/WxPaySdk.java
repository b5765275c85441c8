// Stand-in for the WeChat pay SDK: billing is not rebuilt. A pay request is checked for the fields the SDK
// needs and answered on the main looper, as the WeChat app would answer on return: the user left without
// paying (ERR_USER_CANCEL). Only a test's own call to answerPaid makes the following requests answer paid.
package com.tencent.mm;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;

public final class WxPaySdk {
    public static final int ERR_OK = 0;
    public static final int ERR_COMM = -1;
    public static final int ERR_USER_CANCEL = -2;
    private static final String[] REQUIRED = {"appid", "partnerid", "prepayid", "package", "noncestr", "timestamp"};

    private static boolean answerPaid;

    public interface PayResultHandler {
        void onPayResult(int errCode);
    }

    private WxPaySdk() {
    }

    /** For tests only: whether the next requests are answered paid. */
    public static void answerPaid(boolean paid) {
        answerPaid = paid;
    }

    /** Starts a payment; a request missing a field is answered ERR_COMM. */
    public static void sendPayReq(Map<String, String> req, final PayResultHandler handler) {
        int code = answerPaid ? ERR_OK : ERR_USER_CANCEL;
        for (String key : REQUIRED) {
            if (TextUtils.isEmpty(req.get(key))) {
                code = ERR_COMM;
            }
        }
        final int errCode = code;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onPayResult(errCode);
            }
        });
    }
}
