/*
 * Logs the user in when the view is created, then turns EventBus requests into server calls.
 * onCreateView inflates fg_home_data and returns it, while the base root view is set to GONE. It
 * posts a launch-picture event and then starts the login. A successful login stores the uid, token
 * and creation time, passes the uid to the analytics reporters and then calls refreshUser.
 * Download records, save events and key/value statistics arrive as ET_HomePageDataSpecailLogic
 * events, and each one is sent to the server; none of those callbacks acts on the result.
 */
package com.quateno.activity.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.HttpApiBase;

import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.callback.ResponseCallback;
import com.common.android.library_common.http.bean.BN_Exception;
import com.common.android.library_common.util_common.ToastUtil;
import com.common.android.library_common.fragment.FG_BtCommonBase;
import com.quateno.activity.AC_Main;
import com.quateno.bean.UserBean;
import com.quateno.bean.eventtypes.ET_HomePageDataSpecailLogic;
import com.quateno.bean.my.BN_Person;
import com.quateno.bean.my.hm.HM_ReportLog;
import com.quateno.bean.wallpager.hm.HM_SaveEvent;
import com.quateno.bean.wallpager.hm.HM_Wallpager_Id;
import com.quateno.ttldx.AppStateManager;
import com.quateno.utils.AppPreferences;
import com.quateno.utils.EventReporter;
import com.quateno.utils.JsonUtils;
import com.qb.adsdk.y;
import com.qb.report.Properties;
import com.qb.report.QBReporter;
import com.umeng.analytics.MobclickAgent;
import com.zigan.ttdtbz.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;
import java.util.Map;

public class FG_Home_Data extends FG_BtCommonBase {

    private void loginUser() {
        HttpApiBase.login(getActivity(), new ResponseCallback<BN_Person>(getActivity()) {
            @Override
            protected void onSuccess(BN_Person bean) {
                // On success the uid is handed to the profile sign-in first, and refreshUser runs
                // only after the uid, token and creation time have been stored.
                MobclickAgent.onProfileSignIn(bean.getUid());
                //设置uid和token
                userSharedPreferences.put("S_USER_PASSPORTID", bean.getUid());
                userSharedPreferences.put("S_USER_TOKEN", bean.getToken());
                userSharedPreferences.put("CREATE_USER_TIME", bean.getCreateTime());
                Properties.setProperty("$userId", bean.getUid());
                y.w().f(bean.getUid());
                HashMap<String, String> map = new HashMap<>();
                map.put("userCreateTime", bean.getCreateTime());
                y.w().a(map);

                HashMap<String, String> properties = new HashMap<>();
                // action_type is "1" when this login created a new account and "2" otherwise.
                properties.put("action_type", bean.isRegister() ? "1" : "2");
                properties.put("register_time", bean.getCreateTime());
                QBReporter.onLogin(bean.getUid(), properties);
                refreshUser();
            }

            @Override
            protected void onFailure(BN_Exception exception) {
                // A failed login only shows the server's error text; refreshUser is not called, so
                // the stored user data stays as it was.
                ToastUtil.show(BaseApplication.getContext(), exception.getErrorDesc());
            }
        }, false, mLifeCycleEvents);
    }

    /** Fetches the user's record (device group, VIP) with the new token and draws what needs it again. */
    private void refreshUser() {
        HttpApiBase.refreshUserInfo(getActivity(), new ResponseCallback<UserBean>(getActivity()) {
            @Override
            protected void onSuccess(UserBean userBean) {
                // The user is kept three ways: as JSON in AppPreferences, in AppStateManager
                // memory, and as an isVip flag that is true whenever memberVip is non-null.
                AppPreferences.getInstance().putString("user_info_json_key", JsonUtils.toJson(userBean));
                AppStateManager.getInstance().setUserBean(userBean);
                userSharedPreferences.put("isVip", userBean.memberVip != null);
                ((AC_Main) getActivity()).refreshUserViews();
            }

            @Override
            protected void onFailure(BN_Exception exception) {
            }
        }, false, mLifeCycleEvents);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setNeedEventBus(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        View contentView = addChildView(bindView(R.layout.fg_home_data, container), "");
        // Only the base root view is hidden; the inflated content view is what this method
        // returns.
        rootView.setVisibility(View.GONE);

        // Posted before the login request is issued; this fragment's own handler takes no action
        // for TASKID_LAUNCH_PIC.
        EventBus.getDefault().post(new ET_HomePageDataSpecailLogic(ET_HomePageDataSpecailLogic.TASKID_LAUNCH_PIC));
        loginUser();
        return contentView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onEventMainThread(ET_HomePageDataSpecailLogic event) {
        if (event.taskId == ET_HomePageDataSpecailLogic.TASKID_ADD_DOWNLOAD_LOG) {
            addDownloadLog(event.imageid);
        } else if (event.taskId == ET_HomePageDataSpecailLogic.TASKID_ADD_EVENT) {
            addSaveEvent(event.imageid, event.type);
        } else if (event.taskId == ET_HomePageDataSpecailLogic.TASKID_SERVER_STATICS) {
            String key = event.key;
            String value = event.value;
            // An empty or null key drops the statistic entirely; a null value is still put in the
            // map and in the report log.
            if (!TextUtils.isEmpty(key)) {
                Map<String, String> map = new HashMap<>();
                map.put("value", value);
                // The same key/value pair goes to the local event tracker and to the server report
                // log.
                EventReporter.traceEvent(key, map);

                HM_ReportLog hmReportLog = new HM_ReportLog();
                hmReportLog.setKey(key);
                hmReportLog.setValue(value);
                HttpApiBase.reportLog(getActivity(), hmReportLog, new ResponseCallback(getActivity()) {
                    @Override
                    protected void onSuccess(Object bean) {

                    }

                    @Override
                    protected void onFailure(BN_Exception exception) {

                    }
                }, false, mLifeCycleEvents);
            }
        }
    }

    /**
     * Sends a download record for imageid to the server.
     */
    protected void addDownloadLog(String imageid) {
        HM_Wallpager_Id hmWallpagerId = new HM_Wallpager_Id();
        hmWallpagerId.imageId = imageid;
        HttpApiBase.addDownloadRecord(getActivity(), hmWallpagerId, new ResponseCallback(getActivity()) {
            @Override
            protected void onSuccess(Object bean) {

            }

            @Override
            protected void onFailure(BN_Exception exception) {

            }
        }, false, mLifeCycleEvents);
    }

    /**
     * Sends a save event of the given type for imageid to the server.
     */
    protected void addSaveEvent(String imageid, String type) {
        HM_SaveEvent hmSaveEvent = new HM_SaveEvent();
        hmSaveEvent.setImageId(imageid);
        hmSaveEvent.setType(type);
        HttpApiBase.saveEvent(getActivity(), hmSaveEvent, new ResponseCallback(getActivity()) {
            @Override
            protected void onSuccess(Object bean) {

            }

            @Override
            protected void onFailure(BN_Exception exception) {

            }
        }, false, mLifeCycleEvents);
    }

    @Override
    protected void setMonSdkUsingReason(boolean isMonSdkUsingReason) {

    }
}
