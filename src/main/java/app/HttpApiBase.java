/*
 * Wraps each endpoint of ApiService in a static method that hands its Retrofit call to request(),
 * the one place where calls run. request() ties the call to the caller's lifecycle tag and
 * executes it synchronously on a shared thread pool. It turns the HTTP status and the HttpResult
 * envelope into either unwrapped data or an error text, then posts the outcome to the main looper.
 * There, a call whose tag has completed is dropped. Otherwise an ET_TokenLogic event goes to the
 * EventBus for token and network errors, and then the ResponseCallback gets deliverSuccess or
 * deliverFailure.
 */
package app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.common.android.library_common.callback.ResponseCallback;
import com.common.android.library_common.http.bean.BN_BaseObj;
import com.common.android.library_common.http.bean.BN_Exception;
import com.common.android.library_common.http.bean.ET_TokenLogic;
import com.common.android.library_common.http.bean.HttpResult;
import com.common.android.library_common.net.ResponseData;
import com.common.android.library_common.net.ServiceFactory;
import com.quateno.bean.ConfigBean;
import com.quateno.bean.PayRespBean;
import com.quateno.bean.UserBean;
import com.quateno.bean.my.BN_Person;
import com.quateno.bean.my.hm.HM_Feedback;
import com.quateno.bean.pay.hm.HM_WxInfo;
import com.quateno.bean.my.hm.HM_ReportLog;
import com.quateno.bean.my.hm.HM_UserLog;
import com.quateno.bean.wallpager.BN_Wallpager;
import com.quateno.bean.wallpager.BN_WallpagerBody;
import com.quateno.bean.wallpager.hm.HM_SaveEvent;
import com.quateno.bean.wallpager.hm.HM_Wallpager_Id;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.api.ApiService;
import retrofit2.Call;
import retrofit2.Response;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Actions;
import rx.subjects.PublishSubject;

/**
 * The app's server calls. Each static method takes (context, arguments, callback, priority, tag), runs the
 * endpoint of {@link ApiService} off the main thread and answers on the main thread through the callback.
 * The priority flag has no effect (every caller passes false). A call whose tag (null = none) has ended is
 * cancelled and calls nothing back.
 */
public class HttpApiBase {
    /** The API host, the one ApiRequests names. */
    static final String API_BASE_URL = "https://api.example/";

    /**
     * Envelope code, not HTTP status, that request() treats as success; any other envelope code in
     * a 2xx response becomes a failure that carries the server's message.
     */
    public static final int CODE_SUCCESS = 200;
    /** The token is unknown to the server: AC_Main logs the device in again. */
    public static final int CODE_TOKEN_INVALID = 401;
    /** The call needs a token and had none: AC_Main restarts with the login. */
    public static final int CODE_TOKEN_LESS = 402;

    /**
     * Shared by every request(): a cached pool reuses idle threads and starts a new one when all
     * are busy, so concurrent calls do not queue behind each other; threads are daemon and carry a
     * fixed name.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpApiBase");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Gets the Retrofit service for API_BASE_URL from ServiceFactory; each endpoint method calls
     * it once per request.
     */
    protected static ApiService api() {
        return ServiceFactory.create(ApiService.class, API_BASE_URL);
    }

