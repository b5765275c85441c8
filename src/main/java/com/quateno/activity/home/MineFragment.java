/*
 * Drives the account tab: a header with avatar, name, VIP tag and logout link, plus menu rows for
 * wallpaper volume, wallpaper cache, collections, downloads, local cache, feedback, settings,
 * purchases and account cancellation. initViews finds the views, sends their clicks to onClick,
 * shows the stored volume state, measures the cache and fills the header. Cache size is measured
 * in updateCacheSize and deletion runs on a worker thread in clearCache; both report back only
 * through cacheHandler, which is where the cache label gets written. Login state is read from
 * FG_BtCommonBase.ISLOGIN and AppStateManager, and logout or WeChat-bind events arriving over
 * EventBus reset or refresh the header.
 */
package com.quateno.activity.home;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.callback.ResponseCallback;
import com.common.android.library_common.fragment.FG_BtCommonBase;
import com.common.android.library_common.fragment.utils.AppConstants;
import com.common.android.library_common.fragment.utils.FileUtil;
import com.common.android.library_common.http.bean.BN_Exception;
import com.common.android.library_common.util_common.ClickUtil;
import com.common.android.library_common.util_common.DialogManager;
import com.common.android.library_common.util_common.LoginCache;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.common.android.library_common.util_common.ToastUtil;
import com.common.android.library_common.util_ui.AC_ContainFGBase;
import com.common.android.library_custom_dialog.CustomDialog;
import com.common.android.library_imageloader.ImageLoaderManager;
import com.quateno.activity.BaseFragment;
import com.quateno.activity.my.FG_AccountCancellation;
import com.quateno.activity.my.FG_DownHomePage;
import com.quateno.activity.my.FG_Feedback;
import com.quateno.activity.my.FG_Setting;
import com.quateno.activity.my.FG_WeixinLogin;
import com.quateno.activity.wallpager.FG_CollectHomePage;
import com.quateno.activity.wallpager.FG_MinePayHomePage;
import com.quateno.bean.ET_AC_Main_SpecialLogic;
import com.quateno.bean.UserBean;
import com.quateno.bean.eventtypes.ET_HomeSpecialLogic;
import com.quateno.bean.my.BN_Person;
import com.quateno.customview.HorizonMenuView;
import com.quateno.ttldx.AppStateManager;
import com.quateno.ttldx.service.LdxWallpaperService;
import com.quateno.utils.EventReporter;
import com.quateno.utils.WallpaperCacheUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zigan.ttdtbz.R;

