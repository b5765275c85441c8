/*
 * Reports lifecycle and payment events to an HTTP endpoint and settles an integer pay label from
 * the reply. onStart, and each later tick of its hourly timer, compares a stored day-start
 * timestamp with today's. A first run queues an "active" event when no label is stored, a new day
 * queues "login_first", and the same day restores the saved label. sendEvent builds device and app
 * context, signs the request with MD5 over sorted keys, posts it and falls back to a random label.
 * configure must run before onStart or any send, because both stores start null.
 */
package com.qb.report;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.qb.report.base.AppExecutors;
import com.qb.report.base.DebugLog;
import com.qb.report.base.MainThread;
import com.qb.report.base.SlsClientProvider;
import com.qb.report.base.SlsLogs;
import com.qb.report.truetime.TrueTimeClock;

import common.net.http.HttpClient;

import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridEventManager {
    /**
     * Percentage of users that genRandomLabel marks 1 when no server label arrives. 0 always
     * yields 0, and 100 or more always yields 1.
     */
    private int sampleRate = 0;
    /**
     * -1 means undecided. It becomes the server label, a random label, or the value restored from
     * labelStore.
     */
    private int payLabel = -1;
    /**
     * Whichever of onStart or sendEvent settles the label first flips this, so the callback is
     * posted at most once per instance.
     */
    private AtomicBoolean started = new AtomicBoolean(false);
    /**
     * configure switches this to the test endpoint when debug is true.
     */
    private String eventUrl = "https://mix.pangolin-sdk-toutiao.com/api/hybrid/v1/event";

    /**
     * Holds the settled label as a decimal string. An empty value means no label has been saved
     * yet.
     */
    private PrefValue<String> labelStore;
    /**
     * Holds the day-start seconds, as text, of the last day that was reported.
     */
    private PrefValue<String> uploadDayStore;
    private Runnable callback;

    /**
     * scheduleTimer clears every callback and message on this handler, so it must carry nothing
     * but the hourly timer.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    /**
     * Returns true only when no label is stored and the "active" report has been queued; callers
     * then skip the day comparison. A stored label returns false and lets the caller go on to
     * report "login_first".
     */
    private boolean scheduleActiveReport() {
        String oldLabel = labelStore.get();
        if (!TextUtils.isEmpty(oldLabel)) {
            return false;
        }

        AppExecutors.get().execute(() -> reportActive());
        return true;
    }

    private void reportActive() {
        sendEvent("active", null);
    }

    /**
     * The blocking HTTP call in sendEvent runs on AppExecutors, off the caller's thread.
     */
    public void reportPayAsync(int fee) {
        AppExecutors.get().execute(() -> reportPay(fee));
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void configure(boolean debug, PrefValue<String> labelStore, PrefValue<String> uploadDayStore) {
        if (debug) {
            eventUrl = "https://mix.pangolin-sdk-toutiao.com/api/hybrid/v1/event_test";
        }
        this.labelStore = labelStore;
        this.uploadDayStore = uploadDayStore;
    }

    /**
     * Stays -1 until sendEvent or onStart settles a label.
     */
    public int getPayLabel() {
        return payLabel;
    }

    public void reportLoginFirstAsync() {
        AppExecutors.get().execute(() -> reportLoginFirst());
    }

    private void reportLoginFirst() {
        sendEvent("login_first", null);
    }

    private void scheduleTimer() {
        // Dropping any pending tick keeps repeated onStart calls from stacking timers.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first tick runs 10 seconds after onStart, and each tick re-posts itself an
                // hour ahead. Clearing first leaves only one tick pending.
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.postDelayed(this, 60 * 60 * 1000L);

                uploadIfNewDay();
            }
        }, 10 * 1000L);
    }

    /**
     * Applies the same day rules as onStart, but on the same day it neither restores the label nor
     * posts the callback.
     */
    private void uploadIfNewDay() {
        String oldDay = uploadDayStore.get();
        long currentDay = getDayStartSeconds();

        if (TextUtils.isEmpty(oldDay)) {
            if (DebugLog.isEnabled()) {
                DebugLog.info("TTHyBridManager#onStartInit: 未上传新用户数据，上传之...");
            }

            uploadDayStore.set(String.valueOf(currentDay));

            if (scheduleActiveReport()) {
                return;
            }
        }

        // A first run whose label was already stored arrives here with oldDay empty. Empty never
        // equals today's value, so it reports "login_first".
        if (!String.valueOf(currentDay).equals(oldDay)) {
            if (DebugLog.isEnabled()) {
                DebugLog.info("TTHyBridManager#onStartInit: 老用户开始上传数据");
            }

            uploadDayStore.set(String.valueOf(currentDay));

            reportLoginFirstAsync();
        } else {
            if (DebugLog.isEnabled()) {
                DebugLog.info("TTHyBridManager#onStartInit: 数据已上传，忽略");
            }
        }
    }

    /**
     * Runs on the calling thread; only the reports themselves are queued on the executor.
     */
    public void onStart() {
        scheduleTimer();

        String oldDay = uploadDayStore.get();
        long currentDay = getDayStartSeconds();

        if (TextUtils.isEmpty(oldDay)) {
            if (DebugLog.isEnabled()) {
                DebugLog.info("TTHyBridManager#onStartInit: 未上传新用户数据，上传之...");
            }

            // The day is recorded before the report is queued, so a failed "active" send is not
            // retried that day.
            uploadDayStore.set(String.valueOf(currentDay));

            if (scheduleActiveReport()) {
                return;
            }
        }

        if (!String.valueOf(currentDay).equals(oldDay)) {
            if (DebugLog.isEnabled()) {
                DebugLog.info("TTHyBridManager#onStartInit: 老用户开始上传数据");
            }

            uploadDayStore.set(String.valueOf(currentDay));

            reportLoginFirstAsync();
        } else {
            if (DebugLog.isEnabled()) {
                DebugLog.info("TTHyBridManager#onStartInit: 数据已上传，忽略");
            }

            // Restores the label that sendEvent persisted earlier; an empty store falls back to
            // "0".
            String value = labelStore.get();
            if (TextUtils.isEmpty(value)) {
                DebugLog.info("TTHyBridManager#onStartInit: 没有保存，不应该走到这里");
                value = "0";
            }
            // A non-numeric stored value leaves payLabel unchanged, at -1 unless it was already
            // settled.
            try {
                payLabel = Integer.parseInt(value);
            } catch (Exception ignored) {
            }

            // Here the label is only restored, so unlike in sendEvent nothing is written back to
            // labelStore.
            if (!started.getAndSet(true)) {
                if (null != callback) {
                    MainThread.post(callback);
                }
            }
        }
    }

    /**
     * Returns local midnight of the current day in epoch seconds. The milliseconds field is not
     * reset, but integer division by 1000 drops it, so every call within one local day returns the
     * same value.
     */
    private long getDayStartSeconds() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return cal.getTimeInMillis() / 1000L;
    }

    private void reportPay(int fee) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("pay_amount", fee);

        sendEvent("active_pay", properties);
    }

    /**
     * Blocks on NTP and HTTP, so callers run it on the executor. Any exception up to the response
     * handling skips the network result, but the label fallback and one-time callback below still
     * run.
     */
    public void sendEvent(String eventType, Map<String, Object> kv) {
        HttpClient httpClient = new HttpClient();
        HttpClient.HttpRequest httpRequest = new HttpClient.HttpRequestImpl();
        httpRequest.setUrl(eventUrl);

        String identity = Properties.getProperty("ttIdentity", "");
        String roleid = Properties.getProperty("ttRoleid", "");
        String securityKey = Properties.getProperty("ttSecuritykey", "");
        String siteId = Properties.getProperty("ttSiteid", "");

        try {
            DebugLog.info("TTHyBridManager#run: start url {}", httpRequest.getUrl());

            Log log = SlsLogs.newLog(SlsClientProvider.getInstance().getClient(ReportCore.getInstance().getContext()));

            //context 参数
            String did = DeviceConfigure.getImei(ReportCore.getInstance().getContext());
            String oaid = DeviceConfigure.getOaid();
            String androidId = DeviceConfigure.getAndroidID(ReportCore.getInstance().getContext());
            // Each id is uppercased before hashing, and an empty id sends an empty hash.
            String didMd5 = TextUtils.isEmpty(did) ? "" : Md5Util.md5(did.toUpperCase());
            String oaidMd5 = TextUtils.isEmpty(oaid) ? "" : Md5Util.md5(oaid.toUpperCase());
            String androidIdMd5 = TextUtils.isEmpty(androidId) ? "" : Md5Util.md5(androidId.toUpperCase());
            JSONObject context = new JSONObject();
            //device参数
            JSONObject device = new JSONObject();
            device.put("user_id", "")
                    .put("platform", "android")//设备平台
                    .put("imei", did)//did
                    .put("imei_md5", didMd5)//did的MD5
                    .put("oaid", oaid)//oaid
                    .put("oaid_md5", oaidMd5)//oaid的MD5
                    .put("android_id", androidId)//androidId
                    .put("android_id_md5", androidIdMd5);//androidId的MD5
            JSONObject app = new JSONObject();
            // Integer.valueOf throws when ttSiteid is empty or non-numeric. The catch then skips
            // the request, and the random label applies.
            app.put("site_id", Integer.valueOf(siteId)).put("package_name", Properties.getProperty("$packageName", ""));
            context.put("device", device).put("app", app);
            String contexts = context.toString();

            //properties 参数
            JSONObject properties = new JSONObject();
            //用户付费金额
            if (kv != null) {
                properties.put("pay_amount", kv.get("pay_amount"));
            }
            //用户激活渠道
            properties.put("activation_channel", "advertise");

            // A non-positive NTP time falls back to the device clock.
            TrueTimeClock.build()
                    .withNtpHost("ntp.aliyun.com")
                    .initialize();
            Date date = TrueTimeClock.now();
            DebugLog.info("TTHyBridManager#run: noReallyThisIsTheTrueDateAndTime {}", date.getTime());
            long timestamp;
            if (date.getTime() <= 0) {
                timestamp = System.currentTimeMillis();
            } else {
                timestamp = date.getTime();
            }

            String sign;
            JSONObject reqBody;
            Map<String, Object> request = new HashMap<>();
            request.put("event_type", eventType);//String 事件类型
            request.put("identity", identity);//String 用户标识
            request.put("role_id", roleid);//String 角色ID
            request.put("context", contexts);//String ：该参数以json格式存放数据
            // Both context and properties travel as JSON text inside the body, not as nested
            // objects.
            request.put("properties", String.valueOf(properties));
            // The placeholder lets the key exist before signing; signParams skips "sign", so its
            // value never affects the hash.
            request.put("sign", "");
            request.put("sign_type", "MD5");
            // The timestamp is sent in seconds, e.g. 1234567890123 ms becomes 1234567890.
            request.put("timestamp", timestamp / 1000);
            sign = signParams(request, securityKey);
            request.put("sign", sign);

            reqBody = mapToJson(request);
            if (null != reqBody) {
                httpRequest.setBody(reqBody.toString().getBytes());
            }
            httpRequest.setMethod(1);

            HttpClient.HttpResponse httpResponse = httpClient.execute(httpRequest);
            String response = httpResponse.body().string();

            if (DebugLog.isEnabled()) {
                DebugLog.info("TTHyBridManager#run: url {}", httpRequest.getUrl());
                DebugLog.info("TTHyBridManager#run: reqBody\n{}", reqBody);
                DebugLog.info("TTHyBridManager#run: response {}", response);
            }
            // 标签已确定时直接结束
            if (-1 != payLabel) {
                return;
            }
            // A non-200 reply, or a body parseLabel rejects, leaves payLabel at -1, so the random
            // fallback below decides it.
            if (httpResponse.code == 200) {
                payLabel = parseLabel(response);
            }

            log.putContent("action", "tthybrid_request_status");
            log.putContent("code", String.valueOf(httpResponse.code));
            log.putContent("cause", response);
            log.putContent("label", String.valueOf(payLabel));
            log.putContent("value", eventType);
            SlsLogs.send(ReportCore.getInstance().getContext(), log);
        } catch (Exception e) {
            DebugLog.error(e, "TTHyBridManager#onEvent");
        }

        if (-1 == payLabel) {
            payLabel = genRandomLabel(sampleRate);
        }

        // The first event to settle a label persists it and posts the callback. Later events
        // update payLabel only in memory.
        if (!started.getAndSet(true)) {
            labelStore.set(String.valueOf(payLabel));

            if (null != callback) {
                MainThread.post(callback);
            }
        }
    }

    /**
     * nextInt(100) returns 0..99, and values below sampleRate give 1. With sampleRate 30, i = 29
     * gives 1 and i = 30 gives 0, so about 30% of users get 1.
     */
    private int genRandomLabel(int sampleRate) {
        if (0 == sampleRate) {
            return 0;
        }

        Random random = new Random();
        int i = random.nextInt(100);
        int result = i < sampleRate ? 1 : 0;
        if (DebugLog.isEnabled()) {
            DebugLog.info("TTHyBridManager#genRandomLabel: chance {} random {} {}", sampleRate, i, (result == 1 ? "付费" : "非付费"));
        }
        return result;
    }

    /**
     * Returns the label only when the top-level "code" and pred_data's "pred_code" are both 0.
     * Missing fields, a non-object pred_data or malformed JSON all give -1.
     */
    private int parseLabel(String body) {
        int label = -1;// -1是没命中
        try {
            JSONObject jsonObject = new JSONObject(body);
            int code = jsonObject.optInt("code", -1);//0成功
            if (0 == code) {
                JSONObject predData = jsonObject.optJSONObject("pred_data");
                if (null != predData) {
                    int predCode = predData.optInt("pred_code", -1);//0成功
                    if (0 == predCode) {
                        label = predData.optInt("label", -1);
                    }
                }
            }
        } catch (JSONException ignored) {
        }
        return label;
    }

    /**
     * Keys are sorted by TreeMap, "sign" is skipped, and the pairs are joined as key=value with
     * "&". The trailing "&" is dropped, the secret appended and the result MD5-hashed. For {a=1,
     * b=2, sign=x} with secret S, the input is "a=1&b=2S". The sign_type check guarantees one
     * pair, so the delete never runs on an empty builder.
     */
    private String signParams(Map<String, Object> request, String ss) throws NoSuchAlgorithmException {
        if (!"MD5".equals(request.get("sign_type"))) {
            throw new IllegalArgumentException("request must has key value pair (sign_type=MD5)");
        }
        Map<String, Object> map = new TreeMap<>(request);
        StringBuilder sign = new StringBuilder();
        Set<String> keySet = map.keySet();
        Iterator<String> iterator = keySet.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if ("sign".equals(key)) continue;
            Object value = map.get(key);
            sign.append(key).append("=").append(value).append("&");
        }
        sign.delete(sign.length() - 1, sign.length()).append(ss);
        return Md5Util.md5(sign.toString());
    }

    /**
     * 将map转换成JSONObject
     *
     * @param request 参数集合的Map
     * @return JSONObject
     */
    private JSONObject mapToJson(Map<String, Object> request) {
        // A null or empty map, or a JSONException, returns null, and the request is then sent
        // without a body.
        if (null != request && !request.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject();
                Set<String> keySet = request.keySet();
                for (String key : keySet) {
                    jsonObject.put(key, request.get(key));
                }
                return jsonObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
