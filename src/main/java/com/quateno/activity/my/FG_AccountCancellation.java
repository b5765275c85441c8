/*
 * Asks for confirmation through DialogManager, and cancelAccount runs only from the confirm
 * listener passed to it. cancelAccount removes the WeChat authorization held by UMShareAPI and
 * resets every local login marker. It then posts TASKID_LOGOUT on the EventBus so subscribers can
 * react, shows a toast and finishes the hosting activity. Nothing here contacts the server.
 */
package com.quateno.activity.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.fragment.FG_BtCommonBase;
import com.common.android.library_common.fragment.utils.AppConstants;
import com.common.android.library_common.util_common.DialogManager;
import com.common.android.library_common.util_common.LoginCache;
import com.common.android.library_common.util_common.ToastUtil;
import com.quateno.bean.eventtypes.ET_HomeSpecialLogic;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zigan.ttdtbz.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Account cancellation. The server names no endpoint for it, so after a confirmation it does the
 * local part: the login state that MineFragment's logout clears is cleared here too, and the page
 * closes.
 */
public class FG_AccountCancellation extends FG_BtCommonBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = bindView(R.layout.fg_account_cancellation, container);
        view.findViewById(R.id.account_cancellation_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm listener is the seventh argument; the other listener slots get null,
                // so they only close the dialog as DialogManager handles them.
                DialogManager.getInstance(getActivity()).createDialog(null, getString(R.string.account_cancellation_confirm),
                        null, getString(R.string.account_cancellation_action), getString(android.R.string.cancel), null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelAccount();
                            }
                        }, null).show();
            }
        });
        return addChildView(view, getString(R.string.account_cancellation_title));
    }

    private void cancelAccount() {
        // With a null listener the outcome of removing the authorization is not observed, and the
        // steps below run whatever it returns.
        UMShareAPI.get(getActivity()).deleteOauth(getActivity(), SHARE_MEDIA.WEIXIN, null);
        LoginCache.userInfo = null;
        // Three separate markers are reset so that code reading any one of them sees the user as
        // logged out: the app-wide LOGOUT_FLAG, the user preferences' isLogin and the static
        // ISLOGIN.
        appSharedPreferences.put(AppConstants.LOGOUT_FLAG, true);
        userSharedPreferences.put("isLogin", false);
        FG_BtCommonBase.ISLOGIN = false;
        // Posted only after the markers are reset, so subscribers that read them on this event see
        // the logged-out values.
        EventBus.getDefault().post(new ET_HomeSpecialLogic(ET_HomeSpecialLogic.TASKID_LOGOUT));
        ToastUtil.show(BaseApplication.getContext(), R.string.account_cancellation_done);
        finishActivity();
    }
}