import app.HttpApiBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.math.BigDecimal;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private HorizonMenuView volumeMenu;
    private HorizonMenuView cleanWallpagerMenu;
    private HorizonMenuView collectMenu;
    private HorizonMenuView downloadMenu;
    private HorizonMenuView cacheMenu;
    private HorizonMenuView feedbackMenu;
    private HorizonMenuView aboutUsMenu;
    private HorizonMenuView minePayMenu;
    private HorizonMenuView accountCancellationMenu;
    private ImageView avatarView;
    private ImageView vipTagView;
    private TextView userNameView;
    private TextView seeVipView;
    private TextView logoutView;
    /**
     * Shared by both confirmation dialogs; their button listeners read this field when clicked,
     * not when the dialog is built, so they dismiss whichever dialog was stored last.
     */
    CustomDialog dialog;

    // 11: cache cleared, 22: cache size in KB is in msg.obj
    private Handler cacheHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A plain Handler delivers on the Looper of the thread that built it, so clearCache's
            // worker thread hands its result over as message 11 instead of touching the view
            // itself.
            switch (msg.what) {
                case 11:
                    // Writes exactly "0KB", the string onClick compares against to decide whether
                    // there is anything to clear.
                    cacheMenu.setContent("0KB");
                    ToastUtil.show(BaseApplication.getContext(), R.string.my_account_clear_local_cache_finished);
                    break;
                case 22:
                    if (cacheMenu == null) {
                        return;
                    }
                    long totalSize = (long) msg.obj;
                    // Values under 1024 KB stay in KB; because the value is a whole number,
                    // rounding to one decimal only appends ".0", e.g. 512 shows as "512.0KB".
                    if ((int) totalSize < 1024) {
                        BigDecimal bd = new BigDecimal(totalSize);
                        double size = bd.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                        // A size of 0 renders as "0.0", which is replaced by "0KB" so the
                        // empty-cache check in onClick matches.
                        if (String.valueOf(size).equals("0.0")) {
                            cacheMenu.setContent("0KB");
                        } else {
                            cacheMenu.setContent(size + "KB");
                        }
                    } else {
                        // Converts KB to MB with one rounded decimal, e.g. 2500 KB gives
                        // 2.44140625, rounded half up to 2.4, shown as "2.4MB".
                        BigDecimal bd = new BigDecimal((double) totalSize / 1024);
                        double size = bd.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                        cacheMenu.setContent(size + "MB");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Deletes the app cache directory and the external Downloads files directory off the main
     * thread, then posts message 11 so the label reset and toast happen on the handler's thread.
     */
    private void clearCache() {
        new Thread(new Runnable() {
            public void run() {
                File dirFiles = BaseApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                FileUtil.deleteFile(BaseApplication.getContext().getCacheDir());
                FileUtil.deleteFile(dirFiles);
                cacheHandler.sendEmptyMessage(11);
            }
        }).start();
    }

    /**
     * Non-cancelable prompt for the wallpaper cache: tv_sure only dismisses it, while tv_cancel
     * runs WallpaperCacheUtil.clearCache and then dismisses.
     */
    private void showCleanWallpagerDialog() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_clean_wallpager_hint, null);
        TextView sureTv = v.findViewById(R.id.tv_sure);
        TextView cancelTv = v.findViewById(R.id.tv_cancel);
        try {
            // Failures while building or showing the dialog are only logged; the listeners below
            // are still attached to the inflated view.
            dialog = DialogManager.getInstance(getActivity()).createDialog(null, null, null, null, null, v, null, null);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WallpaperCacheUtil.clearCache();
                dialog.dismiss();
            }
        });
    }

    /**
     * Calls the inherited getUserInfo first, then reads the bean held by AppStateManager; the
     * header is filled only when that bean is non-null and ISLOGIN is true, and nothing here
     * resets it for a logged-out user, which the TASKID_LOGOUT event handler does instead.
     */
    private void refreshUserInfo() {
        getUserInfo();
        UserBean userBean = AppStateManager.getInstance().getUserBean();
        if (userBean != null && FG_BtCommonBase.ISLOGIN) {
            ImageLoaderManager.getInstance().getLoader().loadImage(getActivity(), userBean.avatarUrl, avatarView, R.drawable.ic_default_avatar);
            userNameView.setText(userBean.name);
            // The VIP tag shows whenever memberVip is non-null, whatever that object contains.
            if (userBean.memberVip != null) {
                vipTagView.setVisibility(View.VISIBLE);
            } else {
                vipTagView.setVisibility(View.GONE);
            }
            logoutView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Non-cancelable logout prompt with the exit_hint_3 message; tv_sure only dismisses, and
     * tv_cancel sends the logout request.
     */
    private void showLogoutDialog() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_exit_hint, null);
        TextView titleTv = v.findViewById(R.id.tv_title);
        RelativeLayout adRootRl = v.findViewById(R.id.rl_ad_root);
        TextView messageTv = v.findViewById(R.id.tv_message);
        messageTv.setText(getResources().getString(R.string.exit_hint_3));
        RelativeLayout rlAd = v.findViewById(R.id.rl_ad);
        TextView sureTv = v.findViewById(R.id.tv_sure);
        TextView cancelTv = v.findViewById(R.id.tv_cancel);
        try {
            dialog = DialogManager.getInstance(getActivity()).createDialog(null, null, null, null, null, v, null, null);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays open until the server answers: success dismisses it, failure
                // only shows the error text and leaves it open.
                HttpApiBase.logout(getActivity(), new ResponseCallback<BN_Person>(getActivity()) {
                    @Override
                    protected void onSuccess(final BN_Person obj) {
                        // Drops the WeChat authorization and the cached user info before the flags
                        // are written, so a later login starts without the old session.
                        UMShareAPI.get(getActivity()).deleteOauth(getActivity(), SHARE_MEDIA.WEIXIN, null);
                        LoginCache.userInfo = null;
                        dialog.dismiss();
                        SPreferenceManager sPrefs = new SPreferenceManager(BaseApplication.getContext(), "sugarBean");
                        sPrefs.put(AppConstants.LOGOUT_FLAG, true);
                        SPreferenceManager ldxSPrefs = new SPreferenceManager(BaseApplication.getContext(), "USER_INFO");
                        ldxSPrefs.put("isLogin", false);
                        // ISLOGIN is cleared before the event is posted, so subscribers reading it
                        // see the logged-out state.
                        FG_BtCommonBase.ISLOGIN = false;
                        // Tells the listeners about the logout; this fragment's own subscriber resets
                        // the header.
                        EventBus.getDefault().post(new ET_HomeSpecialLogic(ET_HomeSpecialLogic.TASKID_LOGOUT));
                    }

                    @Override
                    protected void onFailure(BN_Exception e) {
                        ToastUtil.show(BaseApplication.getContext(), e.getErrorDesc());
                    }
                }, false, mLifeCycleEvents);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Returns at once when ClickUtil.canClick() reports false, so a rejected tap has no effect
        // on any row.
        if (!ClickUtil.canClick()) {
            return;
        }
        int vId = v.getId();
        if (vId == R.id.hmv_vol_open) {
            // The icon is set for the new state, the inverse of the stored one, e.g. stored false
            // shows icon_vol_on, then true is saved and passed to LdxWallpaperService.
            boolean isOpen = appSharedPreferences.getBoolean(AppConstants.WALLPAPER_VOLUME, false);
            if (isOpen) {
                volumeMenu.setArrow(R.drawable.icon_vol_off);
            } else {
                volumeMenu.setArrow(R.drawable.icon_vol_on);
            }
            appSharedPreferences.put(AppConstants.WALLPAPER_VOLUME, !isOpen);
            LdxWallpaperService.setVolumeEnabled(getActivity(), !isOpen);
        } else if (vId == R.id.hmv_clean_wallpager) {
            showCleanWallpagerDialog();
        } else if (vId == R.id.hmv_collect) {
            startActivity(AC_ContainFGBase.createIntent(getActivity(), FG_CollectHomePage.class.getName(), ""));
        } else if (vId == R.id.hmv_download) {
            startActivity(AC_ContainFGBase.createIntent(getActivity(), FG_DownHomePage.class.getName(), ""));
        } else if (vId == R.id.hmv_clean_cache) {
            // Relies on the exact "0KB" text written by cacheHandler; changing that format there
            // would make an empty cache look non-empty here.
            if (cacheMenu.getContent().getText().toString().equals("0KB")) {
                ToastUtil.show(BaseApplication.getContext(), R.string.my_account_no_cache);
            } else {
                clearCache();
            }
        } else if (vId == R.id.hmv_feedback) {
            startActivity(AC_ContainFGBase.createIntent(getActivity(), FG_Feedback.class.getName(), ""));
        } else if (vId == R.id.hmv_about_us) {
            startActivity(AC_ContainFGBase.createIntent(getActivity(), FG_Setting.class.getName(), ""));
        } else if (vId == R.id.see_vip_tv) {
            // The VIP tab switch is left to whoever handles ET_AC_Main_SpecialLogic; this fragment
            // only posts the task id.
            EventBus.getDefault().post(new ET_AC_Main_SpecialLogic(ET_AC_Main_SpecialLogic.TASKID_SWITCH_VIP_TAB_NO_AD));
        } else if (vId == R.id.logout_tv) {
            showLogoutDialog();
        } else if (vId == R.id.hmv_mine_pay) {
            startActivity(AC_ContainFGBase.createIntent(getActivity(), FG_MinePayHomePage.class.getName(), ""));
        } else if (vId == R.id.avatar_iv || vId == R.id.user_name_tv) {
            // Avatar and name open the WeChat login sheet only while logged out; for a logged-in
            // user these taps do nothing.
            if (!FG_BtCommonBase.ISLOGIN) {
                FG_WeixinLogin loginWindow = new FG_WeixinLogin();
                loginWindow.setArguments(FG_WeixinLogin.createArguments(true, false));
                loginWindow.show(getChildFragmentManager(), "FG_WeixinLogin");
            }
        } else if (vId == R.id.hmv_account_cancellation) {
            startActivity(AC_ContainFGBase.createIntent(getActivity(), FG_AccountCancellation.class.getName(), ""));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Flags the fragment for EventBus through the base class; onEventMainThread below only
        // receives events while the fragment is a registered subscriber.
        setNeedEventBus(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ET_HomeSpecialLogic event) {
        // A successful WeChat bind refreshes the header; a logout (the own one or the account
        // cancellation's) resets it. Other task ids are ignored here.
        if (event.taskId == ET_HomeSpecialLogic.TASKID_WECHAT_BIND_SUCCESS) {
            refreshUserInfo();
        } else if (event.taskId == ET_HomeSpecialLogic.TASKID_LOGOUT) {
            avatarView.setImageResource(R.drawable.ic_default_avatar);
            vipTagView.setVisibility(View.GONE);
            userNameView.setText("立即登录");
            logoutView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reported on every resume, not only the first display.
        EventReporter.onEvent("settings_page_show_2");
    }

    @Override
    public void initViews(View v) {
        volumeMenu = v.findViewById(R.id.hmv_vol_open);
        cleanWallpagerMenu = v.findViewById(R.id.hmv_clean_wallpager);
        collectMenu = v.findViewById(R.id.hmv_collect);
        downloadMenu = v.findViewById(R.id.hmv_download);
        cacheMenu = v.findViewById(R.id.hmv_clean_cache);
        feedbackMenu = v.findViewById(R.id.hmv_feedback);
        aboutUsMenu = v.findViewById(R.id.hmv_about_us);
        minePayMenu = v.findViewById(R.id.hmv_mine_pay);
        avatarView = v.findViewById(R.id.avatar_iv);
        seeVipView = v.findViewById(R.id.see_vip_tv);
        logoutView = v.findViewById(R.id.logout_tv);
        accountCancellationMenu = v.findViewById(R.id.hmv_account_cancellation);
        userNameView = v.findViewById(R.id.user_name_tv);
        vipTagView = v.findViewById(R.id.mine_vip_tag_iv);
        // The stored volume flag defaults to false, so a fresh install shows the muted icon.
        boolean isOpen = appSharedPreferences.getBoolean(AppConstants.WALLPAPER_VOLUME, false);
        if (isOpen) {
            volumeMenu.setArrow(R.drawable.icon_vol_on);
        } else {
            volumeMenu.setArrow(R.drawable.icon_vol_off);
        }
        volumeMenu.setOnClickListener(this);
        cleanWallpagerMenu.setOnClickListener(this);
        collectMenu.setOnClickListener(this);
        downloadMenu.setOnClickListener(this);
        cacheMenu.setOnClickListener(this);
        feedbackMenu.setOnClickListener(this);
        aboutUsMenu.setOnClickListener(this);
        minePayMenu.setOnClickListener(this);
        seeVipView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        userNameView.setOnClickListener(this);
        accountCancellationMenu.setOnClickListener(this);
        // Runs after every view is bound, because the cache message and the header refresh both
        // write into these views.
        updateCacheSize();
        refreshUserInfo();
        // The purchases row is shown only for the special device group and hidden for all others.
        if (AppStateManager.getInstance().isSpecialDeviceGroup()) {
            minePayMenu.setVisibility(View.VISIBLE);
        } else {
            minePayMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Measures on the calling thread but writes the label later via message 22; an exception is
     * only logged and leaves the label as it was.
     */
    protected void updateCacheSize() {
        try {
            File dirFiles = BaseApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            long fileSize = FileUtil.getFileSize(dirFiles) + FileUtil.getFileSize(BaseApplication.getContext().getCacheDir());
            Message msg = new Message();
            msg.what = 22;
            // Integer division turns the summed size into whole KB, e.g. 1,572,864 gives 1536,
            // which the handler shows as "1.5MB"; anything under 1024 truncates to 0 and shows as
            // "0KB".
            fileSize = fileSize / 1024;
            msg.obj = fileSize;
            cacheHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty: the header and cache label are filled from initViews instead.
     */
    @Override
    public void initData() {

    }
}
