/*
 * Main screen that hosts three pager pages (home, member, mine) under a bottom tab bar and
 * coordinates the launch interstitial, a dated member popup, delayed ads and the exit prompt.
 * onCreate reuses the splash holder's view as content when there is one, resets the daily counter
 * on a new day, and fetches ad and app config only if none is cached. It then builds the pages and
 * requests the launch ad through HomeAdCallback. The popup fields and homePopupShown are shared
 * with HomeAdCallback and AdInterstitialListener: for non-members the popup waits for the ad flow
 * to end, and for every user it waits for the user record. EventBus events drive tab switches,
 * hot-launch ads, token recovery and the delayed-ad timers.
 */
package com.quateno.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.HttpApiBase;
import app.request.ApiRequests;

import app.core.splash.SplashViewHolder;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.callback.ResponseCallback;
import com.common.android.library_common.fragment.utils.CommonConstants;
import com.common.android.library_common.http.bean.BN_Exception;
import com.common.android.library_common.http.bean.ET_TokenLogic;
import com.common.android.library_common.util_common.ActivityMgr;
import com.common.android.library_common.util_common.AppInfoUtil;
import com.common.android.library_common.util_common.DensityUtil;
import com.common.android.library_common.util_common.DialogManager;
import com.common.android.library_common.util_common.DialogStyle;
import com.common.android.library_common.util_common.LogUtil;
import com.common.android.library_common.util_common.NetworkUtil;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.common.android.library_common.util_common.ToastUtil;
import com.common.android.library_common.util_common.eventtype.ET_WindowTouch;
import com.common.android.library_common.util_common.eventtype.EventRegister;
import com.common.android.library_custom_dialog.CustomDialog;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.quateno.activity.home.FG_Home;
import com.quateno.activity.home.FG_Home_Data;
import com.quateno.activity.home.MineFragment;
import com.quateno.activity.home.VipFragment;
import com.quateno.activity.home.adapter.MainPagerAdapter;
import com.quateno.bean.ET_AC_Main_SpecialLogic;
import com.quateno.bean.ad.BN_AdConfig;
import com.quateno.bean.my.BN_Person;
import com.quateno.ttldx.AppStateManager;
import com.quateno.ttldx.callback.AdLoadCallback;
import com.quateno.upgrade.UpgradeHelper;
import com.quateno.utils.AdHelper;
import com.quateno.utils.AppDialogs;
import com.quateno.utils.AppPreferences;
import com.quateno.utils.DateUtil;
import com.quateno.utils.EventReporter;
import com.quateno.utils.TimeUtil;
import com.qb.adsdk.y;
import com.zigan.ttdtbz.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class AC_Main extends AC_Main_Base {
    protected static final String TAG = "AC_Main";
    private static final int REQUEST_CODE = 1024;
    /**
     * Intent extra keys: BACK_TO_HOME_KEY is put on the relaunch intent built for a token-less
     * event, and the others are read in handleLaunchIntent.
     */
    public static final String FROM_NOTIFICATION_KEY = "FROM_NOTIFICATION";
    public static final String BACK_TO_HOME_KEY = "is_back_to_home";//back to home
    public static final String BACK_TO_FIND_KEY = "is_back_to_find";//back to find

    /**
     * Message codes for delayHandler: MSG_AD_DELAY fires the home interstitial and
     * MSG_HOME_AD_DELAY the back ad, both scheduled from the ET_WindowTouch handler.
     */
    protected static final int MSG_AD_DELAY = 102;

    protected static final int MSG_RESERVED = 136;
    Unbinder unbinder;
    @BindView(R.id.tab_home_tv)
    TextView tabHomeTv;
    @BindView(R.id.tab_vip_tv)
    TextView tabVipTv;
    @BindView(R.id.tab_vip_rl)
    RelativeLayout tabVipRl;
    @BindView(R.id.tab_mine_tv)
    TextView tabMineTv;
    @BindView(R.id.main_vp)
    ViewPager mainVp;
    @BindView(R.id.tab_vip_tag_tv)
    TextView tab_vip_tag_tv;
    private long lastTime;

    protected static final int MSG_HOME_AD_DELAY = 119;
    private Fragment[] fragments;
    private FG_Home homeFragment;
    /**
     * Set in loadExitAd's onAdLoaded to the first item of the loaded list.
     */
    private y.i adView;
    protected int tabIndex;
    /**
     * Delays in seconds from the cached ad config's f2, f7 and f8 params, read on a window-touch
     * event; a zero f2 or f7 delay means that timer is not scheduled.
     */
    private int delayAdSeconds;
    private int delayHomeAdSeconds;
    private int delayF8Seconds;
    private String[] tabFragmentTags = null;


    // 需要的权限
    private final String[] requiredPermissions = new String[]{
            "android.permission.READ_PHONE_STATE",
    };
    /**
     * The member flag is read when a message fires, not when it is posted, so a user who became a
     * member during the delay gets no back ad; the interstitial message is not gated by it.
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean isVip = new SPreferenceManager(BaseApplication.getContext(), "USER_INFO").getBoolean("isVip", false);
            switch (msg.what) {
                case MSG_AD_DELAY:
                    AdHelper.showHomeInterstitial(AC_Main.this);
                    break;
                case MSG_HOME_AD_DELAY:
                    if (!isVip) {
                        AdHelper.showBackAd(AC_Main.this, "首页");
                    }
                    break;
            }
        }
    };
    /**
     * Turns true only after the f2 delay parses, so the cached config is read again on each touch
     * event until then.
     */
    protected boolean adParamsLoaded = false;
    private VipFragment vipFragment;
    /**
     * Set together by showHomePopup and read later by showVipPopup, the popup dismiss listener and
     * the ad callbacks, which can run after the launch ad ends.
     */
    private String popupOriginalPrice;
    private String popupDate;
    String popupPrice;

    /**
     * 是否应该显示底部弹窗
     */
    final boolean shouldShowBottomDialog() {
        // With no popup date there is no popup. Otherwise the date is normalised to yyyy-MM-dd and
        // compared with the stored show date: a new date is stored, the shown flag is cleared and
        // true is returned; a repeated date returns the inverse of is_show_main_bottom_dialog,
        // which this class only ever writes as false. The method writes preferences, so each call
        // can change the next answer.
        if (TextUtils.isEmpty(this.popupDate)) {
            return false;
        }

        String currentDate = DateUtil.format(DateUtil.parse(this.popupDate, "yyyy-MM-dd"), "yyyy-MM-dd");
        if (currentDate.equals(AppPreferences.getInstance().getString("main_bottom_dialog_show_time"))) {
            return !AppPreferences.getInstance().getBoolean("is_show_main_bottom_dialog", false);
        }
        AppPreferences.getInstance().putString("main_bottom_dialog_show_time", currentDate);
        AppPreferences.getInstance().putBoolean("is_show_main_bottom_dialog", false);
        return true;
    }

    /**
     * Page order is fixed: 0 home, 1 member, 2 mine; selectTab, showVipTab, showVipBuyTab and the
     * tab events use these indices.
     */
    private void initMainPages() {
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColorInt(ContextCompat.getColor(this, com.qb.adsdk.R.color.white)).fitsSystemWindows(true).init();
        homeFragment = new FG_Home();
        vipFragment = new VipFragment();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(homeFragment);
        fragments.add(vipFragment);
        fragments.add(new MineFragment());
        // A limit of size − 1 (2 for three pages) keeps every page alive;
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach resumed.
        mainVp.setOffscreenPageLimit(fragments.size() - 1);
        MainPagerAdapter fragmentAdapter = new MainPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        fragmentAdapter.setFragments(fragments);
        mainVp.setAdapter(fragmentAdapter);

        // Fires for swipes and for setCurrentItem to a different page. selectTab calls
        // setCurrentItem on the page that is already current, which the pager does not report
        // again, so this does not loop. The status bar is restyled per page: white with dark icons
        // for home, transparent and not fitting system windows for member, and the accent colour
        // for mine.
        mainVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                switch (position) {
                    case 0:
                        EventReporter.onEvent("nav_home_click_2");
                        ImmersionBar.with(AC_Main.this).statusBarDarkFont(true).statusBarColorInt(ContextCompat.getColor(AC_Main.this, com.qb.adsdk.R.color.white)).fitsSystemWindows(true).init();
                        break;
                    case 1:
                        EventReporter.onEvent("nav_member_click_2");
                        ImmersionBar.with(AC_Main.this).statusBarDarkFont(false).statusBarColorInt(ContextCompat.getColor(AC_Main.this, R.color.transparent)).fitsSystemWindows(false).init();
                        break;
                    case 2:
                        EventReporter.onEvent("nav_my_click_2");
                        ImmersionBar.with(AC_Main.this).statusBarDarkFont(false).statusBarColorInt(ContextCompat.getColor(AC_Main.this, R.color.color_fe4660)).fitsSystemWindows(true).init();
                        break;
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The device group is captured when the request is made, and the same slot id is used for the
     * hot-launch interstitial below. The callbacks of HomeAdCallback, directly or through
     * AdInterstitialListener, set homePopupShown and may open the member popup.
     */
    private void showLaunchAd() {
        boolean specialGroup = AppStateManager.getInstance().isSpecialDeviceGroup();
        AdHelper.showInterstitialWithFallback(this, 273, new HomeAdCallback(this, specialGroup));
    }

    CustomDialog exitDialog;

    /**
     * Builds a non-cancelable exit prompt: tv_sure only closes it, while tv_cancel stores the exit
     * flag, reports the event, clears every notification, marks the splash holder as exiting and
     * quits through ActivityMgr. The exit ad is loaded into the dialog after it is shown.
     */
    private void showExitDialog() {
        View exitView = LayoutInflater.from(this).inflate(R.layout.dialog_exit_hint, null);
        TextView tv_title = exitView.findViewById(R.id.tv_title);
        RelativeLayout rl_ad_root = exitView.findViewById(R.id.rl_ad_root);
        RelativeLayout rl_ad = exitView.findViewById(R.id.rl_ad);
        TextView tv_sure = exitView.findViewById(R.id.tv_sure);
        TextView tv_cancel = exitView.findViewById(R.id.tv_cancel);
        // A failure to create or show the dialog is printed, and the listeners and ad load below
        // still run.
        try {
            exitDialog = DialogManager.getInstance(this).createDialog(null, null, null, null, null, exitView, null, null);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.setCancelable(false);
            exitDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                new SPreferenceManager(BaseApplication.getContext(), "sugarBean").put(CommonConstants.KEY_APP_EXIT, true);
                EventReporter.onEvent(BaseApplication.getContext(), "quit_app_2");
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancelAll();
                SplashViewHolder.getInstance().setExiting(true);
                ActivityMgr.getInstance().exitApp(true);
            }
        });
        loadExitAd(rl_ad, rl_ad_root, tv_title);

    }

    public TextView getVipTagTextView() {
        return tab_vip_tag_tv;
    }

    /**
     * 初始化远程配置项
     */
    protected void initRemoteConfig() {
        // Each request runs only while its cache string is empty, so once a config is stored it is
        // not fetched again here. On success the ad config is stored as JSON and a refresh event
        // is posted; ad config failures are ignored, while app config failures show the server's
        // error text.
        if (TextUtils.isEmpty(new SPreferenceManager(BaseApplication.getContext(), CommonConstants.SP_AD_CONFIG).getString(CommonConstants.KEY_AD_CONFIG, ""))) {
            ApiRequests.requestCdnData(this, AppInfoUtil.getDeviceId(BaseApplication.getContext()),
                    "YOUR_APP_ID",
                    AppInfoUtil.getMetaData(this, "UMENG_CHANNEL"),
                    "2.1.1",
                    y.w().m(),
                    new ResponseCallback<BN_AdConfig>(this) {
                        @Override
                        protected void onSuccess(BN_AdConfig bn_adConfig) {
                            SPreferenceManager adv = new SPreferenceManager(BaseApplication.getContext(), CommonConstants.SP_AD_CONFIG);
                            String strJson = new Gson().toJson(bn_adConfig);
                            adv.put(CommonConstants.KEY_AD_CONFIG, strJson);
                            // 刷新广告配置项
                            EventBus.getDefault().post(new ET_AC_Main_SpecialLogic(ET_AC_Main_SpecialLogic.TASKID_REFRESH_AD_CONFIG));
                        }

                        @Override
                        protected void onFailure(BN_Exception exception) {
                        }
                    }, false, null);
        }

        if (TextUtils.isEmpty(new SPreferenceManager(BaseApplication.getContext(), "APP_CONFIG_INFO").getString("SP_APP_CONFIG_KEY", ""))) {
            HttpApiBase.getAppConfig(this, new ResponseCallback<Map<String, String>>(this) {
                @Override
                protected void onSuccess(Map<String, String> configMap) {
                    String strJson = new Gson().toJson(configMap);
                    new SPreferenceManager(BaseApplication.getContext(), "APP_CONFIG_INFO").put("SP_APP_CONFIG_KEY", strJson);
                }

                @Override
                protected void onFailure(BN_Exception exception) {
                    ToastUtil.show(BaseApplication.getContext(), exception.getErrorDesc());
                }
            }, false, requestTag);
        }

    }

    public void refreshVipTag() {
        // The badge is shown only once the user record exists, with its text chosen by device
        // group; without a record this method leaves the badge as it was.
        if (AppStateManager.getInstance().getUserBean() != null) {
            tab_vip_tag_tv.setVisibility(View.VISIBLE);
            if (AppStateManager.getInstance().isSpecialDeviceGroup()) {
                tab_vip_tag_tv.setText("特惠");
            } else {
                tab_vip_tag_tv.setText("免费");
            }
        }
    }

    /** Draws again what needs the user's record once the start's login has fetched it. */
    public void refreshUserViews() {
        refreshVipTag();
        // vipFragment is created in initMainPages, so this must not run before onCreate has built
        // the pages.
        vipFragment.refreshUserView();
        // The day's popup waited for the record if it was due before.
        if (homePopupShown && shouldShowBottomDialog()) {
            showVipPopup();
        }
    }

    public void showVipPopup() {
        // The offer depends on the user's group: without the record, refreshUserViews offers it.
        if (AppStateManager.getInstance().getUserBean() == null) {
            return;
        }
        EventReporter.onEvent("home_vip_popup_show_2");
        EventReporter.onEventSelf("home_vip_popup_show_2");
        // Quit routes by device group: other groups go to the member page and its free-member ad,
        // while the special group goes straight to purchase. onRetry does nothing. However the
        // dialog closes, the dismiss listener shows the home float hint with popupPrice.
        AppDialogs.showMainBottomDialog(this, popupPrice, popupOriginalPrice, new AppDialogs.DialogActionListener() {
            @Override
            public void onQuit(Dialog dialog) {
                if (!AppStateManager.getInstance().isSpecialDeviceGroup()) {
                    EventReporter.onEvent("home_vip_popup_b_receive_click_2");
                    showVipTab();
                } else {
                    EventReporter.onEvent("home_vip_popup_a_view_click_2");
                    showVipBuyTab();
                }
                dialog.dismiss();
            }

            @Override
            public void onRetry(Dialog dialog) {
            }
        }).setOnDismissListener(dialog -> {
            homeFragment.showFloatHint(popupPrice);
        });
    }

    /**
     * Disables the member page's guide before switching to it, then starts its free-member ad;
     * nothing happens if the page was never created.
     */
    public void showVipTab() {
        if (vipFragment != null) {
            vipFragment.setNeedGuide(false);
            mainVp.setCurrentItem(1);
            vipFragment.playFreeVipAd();
        }
    }

    /**
     * Unlike showVipTab, the pager switches even when vipFragment is null.
     */
    public void showVipBuyTab() {
        mainVp.setCurrentItem(1);
        if (vipFragment != null) {
            vipFragment.startPurchase();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.log(AC_Main.class.getSimpleName() + " requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the member page shows its guide; otherwise back never finishes
        // this activity directly but opens the exit prompt.
        if (vipFragment != null && vipFragment.isGuideShown()) {
            return;
        }
        // 退出弹窗
        showExitDialog();
    }

    @OnClick({R.id.tab_home_tv, R.id.tab_mine_tv, R.id.tab_vip_rl})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.tab_home_tv:
                selectTab(0);
                break;
            case R.id.tab_vip_rl:
                selectTab(1);
                break;
            case R.id.tab_mine_tv:
                selectTab(2);
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundResource(R.color.color_05);
        EventRegister.register(this);
        // When the splash holder has a view it becomes the content view. A view can have only one
        // parent, so it is detached first, and any failure falls back to ac_main. ButterKnife
        // binds from whichever layout was set, so a reused view must contain the tab and pager
        // ids.
        View view = SplashViewHolder.getInstance().getView();
        if (view != null) {
            try {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
                setContentView(view);
            } catch (Exception e) {
                setContentView(R.layout.ac_main);
                e.printStackTrace();
            }

        } else {
            setContentView(R.layout.ac_main);
        }
        //主界面保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DialogStyle dialogTheme = new DialogStyle.Builder(this)
                .backgroundColor(android.R.color.white)
                .primaryColor(R.color.color_01)
                .alertIcon(android.R.drawable.ic_dialog_alert)
                .infoIcon(android.R.drawable.ic_dialog_info)
                .secondaryColor(R.color.color_02)
                .accentColor(R.color.color_01)
                .build();
        DialogManager.getInstance(this).setStyle(dialogTheme);
        // Portrait is forced on every version except API 26 (Android 8.0).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            // 强制为竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        unbinder = ButterKnife.bind(this);
        tabFragmentTags = getResources().getStringArray(R.array.tab_fragment_tag);
        EventReporter.onEvent("main_show_2");
        EventReporter.onEventSelf("main_show_2");
        SPreferenceManager sPreferenceManager = new SPreferenceManager(BaseApplication.getContext(), "sugarBean");
        // Comparing date strings means any change of calendar day, forward or back, resets the
        // daily count to 0 and stores today's date; a first run has an empty stored date and is
        // reset too.
        String getdate = sPreferenceManager.getString(CommonConstants.KEY_LAST_OPEN_DATE, "");
        String date = TimeUtil.format(new Date(), TimeUtil.DATE_PATTERN);
        // 跨天时重置当日计数
        if (TextUtils.isEmpty(getdate) || !date.equals(getdate)) {
            sPreferenceManager.put(CommonConstants.KEY_DAILY_COUNT, 0);
            sPreferenceManager.put(CommonConstants.KEY_LAST_OPEN_DATE, date);
        }

        // Order matters: the pages must exist before selectTab and refreshVipTag run, and
        // homeFragment and vipFragment must be set before any popup path uses them.
        initRemoteConfig();
        initMainPages();
        handleLaunchIntent(getIntent());
        // 检查更新
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                UpgradeHelper.getInstance(AC_Main.this).checkUpgrade(true);
            }
        }, 1000);
        // FG_Home_Data goes into ll_home_data, outside the pager; commitAllowingStateLoss lets the
        // commit go through even after state was saved. onNewIntent replaces it again when a login
        // is needed.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.ll_home_data, new FG_Home_Data());
        transaction.commitAllowingStateLoss();

        // Requested after the pages exist because its callbacks can reach showVipPopup, whose
        // dismiss listener uses homeFragment.
        showLaunchAd();
        selectTab(0);
        refreshVipTag();
    }

    @Override
    protected void onDestroy() {
        try {
            // The splash holder's view is detached so it is not left inside this activity's
            // hierarchy, and pending delayed ads are dropped so they cannot fire after destroy.
            View view = SplashViewHolder.getInstance().getView();
            if (view != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        delayHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }

    }

    /**
     * Three token outcomes. An invalid token clears the stored user info and requests a new one,
     * storing its uid and token on success. A network error shows the server error text, with the
     * detail added only when a connection exists. A token-less answer clears the user info and
     * relaunches this activity with needLogin; SINGLE_TOP with CLEAR_TOP delivers that to
     * onNewIntent when this activity is already at the top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ET_TokenLogic event) {
        if (event.taskId == ET_TokenLogic.TASKID_TOKEN_INVALIDE) {
            final SPreferenceManager mUserManager = new SPreferenceManager(this, "USER_INFO");
            mUserManager.clear();
            HttpApiBase.refreshToken(this, new ResponseCallback<BN_Person>(this) {
                @Override
                protected void onSuccess(BN_Person bn_person) {
                    mUserManager.put("S_USER_PASSPORTID", bn_person.getUid());
                    mUserManager.put("S_USER_TOKEN", bn_person.getToken());
                }

                @Override
                protected void onFailure(BN_Exception exception) {
                    ToastUtil.show(BaseApplication.getContext(), exception.getErrorDesc());
                }
            }, false, requestTag);

        } else if (event.taskId == ET_TokenLogic.TASKID_NETWORK_INVALIDE) {
            if (NetworkUtil.isConnected(this)) {
                ToastUtil.show(BaseApplication.getContext(), BaseApplication.getContext().getResources().getString(R.string.server_error) + event.getErrorDesc());
            } else {
                ToastUtil.show(BaseApplication.getContext(), BaseApplication.getContext().getResources().getString(R.string.server_error));
            }
        } else if (event.taskId == ET_TokenLogic.TASKID_TOKEN_LESS) {
            // Checked before the clear below, which removes isLogin along with the rest.
            if (!new SPreferenceManager(this, "USER_INFO").getBoolean("isLogin", false)) {
                SplashViewHolder.getInstance().setVisible(false);
            }
            new SPreferenceManager(this, "USER_INFO").clear();
            Intent intent = new Intent(this, AC_Main.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(BACK_TO_HOME_KEY, true);
            intent.putExtra("needLogin", true);
            startActivity(intent);

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so getIntent and later readers see this one.
        setIntent(intent);
        handleLaunchIntent(getIntent());
        // After the token-less answer: a new FG_Home_Data logs the device in again.
        if (intent.getBooleanExtra("needLogin", false)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.ll_home_data, new FG_Home_Data()).commitAllowingStateLoss();
        }

    }

    /**
     * Only indices 0 to 2 recolour the tabs; any other index still reaches setCurrentItem, which
     * the pager clamps to its page range, and leaves the colours unchanged.
     */
    public void selectTab(int index) {
        // 切换底部 tab
        mainVp.setCurrentItem(index);
        switch (index) {
            case 0:
                tabHomeTv.setTextColor(ContextCompat.getColor(this, R.color.color_fe4660));
                tabVipTv.setTextColor(ContextCompat.getColor(this, R.color.color_black_65));
                tabMineTv.setTextColor(ContextCompat.getColor(this, R.color.color_black_65));
                tabHomeTv.setSelected(true);
                tabVipTv.setSelected(false);
                tabMineTv.setSelected(false);
                break;
            case 1:
                tabHomeTv.setTextColor(ContextCompat.getColor(this, R.color.color_black_65));
                tabVipTv.setTextColor(ContextCompat.getColor(this, R.color.color_fe4660));
                tabMineTv.setTextColor(ContextCompat.getColor(this, R.color.color_black_65));
                tabHomeTv.setSelected(false);
                tabVipTv.setSelected(true);
                tabMineTv.setSelected(false);
                break;
            case 2:
                tabHomeTv.setTextColor(ContextCompat.getColor(this, R.color.color_black_65));
                tabVipTv.setTextColor(ContextCompat.getColor(this, R.color.color_black_65));
                tabMineTv.setTextColor(ContextCompat.getColor(this, R.color.color_fe4660));
                tabHomeTv.setSelected(false);
                tabVipTv.setSelected(false);
                tabMineTv.setSelected(true);
                break;
        }

    }

    private void handleLaunchIntent(Intent data) {
        if (data != null) {
            boolean isBackToFind = data.getBooleanExtra(BACK_TO_FIND_KEY, false);
            boolean isFromNotification = data.getBooleanExtra(FROM_NOTIFICATION_KEY, false);
            int linkType = data.getIntExtra("linkType", 0);
            boolean isFirst = data.getBooleanExtra("first", false);
        }
    }

    /**
     * REMOVE cancels both ad timers, which AdInterstitialListener posts while an ad is on screen.
     * TOUCH reads the cached config until f2 parses, then clears and restarts both timers, so each
     * touch event pushes the delayed ads back by their full delay. For example, with f2 n = "30"
     * the home interstitial fires 30 s after the last touch event unless a later event cancels it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ET_WindowTouch event) {
        if (event.taskId == ET_WindowTouch.TASK_REMOVE_TOUCH_WINDOW) {
            if (delayHandler != null) {
                delayHandler.removeMessages(MSG_AD_DELAY);
                delayHandler.removeMessages(MSG_HOME_AD_DELAY);
            }
        } else if (event.taskId == ET_WindowTouch.TASK_TOUCH_WINDOW) {
            if (delayHandler == null) {
                return;
            }
            if (!adParamsLoaded) {
                SPreferenceManager sPreferenceManager = new SPreferenceManager(BaseApplication.getContext(), CommonConstants.SP_AD_CONFIG);
                Gson gson = new Gson();
                String strJson = sPreferenceManager.getString(CommonConstants.KEY_AD_CONFIG, "");
                // A parse error, such as a non-numeric n, is printed. Values set before the error
                // stay, and because adParamsLoaded is set right after f2, an error after that
                // point is not read again.
                try {
                    if (!TextUtils.isEmpty(strJson)) {
                        BN_AdConfig cacheBN_adConfig = gson.fromJson(strJson, BN_AdConfig.class);
                        BN_AdConfig.ParamsBean paramsBean = cacheBN_adConfig.getParams();
                        if (paramsBean != null) {
                            BN_AdConfig.ParamsBean.F2Bean f2Bean = paramsBean.getF2();
                            BN_AdConfig.ParamsBean.F2Bean f7Bean = paramsBean.getF7();
                            BN_AdConfig.ParamsBean.F2Bean f8Bean = paramsBean.getF8();
                            if (f2Bean != null) {
                                delayAdSeconds = Integer.parseInt(f2Bean.getN());
                                adParamsLoaded = true;
                            }

                            if (f7Bean != null) {
                                delayHomeAdSeconds = Integer.parseInt(f7Bean.getN());
                            }

                            if (f8Bean != null) {
                                delayF8Seconds = Integer.parseInt(f8Bean.getN());
                            }


                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Removing first leaves at most one pending message of each kind.
            delayHandler.removeMessages(MSG_AD_DELAY);
            delayHandler.removeMessages(MSG_HOME_AD_DELAY);
            LogUtil.log("delay_n", delayAdSeconds + "");
            if (delayAdSeconds != 0) {
                // Seconds become milliseconds: 30 becomes 30000.
                delayHandler.sendEmptyMessageDelayed(MSG_AD_DELAY, delayAdSeconds * 1000);
            }
            if (delayHomeAdSeconds != 0) {
                delayHandler.sendEmptyMessageDelayed(MSG_HOME_AD_DELAY, delayHomeAdSeconds * 1000);
            }
        }
    }

    private void loadExitAd(final RelativeLayout rl_ad, final RelativeLayout rl_ad_root, TextView tv_title) {
        // Nothing loads for the special device group, for members, or when AppStateManager reports
        // no ad ready; in those cases the title stays visible. Otherwise the title is hidden,
        // onAdLoaded keeps the first item of the list in adView and places it in rl_ad, and
        // onAdError hides the whole rl_ad_root so the dialog shows no empty frame.
        if (AppStateManager.getInstance().isSpecialDeviceGroup()) {
            return;
        }
        boolean isVip = new SPreferenceManager(BaseApplication.getContext(), "USER_INFO").getBoolean("isVip", false);
        if (AppStateManager.getInstance().isAdReady() && !isVip) {
            tv_title.setVisibility(View.GONE);
            // Width in dp is the screen width in px less two 50 dp margins. For example, 1080 px
            // at density 3 gives (1080 − 300) / 3 = 260 dp.
            float dipWidth = DensityUtil.px2dip(this, net.lucode.hackware.magicindicator.buildins.UIUtil.getScreenWidth(this) - DensityUtil.dip2px(this, 50.0F) * 2.0F);
            try {
                y.w().a(this, CommonConstants.POS_EXIT_AD, dipWidth, 1, new AdLoadCallback() {
                    @Override
                    public void onAdLoaded(List<y.i> adList) {
                        adView = adList.get(0);
                        adView.a(rl_ad);
                    }

                    @Override
                    public void onAdError(String content) {
                        super.onAdError(content);
                        rl_ad_root.setVisibility(View.GONE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showHomePopup(String price, String originalPrice, String popDate) {
        // The popup data is stored first so that later callers can use it. If
        // shouldShowBottomDialog is false, only the home float hint appears. Members get the popup
        // at once. Non-members get it here only after homePopupShown is set; before that, the ad
        // callbacks show it when the launch ad flow ends. showVipPopup itself still waits for the
        // user record.
        this.popupPrice = price;
        this.popupOriginalPrice = originalPrice;
        this.popupDate = popDate;
        // 底部弹窗是否需要展示
        boolean shouldShow = shouldShowBottomDialog();
        if (shouldShow) {
            boolean isVip = new SPreferenceManager(BaseApplication.getContext(), "USER_INFO").getBoolean("isVip", false);
            if (isVip) {
                showVipPopup();
            } else {
                // 非会员需等启动插屏流程结束后再展示
                if (homePopupShown) {
                    showVipPopup();
                }
            }
        } else {
            homeFragment.showFloatHint(price);
        }
    }

    /**
     * Set to true when the launch ad flow ends: the ad closes, fails to show, or
     * HomeAdCallback.callback runs. This class never resets it, and it is package-private so the
     * two callback classes can set it.
     */
    boolean homePopupShown;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ET_AC_Main_SpecialLogic event) {
        // Dispatches by task id. The private-dialog task does nothing here, and hot launch shows
        // the slot 273 interstitial to non-members. The tab tasks switch pages, each guarded
        // against a pager that is not yet bound. The refresh-ad-config task posted by
        // initRemoteConfig matches no branch here.
        if (event.taskId == ET_AC_Main_SpecialLogic.TASKID_CHECK_PRIVATE_DIALOG) {
        } else if (event.taskId == ET_AC_Main_SpecialLogic.TASKID_SHOW_HOT_LAUNCHER_AD) {
            LogUtil.log("展示热启动【插屏or全屏】");
            boolean isVip = new SPreferenceManager(BaseApplication.getContext(), "USER_INFO").getBoolean("isVip", false);
            if (isVip) {
                return;
            }
            AdHelper.showInterstitialByType(this, 273);
        } else if (event.taskId == ET_AC_Main_SpecialLogic.TASKID_SWITCH_VIP_TAB) {
            if (mainVp == null) {
                return;
            }
            showVipTab();
            return;
        } else if (event.taskId == ET_AC_Main_SpecialLogic.TASKID_SWITCH_VIP_TAB_NO_AD) {
            if (mainVp == null) {
                return;
            }
            mainVp.setCurrentItem(1);
        } else if (event.taskId == ET_AC_Main_SpecialLogic.TASKID_SWITCH_HOME_TAB) {
            if (mainVp == null) {
                return;
            }
            mainVp.setCurrentItem(0);
        } else if (event.taskId == ET_AC_Main_SpecialLogic.TASKID_SWITCH_VIP_TAB_BUY) {
            if (mainVp == null) {
                return;
            }
            showVipBuyTab();
        }
    }

}