    /**
     * Runs call off the main thread. On the main thread: onSuccess(data) when the envelope's code is
     * CODE_SUCCESS, else onFailure with a readable description; a token error or an unreachable server also
     * posts ET_TokenLogic.
     */
    public static <T> void request(Context ctx, final Call<HttpResult<T>> call, final ResponseCallback<T> callback,
                                   boolean priority, final PublishSubject<ResponseData> tag) {
        // Completing the tag runs the third action and cancels the Retrofit call, so a call still
        // in flight ends with an IOException. A PublishSubject that has already completed sends
        // onCompleted to a new subscriber at once, so a call made with an ended tag is cancelled
        // before it runs. A null tag gets no subscription.
        final Subscription cancel = tag == null ? null : tag.subscribe(Actions.empty(), Actions.empty(), new Action0() {
            @Override
            public void call() {
                call.cancel();
            }
        });
        // call.execute() blocks, so it runs on EXECUTOR; the three locals collect the outcome:
        // data on success, error as the failure text, and event as the ET_TokenLogic task id,
        // where 0 means none.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                T data = null;
                String error = null;
                int event = 0;
                try {
                    Response<HttpResult<T>> response = call.execute();
                    HttpResult<T> result = response.body();
                    // HTTP status is checked before the envelope: a non-2xx response (say 500)
                    // fails with that status code in its text and posts no event, whatever the
                    // body held.
                    if (!response.isSuccessful()) {
                        error = "服务器错误(" + response.code() + ")";
                    } else if (result == null) {
                        error = "服务器没有返回数据";
                    } else if (result.getCode() == CODE_SUCCESS) {
                        data = result.getData();
                    } else {
                        // The server's message is preferred; without one, the text carries the
                        // envelope code. For example, envelope code 401 with no message gives the
                        // fallback text with 401 and queues TASKID_TOKEN_INVALIDE, while code 500
                        // in the envelope gives only the failure.
                        error = result.getMessage() != null ? result.getMessage() : "请求失败(" + result.getCode() + ")";
                        if (result.getCode() == CODE_TOKEN_INVALID) {
                            event = ET_TokenLogic.TASKID_TOKEN_INVALIDE;
                        } else if (result.getCode() == CODE_TOKEN_LESS) {
                            event = ET_TokenLogic.TASKID_TOKEN_LESS;
                        }
                    }
                } catch (IOException e) {
                    // Covers unreachable hosts, timeouts and calls cancelled through the tag; for
                    // a cancelled call the network event queued here is dropped later, because its
                    // tag has completed.
                    error = "网络连接失败，请检查网络";
                    event = ET_TokenLogic.TASKID_NETWORK_INVALIDE;
                } catch (RuntimeException e) {
                    // Runtime exceptions from executing the call or reading the envelope end as a
                    // parse-failure text with no event, so they do not escape the pool thread.
                    error = "数据解析失败";
                }
                // Final copies so the main-thread Runnable can capture the outcome.
                final T result = data;
                final String errorDesc = error;
                final int taskId = event;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Unsubscribing first means a later completion of the tag no longer
                        // cancels this finished call. If the tag completed while the call ran,
                        // neither the event nor the callback is delivered, so nothing reaches a
                        // destroyed page.
                        if (tag != null) {
                            cancel.unsubscribe();
                            if (tag.hasCompleted()) {
                                return;
                            }
                        }
                        // The token or network event is posted before the callback runs, so
                        // EventBus subscribers see it before the caller's onFailure.
                        if (taskId != 0) {
                            EventBus.getDefault().post(new ET_TokenLogic(taskId, errorDesc));
                        }
                        // A null errorDesc is the success case; only the CODE_SUCCESS branch
                        // leaves it null.
                        if (errorDesc == null) {
                            callback.deliverSuccess(result);
                        } else {
                            callback.deliverFailure(new BN_Exception(errorDesc));
                        }
                    }
                });
            }
        });
    }

    /** Device login: a new user (register true), or the caller's own when its token is still valid. */
    public static void login(Context ctx, ResponseCallback<BN_Person> callback, boolean priority, PublishSubject<ResponseData> tag) {
        // Shares api().login() with refreshToken, so both deliver the same kind of BN_Person
        // result.
        request(ctx, api().login(), callback, priority, tag);
    }

    /** WeChat login with the auth code that sign-in gave: the caller's user (or a new one), its uid and token. */
    public static void loginByWx(Context ctx, HM_WxInfo wxInfo, ResponseCallback<BN_Person> callback, boolean priority,
                                 PublishSubject<ResponseData> tag) {
        request(ctx, api().loginByWx(wxInfo), callback, priority, tag);
    }

    /** Logs the device in again after its token was dropped (the same endpoint as login). */
    public static void refreshToken(Context ctx, ResponseCallback<BN_Person> callback, boolean priority, PublishSubject<ResponseData> tag) {
        request(ctx, api().login(), callback, priority, tag);
    }

    /**
     * Unwrapped to BN_Person, like the login calls.
     */
    public static void logout(Context ctx, ResponseCallback<BN_Person> callback, boolean priority, PublishSubject<ResponseData> tag) {
        request(ctx, api().logout(), callback, priority, tag);
    }

    /** The user's collected wallpapers, newest first, one page (from 1). */
    public static void listCollectWallpapers(Context ctx, int page, int size, ResponseCallback<BN_WallpagerBody> callback,
                                             boolean priority, PublishSubject<ResponseData> tag) {
        // page and size are passed on unchanged, with no check on their range.
        request(ctx, api().listCollectWallPapers(page, size), callback, priority, tag);
    }

    /** The user's downloaded wallpapers (all categories), newest first, one page (from 1). */
    public static void listDownloadLog(Context ctx, int page, int size, ResponseCallback<BN_WallpagerBody> callback,
                                       boolean priority, PublishSubject<ResponseData> tag) {
        // page and size are passed on unchanged; the first argument is fixed.
        request(ctx, api().listWallpagerDownloadLog("", page, size), callback, priority, tag);
    }

    /** The wallpapers the user has bought. */
    public static void listOrderWallpapers(Context ctx, ResponseCallback<List<BN_Wallpager>> callback, boolean priority,
                                           PublishSubject<ResponseData> tag) {
        // Unpaged: the whole list arrives as one List in the envelope data.
        request(ctx, api().listOrderWallpagers(), callback, priority, tag);
    }

    public static void submitFeedback(Context ctx, HM_Feedback feedback, ResponseCallback<BN_BaseObj> callback,
                                      boolean priority, PublishSubject<ResponseData> tag) {
        // The HM_Feedback body goes to the submitSuggestion endpoint; success only means the
        // envelope code was CODE_SUCCESS.
        request(ctx, api().submitSuggestion(feedback), callback, priority, tag);
    }

    public static void refreshUserInfo(Context ctx, ResponseCallback<UserBean> callback, boolean priority, PublishSubject<ResponseData> tag) {
        // Reads the current user through the getDeviceInfo endpoint, unwrapped to UserBean.
        request(ctx, api().getDeviceInfo(), callback, priority, tag);
    }

    public static void getAppConfig(Context ctx, ResponseCallback<Map<String, String>> callback, boolean priority, PublishSubject<ResponseData> tag) {
        // String key-value config from loadAppConfig; getVipConfig below calls the endpoint named
        // getAppConfig and gets a ConfigBean instead.
        request(ctx, api().loadAppConfig(), callback, priority, tag);
    }

    public static void getVipConfig(Context ctx, ResponseCallback<ConfigBean> callback, boolean priority, PublishSubject<ResponseData> tag) {
        request(ctx, api().getAppConfig(), callback, priority, tag);
    }

    public static void getWallpaperList(Context ctx, String cateId, int page, int size, ResponseCallback<BN_WallpagerBody> callback,
                                        boolean priority, PublishSubject<ResponseData> tag) {
        // cateId selects the category; page and size pass unchanged.
        request(ctx, api().listWallpagersByCategoryValue(cateId, page, size), callback, priority, tag);
    }

    public static void collect(Context ctx, HM_Wallpager_Id id, ResponseCallback<BN_BaseObj> callback, boolean priority, PublishSubject<ResponseData> tag) {
        // collect and cancelCollect send the same HM_Wallpager_Id body and differ only in
        // endpoint.
        request(ctx, api().collectWallpager(id), callback, priority, tag);
    }

    public static void cancelCollect(Context ctx, HM_Wallpager_Id id, ResponseCallback<BN_BaseObj> callback, boolean priority, PublishSubject<ResponseData> tag) {
        request(ctx, api().removeWallpagerCollect(id), callback, priority, tag);
    }

    /** orderProduct 1 orders VIP (memberProductId), any other one wallpaper (productId). */
    public static void createPayOrder(Context ctx, HashMap<String, Object> params, ResponseCallback<PayRespBean> callback,
                                      boolean priority, PublishSubject<ResponseData> tag) {
        // String.valueOf lets the test match an Integer 1 and a String "1" alike; a missing key
        // becomes "null" and so takes the wallpaper branch.
        if ("1".equals(String.valueOf(params.get("orderProduct")))) {
            request(ctx, api().purchaseVip(params), callback, priority, tag);
        } else {
            request(ctx, api().purchaseWallpager(params), callback, priority, tag);
        }
    }

    /** Whether this user has bought the wallpaper. */
    public static void checkWallpaperUsable(Context ctx, String wallpaperId, ResponseCallback<Boolean> callback,
                                            boolean priority, PublishSubject<ResponseData> tag) {
        // The Boolean is the unwrapped envelope data, so a success with no data delivers null.
        request(ctx, api().getBuyWallpagerStatus(wallpaperId), callback, priority, tag);
    }

    public static void reportBehaviour(Context ctx, String behaviour, String contentId, ResponseCallback<BN_BaseObj> callback,
                                       boolean priority, PublishSubject<ResponseData> tag) {
        // Builds the HM_UserLog body from the two strings, so callers need not make one; null
        // values are set as given.
        HM_UserLog log = new HM_UserLog();
        log.setBehaviour(behaviour);
        log.setContentId(contentId);
        request(ctx, api().addUserContentLog(log), callback, priority, tag);
    }

    public static void reportLog(Context ctx, HM_ReportLog log, ResponseCallback<BN_BaseObj> callback, boolean priority, PublishSubject<ResponseData> tag) {
        // The HM_ReportLog body goes unchanged to the reportContent endpoint.
        request(ctx, api().reportContent(log), callback, priority, tag);
    }

    public static void addDownloadRecord(Context ctx, HM_Wallpager_Id id, ResponseCallback<BN_BaseObj> callback,
                                         boolean priority, PublishSubject<ResponseData> tag) {
        // Records the download on the server through addDownloadLog with the wallpaper's id body.
        request(ctx, api().addDownloadLog(id), callback, priority, tag);
    }

    public static void saveEvent(Context ctx, HM_SaveEvent event, ResponseCallback<BN_BaseObj> callback, boolean priority, PublishSubject<ResponseData> tag) {
        // The HM_SaveEvent body goes unchanged to saveImageEventLog.
        request(ctx, api().saveImageEventLog(event), callback, priority, tag);
    }
}
