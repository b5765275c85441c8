/*
 * Runs the app's request layer (HttpApiBase and ApiRequests) against a local BackendServer that is
 * started fresh for each test. The server's URL goes into the ServiceFactory.BACKEND_URL system
 * property, and that points the app's calls at it. Each call reports into a Result callback. await
 * sleeps and idles the Robolectric main looper until the callback has run. The test instance is
 * also registered on the default EventBus, so tests can check which ET_TokenLogic events a failure
 * posted.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.callback.ResponseCallback;
import com.common.android.library_common.http.bean.BN_Exception;
import com.common.android.library_common.http.bean.ET_TokenLogic;
import com.common.android.library_common.net.ResponseData;
import com.common.android.library_common.net.ServiceFactory;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.quateno.bean.PayRespBean;
import com.quateno.bean.UserBean;
import com.quateno.bean.ad.BN_AdConfig;
import com.quateno.bean.my.BN_Person;
import com.quateno.bean.wallpager.BN_WallpagerBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.request.ApiRequests;
import backend.BackendServer;
import rx.subjects.PublishSubject;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class HttpApiBaseTest {
    /**
     * A new server per test, so users, orders and logs from one test never reach another.
     */
    private BackendServer backend;
    private Context context;
    /**
     * Filled by onTokenLogic in the order EventBus delivers events; JUnit makes a new instance for
     * each test, so every test starts with an empty list.
     */
    private final List<ET_TokenLogic> tokenEvents = new ArrayList<>();

    /**
     * Holds the single outcome of one call. done turns true on either callback, so data stays null
     * after a failure and error stays null after a success.
     */
    static class Result<T> extends ResponseCallback<T> {
        T data;
        BN_Exception error;
        boolean done;

        Result() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        protected void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        protected void onFailure(BN_Exception exception) {
            error = exception;
            done = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; url() then reports the port actually bound.
        backend = BackendServer.start(0);
        System.setProperty(ServiceFactory.BACKEND_URL, backend.url());
        // Registering makes onTokenLogic receive events; tearDown must unregister, or this
        // instance would go on collecting events posted by later tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        backend.stop();
    }

    @Subscribe
    public void onTokenLogic(ET_TokenLogic event) {
        tokenEvents.add(event);
    }

    /**
     * Polls at most 500 times with a 10 ms sleep, so about five seconds plus idling time. Each
     * round idles the main looper so callbacks posted there can run. If neither callback ran, the
     * test fails with "no answer".
     */
    private static void await(Result<?> result) throws InterruptedException {
        for (int i = 0; i < 500 && !result.done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", result.done);
    }

    /**
     * Writes the token into the USER_INFO preferences under S_USER_TOKEN; the tests rely on the
     * next call taking its token from there.
     */
    private void storeToken(String token) {
        new SPreferenceManager(context, "USER_INFO").put("S_USER_TOKEN", token);
    }

    @Test
    public void loginUnwrapsThePersonTheServerCreated() throws Exception {
        Result<BN_Person> result = new Result<>();
        HttpApiBase.login(context, result, false, null);
        await(result);

        assertNull(result.error);
        assertTrue(result.data.isRegister());
        // Cross-checks against the server's own state: the returned token must map to the user
        // with the returned uid.
        assertEquals(result.data.getUid(), backend.state().userByToken(result.data.getToken()).uid);
    }

    @Test
    public void serverErrorReachesOnFailureWithItsMessage() throws Exception {
        // A valid token makes the failure come from the order endpoint itself rather than from the
        // token check.
        storeToken(backend.state().createUser().token);
        HashMap<String, Object> params = new HashMap<>();
        params.put("memberProductId", "999");
        params.put("payType", "1");
        params.put("orderProduct", "1");
        Result<PayRespBean> result = new Result<>();
        HttpApiBase.createPayOrder(context, params, result, false, null);
        await(result);

        assertEquals("会员商品不存在: 999", result.error.getErrorDesc());
        // An ordinary error envelope must reach onFailure with the server's message and post no
        // token event.
        assertTrue(tokenEvents.isEmpty());
    }

    @Test
    public void unknownTokenPostsTokenInvalid() throws Exception {
        // The server never issued this token, so BackendRequest.user() answers with
        // CODE_TOKEN_INVALID.
        storeToken("not-a-token");
        Result<UserBean> result = new Result<>();
        HttpApiBase.refreshUserInfo(context, result, false, null);
        await(result);

        assertNotNull(result.error);
        assertEquals(ET_TokenLogic.TASKID_TOKEN_INVALIDE, tokenEvents.get(0).taskId);
    }

    @Test
    public void noServerReachesOnFailure() throws Exception {
        // With the server stopped the connection fails, so no envelope is received at all; the
        // test expects a network-invalid event instead.
        backend.stop();
        Result<Map<String, String>> result = new Result<>();
        HttpApiBase.getAppConfig(context, result, false, null);
        await(result);

        assertNotNull(result.error.getErrorDesc());
        assertEquals(ET_TokenLogic.TASKID_NETWORK_INVALIDE, tokenEvents.get(0).taskId);
    }

    @Test
    public void callOfAnEndedTagDoesNotCallBack() throws Exception {
        // The call is tied to this subject; completing it right after the call should drop the
        // answer.
        PublishSubject<ResponseData> tag = PublishSubject.create();
        Result<Map<String, String>> ended = new Result<>();
        HttpApiBase.getAppConfig(context, ended, false, tag);
        tag.onCompleted();
        // The untagged call is awaited only to give the first call time to answer; ended.done
        // staying false shows its callback was never run.
        Result<Map<String, String>> untied = new Result<>();
        HttpApiBase.getAppConfig(context, untied, false, null);
        await(untied);

        assertFalse(ended.done);
    }

    @Test
    public void rulesListingReadsThePagedBody() throws Exception {
        Result<BN_WallpagerBody> result = new Result<>();
        HttpApiBase.request(context, HttpApiBase.api().listWallpagersByRules(1, 15), result, false, null);
        await(result);

        // Expects a full page of 15 items, so the served data must hold at least that many
        // matching wallpapers.
        assertEquals(15, result.data.getList().size());
    }

    @Test
    public void requestCdnDataReturnsTheAdConfig() throws Exception {
        Result<BN_AdConfig> result = new Result<>();
        ApiRequests.requestCdnData(context, "device-1", "app-1", "channel-1", "2.1.1", "CN", result, false, null);
        await(result);

        assertEquals("3", result.data.getParams().getF3().getN());
        // Checks the request side as well: the server must have logged the device id sent, as the
        // first entry under "cdn".
        assertEquals("device-1", backend.state().logs("cdn").get(0).get("deviceId").getAsString());
    }
}
