/*
 * Shows a login dialog whose button asks UMShareAPI for the WeChat platform info and hands the
 * code in the answer to login. login exchanges the code through loginByWx and stores the returned
 * uid, token and creation time in the USER_INFO preferences. loadUser then fetches the profile,
 * caches it as JSON and in AppStateManager, closes the dialog and posts two events. loggingIn
 * blocks repeated taps until a request fails. lifeCycle is passed to both requests and completed
 * in onDestroy.
 */
package com.quateno.activity.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.callback.ResponseCallback;
import com.common.android.library_common.fragment.FG_BtCommonBase;
import com.common.android.library_common.http.bean.BN_Exception;
import com.common.android.library_common.net.ResponseData;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.common.android.library_common.util_common.ToastUtil;
import com.quateno.bean.UserBean;
import com.quateno.bean.eventtypes.ET_HomeSpecialLogic;
import com.quateno.bean.my.BN_Person;
import com.quateno.bean.pay.hm.HM_WxInfo;
import com.quateno.ttldx.AppStateManager;
import com.quateno.utils.AppPreferences;
import com.quateno.utils.JsonUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zigan.ttdtbz.R;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import app.HttpApiBase;
import rx.subjects.PublishSubject;

/**
 * WeChat login dialog. Sign-in gives an auth code, the server logs the user in with it; the login is stored
 * as the device login stores it (uid, token, isLogin, the user JSON), TASKID_WECHAT_BIND_SUCCESS is posted
 * and then the pay request of the page that asked: the VIP page (forVip) or a wallpaper.
 */
public class FG_WeixinLogin extends DialogFragment {
    private static final String KEY_CANCELABLE = "cancelable";
    private static final String KEY_FOR_VIP = "forVip";

    /**
     * login checks hasCompleted on this subject, so no request starts once onDestroy has completed
     * it.
     */
    private final PublishSubject<ResponseData> lifeCycle = PublishSubject.create();
    /**
     * Set on the first tap and cleared only by the two onFailure handlers, so a failed request
     * lets the button try again.
     */
    private boolean loggingIn;

    /**
     * Builds the bundle read in onCreate and loadUser; without a bundle the dialog is cancelable
     * and forVip counts as false.
     */
    public static Bundle createArguments(boolean cancelable, boolean forVip) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_CANCELABLE, cancelable);
        bundle.putBoolean(KEY_FOR_VIP, forVip);
        return bundle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
        // A missing bundle or key makes the dialog cancelable; only an explicit false stops back
        // press and outside touches from closing it.
        setCancelable(getArguments() == null || getArguments().getBoolean(KEY_CANCELABLE, true));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_weixin_login, container, false);
        view.findViewById(R.id.login_close_iv).setOnClickListener(v -> dismissAllowingStateLoss());
        view.findViewById(R.id.weixin_login_tv).setOnClickListener(v -> {
            // Ignores taps while a login is under way, so at most one platform request and one
            // loginByWx call run at a time.
            if (loggingIn) {
                return;
            }
            loggingIn = true;
            UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                @Override
                public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                    // The code entry of the platform info map is the auth code sent to the server;
                    // a missing key passes null on to login.
                    login(data.get("code"));
                }
            });
        });
        return view;
    }

    private void login(String code) {
        if (lifeCycle.hasCompleted()) {
            return;
        }
        HttpApiBase.loginByWx(getContext(), new HM_WxInfo(code), new ResponseCallback<BN_Person>(getContext()) {
            @Override
            protected void onSuccess(BN_Person person) {
                // Written before loadUser is called, so if the profile request then fails these
                // values stay stored while loggingIn is reset.
                SPreferenceManager userInfo = new SPreferenceManager(BaseApplication.getContext(), "USER_INFO");
                userInfo.put("S_USER_PASSPORTID", person.getUid());
                userInfo.put("S_USER_TOKEN", person.getToken());
                userInfo.put("CREATE_USER_TIME", person.getCreateTime());
                userInfo.put("isLogin", true);
                // Set here so pages built on FG_BtCommonBase see the user as logged in, matching
                // the isLogin preference written above.
                FG_BtCommonBase.ISLOGIN = true;
                loadUser();
            }

            @Override
            protected void onFailure(BN_Exception ex) {
                loggingIn = false;
                ToastUtil.show(BaseApplication.getContext(), ex.getErrorDesc());
            }
        }, false, lifeCycle);
    }

    private void loadUser() {
        HttpApiBase.refreshUserInfo(getContext(), new ResponseCallback<UserBean>(getContext()) {
            @Override
            protected void onSuccess(UserBean userBean) {
                AppPreferences.getInstance().putString("user_info_json_key", JsonUtils.toJson(userBean));
                AppStateManager.getInstance().setUserBean(userBean);
                // Picks which pay-request event follows, e.g. createArguments(true, true) leads to
                // TASKID_SEND_PAY_REQUEST, while createArguments(true, false) or no bundle leads
                // to TASKID_WALLPAPER_SEND_PAY_REQUEST.
                boolean forVip = getArguments() != null && getArguments().getBoolean(KEY_FOR_VIP, false);
                dismissAllowingStateLoss();
                // The bind-success event is posted first, then the pay request, both after the
                // dialog is dismissed.
                EventBus.getDefault().post(new ET_HomeSpecialLogic(ET_HomeSpecialLogic.TASKID_WECHAT_BIND_SUCCESS));
                EventBus.getDefault().post(new ET_HomeSpecialLogic(forVip
                        ? ET_HomeSpecialLogic.TASKID_SEND_PAY_REQUEST : ET_HomeSpecialLogic.TASKID_WALLPAPER_SEND_PAY_REQUEST));
            }

            @Override
            protected void onFailure(BN_Exception ex) {
                loggingIn = false;
                ToastUtil.show(BaseApplication.getContext(), ex.getErrorDesc());
            }
        }, false, lifeCycle);
    }

    @Override
    public void onDestroy() {
        // Completing the subject before super.onDestroy makes login's hasCompleted check skip any
        // code that arrives afterwards.
        lifeCycle.onCompleted();
        super.onDestroy();
    }
}
