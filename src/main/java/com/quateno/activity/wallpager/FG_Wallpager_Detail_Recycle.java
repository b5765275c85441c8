/*
 * Shows a full-screen, vertically paged feed of wallpapers and lets the user set, download,
 * collect or share the item on screen. Dynamic items play through one shared video player and
 * static ones load as images. Pages come from a cached list, then from loadWallpapers on refresh
 * or load-more, and showWallpaperAt runs each time a page settles, which also drives the switch
 * full-screen ad. Set and download requests arrive as EventBus events and pass through storage
 * permission checks and handleWallpaperAction, which proceeds directly or goes through an unlock
 * dialog, a rewarded ad, an ad countdown dialog or a paid order before handlePendingReward or
 * startDownload finishes the work. Download results come back on downloadHandler, and loaded feed
 * ads are queued and spliced into the list by adHandler, with currentPosition, currentWallpaper
 * and rewardVideoOk tying these asynchronous steps together.
 */
package com.quateno.activity.wallpager;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import app.base.listener.AdCallback;
import app.HttpApiBase;
import core.app.state.AppConfigDataHelper;
import core.app.state.AppForegroundMonitor;

import butterknife.BindView;
import butterknife.OnClick;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.callback.ResponseCallback;
import com.common.android.library_common.devDownload.DLFileInfo;
import com.common.android.library_common.devDownload.DLManager;
import com.common.android.library_common.devDownload.DLTask;
import com.common.android.library_common.devDownload.DownloadHelper;
import com.common.android.library_common.fragment.FG_BtCommonBase;
import com.common.android.library_common.fragment.utils.Constants;
import com.common.android.library_common.http.bean.BN_Exception;
import com.common.android.library_common.util_common.ClickUtil;
import com.common.android.library_common.util_common.LogUtil;
import com.common.android.library_common.util_common.DensityUtil;
import com.common.android.library_common.util_common.LoadingDialog;
import com.common.android.library_common.util_common.NetworkUtil;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.common.android.library_common.util_common.ToastUtil;
import com.common.android.library_common.util_common.eventtype.ET_WindowTouch;
import com.common.android.library_common.util_common.recycleview.footer.LoadMoreFooterView;
import com.common.android.library_common.util_ui.AC_Base;
import com.common.android.library_common.util_ui.AC_ContainFGBase;
import com.common.android.library_common.util_ui.OnKeyDownListener;
import com.common.android.library_custom_dialog.CustomDialog;
import com.common.android.library_imageloader.BitmapLoadListener;
import com.common.android.library_imageloader.ImageLoaderManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.quateno.activity.my.FG_WeixinLogin;
import com.quateno.activity.my.FG_WeixinShare;
import com.quateno.activity.wallpager.adapter.AD_Wallpager_Recycle;
import com.quateno.bean.ConfigBean;
import com.quateno.bean.ET_AC_Main_SpecialLogic;
import com.quateno.bean.PayRespBean;
import com.quateno.bean.ProductBean;
import com.quateno.bean.VipConfigBean;
import com.quateno.bean.ad.BN_AdConfig;
import com.quateno.bean.ad.BN_RequestAd;
import com.quateno.bean.eventtypes.ET_HomePageDataSpecailLogic;
import com.quateno.bean.eventtypes.ET_HomeSpecialLogic;
import com.quateno.bean.eventtypes.ET_PaySpecailLogic;
import com.quateno.bean.eventtypes.ET_WallpagerSpecialLogic;
import com.quateno.bean.wallpager.BN_Wallpager;
import com.quateno.bean.wallpager.BN_WallpagerBody;
import com.quateno.bean.wallpager.hm.HM_Wallpager_Id;
import com.quateno.customview.ImageToast;
import com.quateno.pay.PayType;
import com.quateno.pay.WeixinPay;
import com.quateno.ttldx.AppStateManager;
import com.quateno.ttldx.OnViewPagerListener;
import com.quateno.ttldx.ViewPagerLayoutManager;
import com.quateno.ttldx.callback.DrawVideoAdCallback;
import com.quateno.ttldx.callback.RewardVideoCallback;
import com.quateno.ttldx.event.OnAdCountDownFinishEvent;
import com.quateno.ttldx.event.OnFuncSetSuccessEvent;
import com.quateno.ttldx.service.LdxWallpaperService;
import com.quateno.ttldx.ui.fragment.dialog.AdCountDownDialogFragment;
import com.quateno.utils.AdHelper;
import com.quateno.utils.AppDialogs;
import com.quateno.utils.AppPreferences;
import com.quateno.utils.EventReporter;
import com.quateno.utils.GalleryUtils;
import com.quateno.utils.JsonUtils;
import com.quateno.utils.NumberUtils;
import com.quateno.utils.RemoteConfigUtils;
import com.quateno.utils.cache.ImageUrlCache;
import com.qb.adsdk.b0;
import com.qb.adsdk.callback.AdFullVideoResponse;
import com.qb.adsdk.callback.AdInterstitialResponse;
import com.qb.adsdk.callback.AdLoadListener;
import com.qb.adsdk.callback.AdNativeExpressResponse;
import com.qb.adsdk.callback.AdResponse;
import com.qb.adsdk.x;
import com.qb.adsdk.y;
import com.tencent.liteav.basic.util.TXCCommonUtil;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.zigan.ttdtbz.R;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * When hosted by an AC_ContainFGBase the fragment registers itself as that activity's key-down
 * listener in onCreate, and storage permission results are routed back to it through
 * EasyPermissions callbacks.
 */
public class FG_Wallpager_Detail_Recycle extends FG_BtCommonBase implements EasyPermissions.PermissionCallbacks, OnKeyDownListener {

    /**
     * The same extension is given to the player's cache config in initPlayer and appended by
     * cacheFileName, so prepareWallpaperFile looks for cached files named as an MD5 hash followed
     * by ".ldx".
     */
    private static final String CACHE_EXT = "ldx";
    /**
     * Static, so it is shared by every instance; onCreate sets it before initData calls
     * initPlayer, which passes it to the player as its cache folder.
     */
    private static String cacheDir = "";

    private static final int BUFFER_SIZE = 4096;
    /**
     * Request codes passed to EasyPermissions; onPermissionsGranted compares them to resume either
     * setting the wallpaper or downloading after the user grants storage access.
     */
    private static final int REQUEST_CODE_SET_WALLPAPER = 1059;
    public static final int DELAY_MS = 5 * 1000;
    /**
     * Message code on adHandler that splices at most one queued ad into the feed; it is sent after
     * every ad load result, successful or failed, and after a failure in loadWallpaperAd.
     */
    public static final int MSG_LOAD_ADS = 51;
    /**
     * Message code on adHandler that shows the current page again when arg1 is not 100; the image
     * and cover load callbacks in showWallpaperAt remove any pending ones once a bitmap arrives.
     */
    public static final int MSG_LOAD_PERCENT = 85;
    private static final int REQUEST_CODE_DOWNLOAD = 1043;
    /**
     * Swipe guide views of the page last passed to showSwipeGuide; guideShown holds the stored
     * KEY_SWIPE_GUIDE_SHOWN value read there, and the item click in showWallpaperAt hides the
     * guide only when it was false.
     */
    private RelativeLayout guideLayout;
    private boolean guideShown;
    private ObjectAnimator guideAnimator;


    @BindView(R.id.fl_ad_show_count_tv)
    TextView fl_ad_show_count_tv;
    @BindView(R.id.set_wallpaper_guide_cl)
    ConstraintLayout set_wallpaper_guide_cl;
    @BindView(R.id.fl_vip)
    ConstraintLayout fl_vip;
    @BindView(R.id.iv_vol)
    ImageView iv_vol;
    @BindView(R.id.tv_vip_price)
    TextView tv_vip_price;
    @BindView(R.id.ll_set_wallpaper_guide)
    LinearLayout ll_set_wallpaper_guide;
    @BindView(R.id.ll_back)
    LinearLayout mLlBack;
    @BindView(R.id.recyclerview)
    IRecyclerView mRecyclerview;
    protected Bitmap wallpaperBitmap;
    /**
     * Count of free uses read from the KEY_USED_FREE_COUNT preference and compared with
     * maxFreeCount; maxFreeCount comes from the F4 entry of the stored ad config and stays 0
     * without it, so by default any count passes the free check.
     */
    protected int unlockedCount;
    /**
     * Result of the last completed download, stored on MSG_DONE and read by saveToAlbum and by the
     * countdown finish handler to decide between saving and downloading again.
     */
    protected DLFileInfo downloadFileInfo;
    protected Bitmap thumbBitmap;
    protected int maxFreeCount;
    protected SPreferenceManager adConfigPrefs;
    boolean isLoaded;
    /**
     * Item index saved by the download event so a later payment success can resume the download
     * for that item.
     */
    private int downloadPosition;
    List<BN_RequestAd> requestAds;


    @SuppressLint("LongLogTag")
    private void startRewardFlow() {
        showRewardVideoAd();
    }

    /**
     * Called on PLAY_EVT_PLAY_END from the player listener, so a dynamic wallpaper loops from the
     * start instead of stopping on its last frame.
     */
    private void restartPlayback() {
        if (vodPlayer != null) {
            vodPlayer.seek(0);
            vodPlayer.resume();
        }
    }

    private boolean unlockForDownload;
    /**
     * Two-decimal price set in showUnlockDialog and reused by every later payForWallpaper call,
     * including the pay-request event and the retry in the payment-cancel dialog.
     */
    private String unlockPrice;
    CustomDialog unlockDialog;


    /**
     * Closes the unlock dialog after reporting the quit click; unlockDialog must already have been
     * created before this listener runs.
     */
    private void onUnlockQuitClick(View view) {
        EventReporter.onEvent("ldx_unlock_page_quit_click");
        unlockDialog.dismiss();

    }

    /**
     * Records the unlock for the current item, saves the no-remind choice when the box is ticked,
     * then starts the rewarded video flow; agreeChecked is a one-element array so toggleRemember
     * can flip the same flag from a click listener.
     */
    private void onUnlockConfirm(boolean[] agreeChecked, View view) {
        BN_Wallpager wallpager = this.currentWallpaper;
        if (wallpager != null) {
            RemoteConfigUtils.saveUnlockRecord(2, wallpager.getId());
        }

        EventReporter.onEvent("ldx_unlock_page_unlock_click");
        if (agreeChecked[0]) {
            RemoteConfigUtils.setNoRemind();

        }

        showRewardVideoAd();
        unlockDialog.dismiss();

    }

    /**
     * The icon is set from the flag's old value before the flag flips: a ticked box switches to
     * the unselected icon and becomes unticked, an unticked box switches to the selected icon and
     * becomes ticked.
     */
    private static void toggleRemember(boolean[] agreeChecked, ImageView ivToken, View tvToken) {

        if (agreeChecked[0]) {
            ivToken.setImageResource(R.drawable.icon_remember_unselect);

        } else {

            ivToken.setImageResource(R.drawable.icon_remember_selected);
        }
        agreeChecked[0] = !agreeChecked[0];
    }

    /**
     * Copies the downloaded file into the gallery: as an image when its type is jpg, otherwise as
     * a video. The success dialog is shown after the copy, and any exception is only logged.
     */
    private void saveToAlbum() {
        try {
            LoadingDialog.dismiss();
            if (downloadFileInfo == null) {
                return;
            }

            // The saved path is the download directory plus file name from DLFileInfo, the same
            // file DLManager reported as done.
            String savedVideoPath = downloadFileInfo.getDirPath() + File.separator + downloadFileInfo.getFileName();
            Log.i("apiJsonfilelocal", savedVideoPath);
            if (currentWallpaper != null) {
                EventReporter.onEventWithSourceAndType("details_page_download_successful_2", currentWallpaper.isDynamic() ? Constants.LABEL_DYNAMIC : Constants.LABEL_STATIC, currentWallpaper.getCategoryName()
                );
            }


            File saveVideoFile = new File(savedVideoPath);
            // The file type comes from downloadWallpaper, which asks for mp4 for dynamic items and
            // jpg for static ones, so any type other than jpg is handed to the gallery as a video.
            if (downloadFileInfo.getFileType().equalsIgnoreCase("jpg")) {
                GalleryUtils.saveImage(BaseApplication.getContext(), saveVideoFile);
                ToastUtil.show(BaseApplication.getContext(), "图片已保存到相册");
            } else {
                GalleryUtils.saveVideo(BaseApplication.getContext(), saveVideoFile);
                ToastUtil.show(BaseApplication.getContext(), "视频已保存到相册");
            }
            showSetSuccessDialog(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rereads the used-free count; at or above maxFreeCount the wallpaper is set at once. Below
     * it, a non-VIP user with an ad ready gets the countdown dialog with funType 2, handled later
     * in onAdCountDownFinishEvent, and everyone else proceeds without an ad. A "set" event for the
     * item is posted in every case.
     */
    private void checkSetWallpaperUnlock() {
        unlockedCount = appSharedPreferences.getInt(Constants.KEY_USED_FREE_COUNT, 0);
        if (unlockedCount >= maxFreeCount) {
            rewardVideoOk = true;
            handlePendingReward();
        } else {
            getUserInfo();
            if (AppStateManager.getInstance().isAdReady() && !FG_BtCommonBase.ISVIP) {
                // The tag lookup stops a second countdown dialog from being stacked over one that
                // is already showing; the pending action then waits for the existing dialog's
                // finish event.
                if (getFragmentManager().findFragmentByTag("AdCountDownDialogFragment") == null) {
                    AdCountDownDialogFragment.newInstance(0, adCountDownTaskId, 2, currentWallpaper.isDynamic(), currentWallpaper.getCategoryName())
                            .show(getFragmentManager(), "AdCountDownDialogFragment");
                }
            } else {
                rewardVideoOk = true;
                handlePendingReward();
            }
        }
        ET_HomePageDataSpecailLogic event = new ET_HomePageDataSpecailLogic(ET_HomePageDataSpecailLogic.TASKID_ADD_EVENT);
        event.imageid = currentWallpaper.getId();
        event.type = "set";
        EventBus.getDefault().post(event);
    }

    protected AdFullVideoResponse fullVideoAd;

    /**
     * Shows the first-run set-wallpaper guide until the user taps it; guideVisible makes
     * handleBackPress ignore back presses while the guide is on screen.
     */
    private void showDetailGuide() {
        if (!AppPreferences.getInstance().getBoolean("already_show_detail_guide_key")) {
            guideVisible = true;
            set_wallpaper_guide_cl.setVisibility(View.VISIBLE);
            ll_set_wallpaper_guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ClickUtil.canClick()) {
                        return;
                    }
                    // The seen flag is saved before the network check, so even a tap rejected for
                    // lack of connection keeps the guide from appearing on later visits.
                    AppPreferences.getInstance().putBoolean("already_show_detail_guide_key", true);

                    if (!NetworkUtil.isConnected(getContext())) {
                        ToastUtil.show(BaseApplication.getContext(), getContext().getResources().getString(R.string.network_unnormal_3));
                        return;
                    }
                    // Posts the same WALL_ITEM_CLICK event that this fragment's
                    // ET_WallpagerSpecialLogic subscriber handles as a set-wallpaper request for
                    // the current position.
                    ET_WallpagerSpecialLogic logicEvent = new ET_WallpagerSpecialLogic(ET_WallpagerSpecialLogic.TASKID_WALL_ITEM_CLICK);
                    logicEvent.pos = currentPosition;
                    logicEvent.fromPageIdentity = currentPageIdentity;
                    EventBus.getDefault().post(logicEvent);
                    guideVisible = false;
                    set_wallpaper_guide_cl.setVisibility(View.GONE);

                }
            });

        }
    }

    /**
     * Pauses a dynamic wallpaper when the app moves to the background and resumes it on return;
     * inBackground is also read by the player listener, so playback that starts while in the
     * background is paused as soon as it renders.
     */
    AppForegroundMonitor.OnAppStateListener backgroundListener = new AppForegroundMonitor.OnAppStateListener() {
        @Override
        public void onBecameBackground() {
            LogUtil.logTag("playevent", "onBecameBackground111111");

            inBackground = true;
            if (wallpapers.get(currentPosition).isDynamic()) {
                if (vodPlayer != null) {
                    LogUtil.logTag("playevent", "onBecameBackground2222222");

                    vodPlayer.pause();
                }
            }

        }

        @Override
        public void onBecameForeground() {

            LogUtil.logTag("playevent", "onBecameForeground1111");

            inBackground = false;
            if (wallpapers.get(currentPosition).isDynamic()) {
                if (vodPlayer != null) {
                    if (!vodPlayer.isPlaying()) {
                        vodPlayer.resume();
                    }
                }
            }
        }
    };

    /**
     * From the F3 entry of the stored ad config; it spaces feed ads in adHandler and sets how
     * often showWallpaperAt shows the switch full-screen ad, with 0 turning that ad off.
     */
    int adInterval = 0;
    /**
     * Set when the back full-screen ad shows; the startup interstitial callback in initData then
     * caches its response instead of showing it over that ad.
     */
    protected boolean adShown = false;

    /**
     * Queues of loaded ads waiting to be placed in the feed; each MSG_LOAD_ADS takes from the
     * head, express ads before draw-video ads.
     */
    protected List<y.d_2> drawVideoAds = new ArrayList<>();
    protected List<y.i> expressAds = new ArrayList<>();
    protected int loadIndex = 0;


    /**
     * Backs the adapter and may hold ad placeholders, items whose mExpressAd or mDrawVideoAd is
     * set, beside real wallpapers.
     */
    protected List<BN_Wallpager> wallpapers = new ArrayList<>();
    protected AD_Wallpager_Recycle adapter;
    protected BN_WallpagerBody wallpaperBody;
    /**
     * True while the first-run guide is visible; blocks handleBackPress.
     */
    private boolean guideVisible = false;

    /**
     * Registered with DLManager in onCreateView and removed in onDestroyView. The extra string
     * given to DownloadHelper holds currentPageIdentity followed by the playTask flag, so messages
     * for downloads started elsewhere are dropped by the identity check.
     */
    private Handler downloadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DLTask dlTask = null;
            Object obj = msg.obj;
            if (obj instanceof DLTask) {
                dlTask = (DLTask) obj;
            }

            DLFileInfo dlFileInfo = dlTask.getFileInfo();
            if (dlFileInfo == null || !dlFileInfo.getExtra().contains(String.valueOf(currentPageIdentity))) {
                //此界面不响应
                return;
            }


            switch (msg.what) {
                case DLManager.MSG_PROGRESS: {

                    // Progress is a percentage; the dialog text is updated on the UI thread and
                    // the dialog is closed once it reaches 100.
                    final long percent = dlTask.getProgress();


                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            updateProgress(percent + "%");
                            if (percent == 100) {
                                //隐藏进度对话框
                                if (progressDialog != null)
                                    progressDialog.dismissAllowingStateLoss();
                            }
                        });
                    }
                    LogUtil.logTag("percent", "" + percent);

                    break;
                }

                case DLManager.MSG_FAILED: {
                    if (progressDialog != null)
                        progressDialog.dismissAllowingStateLoss();

                    break;
                }
                case DLManager.MSG_DONE: {
                    if (progressDialog != null)
                        progressDialog.dismissAllowingStateLoss();

                    // The file info is kept for every finished download, but only jpg or mp4 files
                    // whose extra contains "false" are saved here. For example, page identity 42
                    // with playTask false gives "42false" and is saved; "42true" is kept for the
                    // countdown finish event to save.
                    downloadFileInfo = dlTask.getFileInfo();
                    boolean shouldSave = (downloadFileInfo.getFileType().equalsIgnoreCase("jpg") ||
                            downloadFileInfo.getFileType().equalsIgnoreCase("mp4"))
                            && dlFileInfo.getExtra().contains(String.valueOf(false));

                    if (shouldSave) {
                        saveToAlbum();

                    }

                }
                break;
                default:
                    break;

            }
        }
    };


    /**
     * Acts only on events carrying this fragment's adCountDownTaskId and ad position 0. funType 1
     * is a download: adShow starts a download that is not saved yet, showSuccess saves the stored
     * file or downloads it if none exists, anything else downloads and saves. Other funTypes
     * unlock setting: adShow only caches the file, while both other outcomes mark the reward and
     * apply it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdCountDownFinishEvent(OnAdCountDownFinishEvent event) {
        if (event == null) {
            return;
        }
        if (event.taskId != adCountDownTaskId) {
            return;
        }
        if (event.mAdPosition == 0) {
            if (event.funType == 1) {
                //下载
                if (event.adShow) {
                    downloadWallpaper(currentPosition, true);
                } else if (event.showSuccess) {

                    if (downloadFileInfo != null) {
                        saveToAlbum();
                    } else {
                        startDownload(currentPosition);
                    }
                } else {
                    startDownload(currentPosition);
                }

            } else {
                //解锁
                if (event.adShow) {
                    if (currentWallpaper != null) {
                        prepareWallpaperFile(currentWallpaper.getSourceUrl(), currentWallpaper.isDynamic(), true);
                    }
                } else if (event.showSuccess) {
                    rewardVideoOk = true;
                    handlePendingReward();

                } else {
                    rewardVideoOk = true;
                    handlePendingReward();
                }
            }

        }
    }

    private Handler adHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Places one queued ad per message. At position 0 it goes at index 3, or at the
                // end when the list has three items or fewer. Otherwise, with the last ad at L, it
                // goes right after the current page when L + adInterval < currentPosition, else at
                // L + adInterval + 1: with adInterval 3 and current page 5, L = 1 gives index 6
                // and L = 4 gives index 8.
                case MSG_LOAD_ADS: {

                    try {
                        if (expressAds.size() > 0 || drawVideoAds.size() > 0) {
                            //选择可以插入的位置

                            BN_Wallpager wallpager;
                            if (expressAds.size() > 0) {
                                if (currentPosition == 0) {
                                    wallpager = new BN_Wallpager();
                                    wallpager.mExpressAd = expressAds.get(0);
                                    if (adapter.getData().size() > 3) {
                                        adapter.getData().add(3, wallpager);
                                        adapter.notifyItemInserted(3);
                                        adapter.notifyItemRangeChanged(3, adapter.getData().size() - 3);
                                    } else {
                                        adapter.getData().add(wallpager);

                                        adapter.notifyItemInserted(adapter.getData().size() - 1);
                                        adapter.notifyItemRangeChanged(adapter.getData().size() - 1, 1);
                                    }


                                } else {

                                    // findLastAdPosition scans wallpapers from the end, so only
                                    // the most recent ad placeholder sets the spacing for the next
                                    // one.
                                    int lastAdPosition = findLastAdPosition();
                                    if (lastAdPosition != -1) {
                                        //上一个广告的位置加上间隔adInterval是否在当前位置之前
                                        if (lastAdPosition + adInterval < currentPosition) {
                                            //在当前位置之后插入
                                            if (currentPosition + 1 < adapter.getData().size()) {
                                                wallpager = new BN_Wallpager();
                                                wallpager.mExpressAd = expressAds.get(0);
                                                adapter.getData().add(currentPosition + 1, wallpager);
                                                adapter.notifyItemInserted(currentPosition + 1);
                                                adapter.notifyItemRangeChanged(currentPosition + 1, adapter.getData().size() - (currentPosition + 1));


                                            }


                                        } else {
                                            //上一个广告之后间隔adInterval位置插入
                                            if (lastAdPosition + adInterval + 1 < adapter.getData().size()) {
                                                wallpager = new BN_Wallpager();
                                                wallpager.mExpressAd = expressAds.get(0);

                                                adapter.getData().add(lastAdPosition + adInterval + 1, wallpager);
                                                adapter.notifyItemInserted(lastAdPosition + adInterval + 1);
                                                adapter.notifyItemRangeChanged(lastAdPosition + adInterval + 1, adapter.getData().size() - (lastAdPosition + adInterval + 1));


                                            }

                                        }


                                    } else {
                                        //没有广告,在当前位置后间隔3个位置插入广告
                                        if (currentPosition + 1 < adapter.getData().size()) {
                                            wallpager = new BN_Wallpager();
                                            wallpager.mExpressAd = expressAds.get(0);
                                            int insertPos = currentPosition + 3;
                                            if (insertPos > adapter.getData().size() - 1) {
                                                adapter.getData().add(wallpager);
                                                adapter.notifyItemInserted(adapter.getData().size() - 1);
                                                adapter.notifyItemRangeChanged(adapter.getData().size() - 1, 1);

                                            } else {
                                                adapter.getData().add(insertPos, wallpager);
                                                adapter.notifyItemInserted(insertPos);
                                                adapter.notifyItemRangeChanged(insertPos, adapter.getData().size() - insertPos);

                                            }

                                        }
                                    }
                                }

                                // The head ad leaves the queue even when every bounds check failed
                                // and nothing was inserted, so an ad that finds no slot is dropped
                                // rather than retried on the next message.
                                expressAds.remove(0);

                            } else {

                                // Draw-video ads follow the same placement rules as express ads
                                // above and are used only when no express ad is queued.
                                if (currentPosition == 0) {
                                    wallpager = new BN_Wallpager();
                                    wallpager.mDrawVideoAd = drawVideoAds.get(0);
                                    if (adapter.getData().size() > 3) {
                                        adapter.getData().add(3, wallpager);
                                        adapter.notifyItemInserted(3);
                                        adapter.notifyItemRangeChanged(3, adapter.getData().size() - 3);
                                    } else {
                                        adapter.getData().add(wallpager);

                                        adapter.notifyItemInserted(adapter.getData().size() - 1);
                                        adapter.notifyItemRangeChanged(adapter.getData().size() - 1, 1);
                                    }


                                } else {

                                    int lastAdPosition = findLastAdPosition();
                                    if (lastAdPosition != -1) {
                                        //上一个广告的位置加上间隔adInterval是否在当前位置之前
                                        if (lastAdPosition + adInterval < currentPosition) {
                                            //在当前位置之后插入
                                            if (currentPosition + 1 < adapter.getData().size()) {
                                                wallpager = new BN_Wallpager();
                                                wallpager.mDrawVideoAd = drawVideoAds.get(0);
                                                adapter.getData().add(currentPosition + 1, wallpager);
                                                adapter.notifyItemInserted(currentPosition + 1);
                                                adapter.notifyItemRangeChanged(currentPosition + 1, adapter.getData().size() - (currentPosition + 1));


                                            }


                                        } else {
                                            //上一个广告之后间隔adInterval位置插入
                                            if (lastAdPosition + adInterval + 1 < adapter.getData().size()) {
                                                wallpager = new BN_Wallpager();
                                                wallpager.mDrawVideoAd = drawVideoAds.get(0);

                                                adapter.getData().add(lastAdPosition + adInterval + 1, wallpager);
                                                adapter.notifyItemInserted(lastAdPosition + adInterval + 1);
                                                adapter.notifyItemRangeChanged(lastAdPosition + adInterval + 1, adapter.getData().size() - (lastAdPosition + adInterval + 1));


                                            }

                                        }


                                    } else {
                                        //没有广告,在当前位置后间隔3个位置插入广告
                                        if (currentPosition + 1 < adapter.getData().size()) {
                                            wallpager = new BN_Wallpager();
                                            wallpager.mDrawVideoAd = drawVideoAds.get(0);
                                            int insertPos = currentPosition + 3;
                                            if (insertPos > adapter.getData().size() - 1) {
                                                adapter.getData().add(wallpager);
                                                adapter.notifyItemInserted(adapter.getData().size() - 1);
                                                adapter.notifyItemRangeChanged(adapter.getData().size() - 1, 1);

                                            } else {
                                                adapter.getData().add(insertPos, wallpager);
                                                adapter.notifyItemInserted(insertPos);
                                                adapter.notifyItemRangeChanged(insertPos, adapter.getData().size() - insertPos);

                                            }

                                        }
                                    }
                                }
                                // Removed after placement exactly as in the express-ad branch,
                                // including when no slot passed the bounds checks.
                                drawVideoAds.remove(0);

                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

                // Any arg1 other than 100 reloads the current page without counting it as a
                // forward move.
                case MSG_LOAD_PERCENT: {
                    if (msg.arg1 != 100) {
                        showWallpaperAt(currentPosition, false);
                    }

                }
                break;

            }


        }
    };

    /**
     * Random ids per instance; the countdown and wallpaper-set subscribers compare them so events
     * meant for other pages are ignored.
     */
    public int adCountDownTaskId = UUID.randomUUID().hashCode();

    public int wallpaperTaskId = UUID.randomUUID().hashCode();

    protected void startDownload(int position) {
        downloadWallpaper(position, false);
    }

    /**
     * Uses unlockedCount as last read by the download event, not a fresh preference read. At or
     * above maxFreeCount the download starts directly; otherwise a non-VIP user with an ad ready
     * sees the countdown dialog with funType 1, and everyone else downloads at once.
     */
    private void checkDownloadUnlock(int position) {
        if (unlockedCount >= maxFreeCount) {
            startDownload(position);
        } else {
            getUserInfo();
            if (AppStateManager.getInstance().isAdReady() && !FG_BtCommonBase.ISVIP) {
                currentWallpaper = adapter.getData().get(position);
                if (getFragmentManager().findFragmentByTag("AdCountDownDialogFragment") == null) {
                    AdCountDownDialogFragment.newInstance(0, adCountDownTaskId, 1, currentWallpaper.isDynamic(), currentWallpaper.getCategoryName())
                            .show(getFragmentManager(), "AdCountDownDialogFragment");
                }
            } else {
                startDownload(position);
            }
        }
    }

    /**
     * For a video, after 300 ms on the main thread the path is stored under
     * KEY_VIDEO_WALLPAPER_PATH and LdxWallpaperService is started with wallpaperTaskId, the id the
     * success subscriber matches. For an image, the file is streamed to WallpaperManager on a
     * worker thread and the loading dialog is closed on the UI thread.
     */
    protected void applyWallpaper(boolean isVideo, final String filePath) {

        if (isVideo) {
            adHandler.postDelayed(() -> {
                LoadingDialog.dismiss();

                SPreferenceManager prefs = new SPreferenceManager(BaseApplication.getContext(), Constants.SP_WALLPAPER);
                prefs.put(Constants.KEY_VIDEO_WALLPAPER_PATH, filePath);
                setMonSdkUsingReason(true);

                LdxWallpaperService.start(getActivity(), wallpaperTaskId, isVideo);

            }, 300L);
        } else {
            // Keeps the blocking file read and setStream call off the main thread; success is
            // reported through the event posted by setWallpaperStream.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        FileInputStream picInputStream = new FileInputStream(filePath);
                        setWallpaperStream(picInputStream);
                        picInputStream.close();


                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.dismiss();

                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }


    /**
     * Drops any query string before hashing, so links that differ only in their query share one
     * cache file: "a/b.mp4?t=1" and "a/b.mp4?t=2" both hash "a/b.mp4". A "?" at index 0 is not
     * treated as a query because the check needs index > 0.
     */
    protected String cacheFileName(String url) {
        int index = url.indexOf("?");
        if (index > 0) {
            url = url.substring(0, index);
        }
        LogUtil.log("md5Url = " + url);
        return TXCCommonUtil.getMD5(url) + "." + CACHE_EXT;
    }

    /**
     * On API 23 and above, a missing storage permission triggers a request with
     * REQUEST_CODE_SET_WALLPAPER and the flow resumes in onPermissionsGranted; with permission the
     * file is prepared and applied. Below API 23 the method does nothing.
     */
    private void prepareWallpaper(String url, boolean isVideo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity() == null) {

                return;
            }
            boolean hasStoragePer = EasyPermissions.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (!hasStoragePer) {
                EasyPermissions.requestPermissions(this, getString(R.string.ring_permission_hint), REQUEST_CODE_SET_WALLPAPER,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                return;
            }
            prepareWallpaperFile(url, isVideo, false);
        }
    }

    /**
     * Creates the single video view and player reused by every page; attachVideoView moves the
     * view into whichever item is shown. The cache keeps up to 15 items in cacheDir with the ldx
     * extension, progress is reported every 200 ms, and a lost connection is retried up to 100
     * times 200 ms apart.
     */
    public void initPlayer() {
        cloudVideoView = new TXCloudVideoView(getActivity());
        cloudVideoView.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
        cloudVideoView.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);

        vodPlayer = new TXVodPlayer(getActivity());
        TXVodPlayConfig mConfig = new TXVodPlayConfig();
        mConfig.setCacheFolderPath(cacheDir);
        mConfig.setCacheMp4ExtName(CACHE_EXT);
        mConfig.setMaxCacheItems(15);
        mConfig.setProgressInterval(200);
        mConfig.setConnectRetryCount(100);
        mConfig.setConnectRetryInterval(200);
        mConfig.setHeaders(new HashMap<>());
        vodPlayer.setConfig(mConfig);
        vodPlayer.setAutoPlay(true);
        vodPlayer.setPlayerView(cloudVideoView);
    }

    /**
     * Returns the index of the last placeholder holding an express or draw-video ad, or -1 when
     * the list is empty or holds no ads.
     */
    protected int findLastAdPosition() {
        if (wallpapers.size() == 0) {
            return -1;
        }
        int size = wallpapers.size();

        for (int i = size - 1; i >= 0; i--) {
            BN_Wallpager wallpager = wallpapers.get(i);
            if (wallpager.mExpressAd != null || wallpager.mDrawVideoAd != null) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Called from the worker thread in applyWallpaper; the MAIN thread mode on the subscriber
     * means the success dialog is still shown on the main thread. An IOException posts no event,
     * so no success dialog appears.
     */
    public void setWallpaperStream(InputStream is) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
        try {
            wallpaperManager.setStream(is);
            //墙纸设置成功
            OnFuncSetSuccessEvent event = new OnFuncSetSuccessEvent();
            event.taskId = wallpaperTaskId;
            EventBus.getDefault().post(event);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests page currentPage of pageSize items for cateId; callers set currentPage first, 1 on
     * refresh and one higher on load-more, and a failure during load-more steps it back.
     */
    protected void loadWallpapers() {

        HttpApiBase.getWallpaperList(getContext(), cateId, currentPage, pageSize, new ResponseCallback<BN_WallpagerBody>(getActivity()) {


            @Override
            protected void onSuccess(BN_WallpagerBody bn_wallpagerBody) {
                wallpaperBody = bn_wallpagerBody;
                List<BN_Wallpager> wallpagers = bn_wallpagerBody.getList();

                onWallpapersLoaded(wallpagers);

            }

            @Override
            protected void onFailure(BN_Exception ex) {
                mRecyclerview.setRefreshing(false);
                LoadMoreFooterView loadMoreFooterView = (LoadMoreFooterView) mRecyclerview.getLoadMoreFooterView();
                // A failed load-more steps the page back and reopens the footer for another try.
                if (!loadMoreFooterView.canLoadMore()) {
                    currentPage--;
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                }
                ToastUtil.show(BaseApplication.getContext(), ex.getErrorDesc());
            }
        }, false, mLifeCycleEvents);
    }

    /**
     * Appends one page of results to wallpapers, or replaces them with page 1 after a refresh, and
     * notifies the attached adapter. A null list
     * changes nothing. An empty list marks the footer THE_END, so further load-more calls stop at
     * the canLoadMore check.
     */
    protected void onWallpapersLoaded(List<BN_Wallpager> list) {
        if (list != null) {
            mRecyclerview.setRefreshing(false);
            if (currentPage == 1) {
                wallpapers.clear();
                mRecyclerview.getAdapter().notifyDataSetChanged();
            }
            int size = adapter.getData().size();
            if (list != null) {
                wallpapers.addAll(list);
                RecyclerView.Adapter recyclerAdapter = mRecyclerview.getAdapter();
                // The notified range starts two past the data size taken before the add: with 15
                // items already present and 15 new ones, positions 17 to 31 are reported as
                // inserted.
                size += 2;
                recyclerAdapter.notifyItemRangeInserted(size, list.size());
                mRecyclerview.getAdapter().notifyItemRangeChanged(size, list.size());
            }
            LoadMoreFooterView loadMoreFooterView = (LoadMoreFooterView) mRecyclerview.getLoadMoreFooterView();
            // A page with items resets the footer to GONE so the next scroll to the bottom can
            // load again.
            if (list.isEmpty()) {
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
            } else {
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
            }
        }
    }

    /**
     * Index of the page on screen, -1 until initData sets it from startPosition; many handlers
     * read it as the item to act on when they fire.
     */
    private int currentPosition = -1;
    /**
     * Counts calls of showWallpaperAt that reach a laid-out page, and sets the cadence of the
     * switch full-screen ad.
     */
    protected int playCount = 0;
    private ViewPagerLayoutManager layoutManager;
    protected int pageSize = 15;

    /**
     * Page to open at, read from the arguments and shifted down by the number of removed cache
     * entries that sat before it.
     */
    protected int startPosition = 0;

    protected int currentPage = 1;


    private String cateId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNeedEventBus(true);
        // Fallback value used only when getExternalFilesDir returns null; otherwise the absolute
        // path of the app's external downloads directory replaces it.
        cacheDir = "/Android/data/" + BaseApplication.getContext().getPackageName() + "/files/Download";
        File externalFilesDir = BaseApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (externalFilesDir != null) {
            cacheDir = externalFilesDir.getAbsolutePath();
        }
        if (getActivity() instanceof AC_ContainFGBase) {
            ((AC_ContainFGBase) getActivity()).setOnKeyDownListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = addChildView(bindView(R.layout.fg_wallpager_detail_recycle, container), "");
        // The download handler is registered here and removed in onDestroyView, so it only sees
        // downloads while this view exists.
        DLManager.getInstance(getActivity()).addHandler(downloadHandler);
        ImmersionBar.with(this).statusBarDarkFont(false).statusBarColorInt(ContextCompat.getColor(getContext(), R.color.transparent))
                .navigationBarColorInt(ContextCompat.getColor(getActivity(), R.color.transparent_3)).fitsSystemWindows(false).init();
        // Paired with removeListener in onDestroyView so the listener does not outlive the view it
        // pauses.
        AppForegroundMonitor.getInstance().addListener(backgroundListener);
        adConfigPrefs = new SPreferenceManager(BaseApplication.getContext(), Constants.SP_AD_CONFIG);
        Gson gson = new Gson();
        // Parses the stored ad config: F3's n becomes adInterval and F4's n becomes maxFreeCount.
        // A missing config keeps both at their current values, 0 on first run; an exception after
        // F3 is parsed still leaves adInterval set.
        String adConfigJson = adConfigPrefs.getString(Constants.KEY_AD_CONFIG, "");
        try {
            if (!TextUtils.isEmpty(adConfigJson)) {
                BN_AdConfig.ParamsBean params = gson.fromJson(adConfigJson, BN_AdConfig.class).getParams();
                if (params != null) {
                    BN_AdConfig.ParamsBean.F2Bean f3 = params.getF3();
                    if (f3 != null) {
                        adInterval = Integer.parseInt(f3.getN());
                    }
                    BN_AdConfig.ParamsBean.F2Bean f4 = params.getF4();
                    if (f4 != null) {
                        maxFreeCount = Integer.parseInt(f4.getN());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initData runs last because it binds the adapter to mRecyclerview and creates the player,
        // both of which need the bound views.
        initData();
        return rootView;
    }


    /**
     * The adapter built in initData, backed by wallpapers, is the one attached here.
     */
    private void setupViewPager(final int position) {
        layoutManager = new ViewPagerLayoutManager(getActivity());
        mRecyclerview.setAdapter(adapter);
        // Keeps one off-screen item view cached; showWallpaperAt and resumePlayback look pages up
        // with findViewByPosition and return early when the view is not present.
        mRecyclerview.setItemViewCacheSize(1);
        mRecyclerview.setLayoutManager(layoutManager);
        // The jump to the start page runs 500 ms later on adHandler; the null check covers the
        // view having been released in the meantime.
        adHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRecyclerview != null) {
                    mRecyclerview.scrollToPosition(position);
                }
            }
        }, 500);

        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {


            @Override
            public void onInitComplete() {
                // The first page is shown with a forward flag, so it counts toward playCount like
                // any later page.
                currentPosition = startPosition;
                showWallpaperAt(startPosition, true);

            }

            @Override
            public void onPageRelease(boolean isNext, int position) {

                LogUtil.log("onPageRelease isNext = " + isNext + " position = " + position + " isPlay = " + vodPlayer.isPlaying());

            }


            @Override
            public void onPageSelected(int position, boolean isBottom) {

                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }


                // True only when moving to a higher index; showWallpaperAt receives it as its
                // scroll-direction flag.
                boolean isScroll = currentPosition < position;

                currentPosition = position;

                if (guideLayout != null) {
                    guideLayout.setVisibility(View.GONE);
                }
                LogUtil.log("onPageSelected position = " + position + " mCurrentPosition = " + startPosition + " isBottom = " + isBottom);


                BN_Wallpager wallpager = wallpapers.get(position);
                EventReporter.onEventWithSourceAndType("details_page_switch_2",
                        wallpager.isDynamic() ? Constants.LABEL_DYNAMIC : Constants.LABEL_STATIC,
                        wallpager.getCategoryName()
                );

                showWallpaperAt(position, isScroll);


            }
        });

        mRecyclerview.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {

                //1. 加载更多
                if (mRecyclerview == null) {
                    return;
                }
                LoadMoreFooterView loadMoreFooterView = (LoadMoreFooterView) mRecyclerview.getLoadMoreFooterView();

                // canLoadMore false stops the request before any page change, so a footer already
                // loading or at its end does not trigger a second fetch.
                if (!loadMoreFooterView.canLoadMore()) {
                    return;
                }
                if (mRecyclerview.getAdapter().getItemCount() > 0) {
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    // The page number is incremented before the request, and it is rolled back if
                    // the request fails.
                    currentPage++;
                    loadWallpapers();
                }
            }
        });

        mRecyclerview.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (mRecyclerview == null) {
                    return;
                }
                //1. 刷新

                currentPage = 1;

                LoadMoreFooterView loadMoreFooterView = (LoadMoreFooterView) mRecyclerview.getLoadMoreFooterView();

                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);

                loadWallpapers();


            }
        });

        showDetailGuide();
    }


    /**
     * On quit, posts a top-tab switch to index 2 and finishes the activity; this fragment's own
     * ET_HomeSpecialLogic subscriber also calls finishActivity when that event arrives. Retry does
     * nothing.
     */
    private void showSetSuccessDialog(int type /*1 收藏，2 设置，3 下载*/) {
        AppDialogs.showWallpaperDownloadSuccessDialog(getContext(), type, false, new AppDialogs.DialogActionListener() {
            @Override
            public void onQuit(Dialog dialog) {
                EventReporter.onEvent("details_page_set_wallpaper_successful_head_poetrait_click_2");
                ET_HomeSpecialLogic event = new ET_HomeSpecialLogic(ET_HomeSpecialLogic.TASKID_CHANGE_TOP_TAB);
                event.pos = 2;
                EventBus.getDefault().post(event);


                dialog.dismiss();

                getActivity().finish();


            }

            @Override
            public void onRetry(Dialog dialog) {

            }
        });
    }


    /**
     * Creates the player and adapter, fills the feed from the cached list in the arguments case,
     * then preloads two ads for non-VIP users. The adapter wraps the wallpapers list, so changes
     * made to that list show up once the adapter is notified.
     */
    private void initData() {
        initPlayer();
        adapter = new AD_Wallpager_Recycle((AC_Base) getActivity(), wallpapers, currentPageIdentity);


        Bundle arguments = getArguments();
        if (arguments != null) {
            startPosition = arguments.getInt(ARG_POSITION_KEY, 0);
            currentPage = arguments.getInt(ARG_PAGE_KEY, 1);
            cateId = arguments.getString(ARG_CATE_ID_KEY, "");
            // The page argument is the next page to fetch: an argument of 3 becomes 2 here, so the
            // first load-more increments back to 3 and fetches it. An argument of 0 stays 0
            // because the result is clamped.
            currentPage = currentPage - 1 < 0 ? 0 : currentPage - 1;
            {
                //1.1 列表是缓存的数据
                SPreferenceManager prefs = new SPreferenceManager(BaseApplication.getContext(), "sugarBean");
                // The feed starts from the JSON list cached under KEY_CACHED_WALLPAPER_LIST in the
                // sugarBean preferences, not from a network request.
                String wallpagerStr = prefs.getString(Constants.KEY_CACHED_WALLPAPER_LIST, "{}");
                Type listType = new TypeToken<List<BN_Wallpager>>() {
                }.getType();

                List<BN_Wallpager> cachedWallpapers = JsonUtils.parseList(wallpagerStr, listType);

                List<Integer> invalidIndexs = new ArrayList<>();
                List<BN_Wallpager> invalidWallpagers = new ArrayList<>();
                int invalidCount = 0;
                // Entries without an id are removed, and startPosition moves down by the number
                // removed before it: with startPosition 5 and empty ids at indices 1 and 7, one
                // entry lies before it, so startPosition becomes 4 and still points at the same
                // wallpaper.
                for (int i = 0; i < cachedWallpapers.size(); i++) {
                    BN_Wallpager wallpager = cachedWallpapers.get(i);
                    if (TextUtils.isEmpty(wallpager.getId())) {
                        invalidIndexs.add(i);
                        invalidWallpagers.add(wallpager);
                        if (i < startPosition) {
                            invalidCount++;
                        }
                    }
                }

                if (invalidWallpagers.size() > 0) {
                    cachedWallpapers.removeAll(invalidWallpagers);
                }
                wallpapers.addAll(cachedWallpapers);
                startPosition = startPosition - invalidCount;
                if (startPosition < 0) {
                    startPosition = 0;
                }
                currentPosition = startPosition;
                // setupViewPager runs only in this arguments branch, so without arguments no
                // adapter or layout manager is attached to the list.
                setupViewPager(currentPosition);
            }


        }

        // getUserInfo refreshes ISVIP before the check, so VIP users skip both ad preloads below.
        getUserInfo();
        refreshVipEntry();
        if (ISVIP) {
            return;
        }

        AdHelper.showInterstitialWithFallback(getActivity(), 2, new AdHelper.AdResultCallback() {
            @Override
            public void onResponse(AdResponse response) {
                // If the back full-screen ad has already shown, this interstitial is stored in the
                // cache instead of being shown over it.
                if (!adShown) {
                    if (response == null || getActivity() == null) {
                        return;
                    }
                    AdInterstitialResponse interstitialAdResponse = (AdInterstitialResponse) response;
                    interstitialAdResponse.show(getActivity(), new AdInterstitialResponse.AdInterstitialInteractionListener() {
                        @Override
                        public void onAdDismiss() {

                            EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_TOUCH_WINDOW));
                            AdHelper.adShowing = false;
                        }

                        @Override
                        public void onAdShow() {
                            EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_REMOVE_TOUCH_WINDOW));
                            AdHelper.adShowing = true;
                        }

                        @Override
                        public void onAdClick() {

                        }

                        @Override
                        public void onAdShowError(int code, String msg) {
                            EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_TOUCH_WINDOW));
                            AdHelper.adShowing = false;
                        }
                    });
                } else {
                    response.storeToCache();
                }
            }

            @Override
            public void callback() {
            }
        });

        // Preloads the full-screen ad that handleBackPress shows; when the activity is gone by the
        // time it arrives, the response is cached instead of kept.
        AdHelper.loadAndShowFullVideo(getActivity(), Constants.AD_POS_FULL_VIDEO_BACK, new AdHelper.AdResultCallback() {
            @Override
            public void onResponse(AdResponse response) {
                if (getActivity() == null) {
                    response.storeToCache();
                } else {
                    fullVideoAd = (AdFullVideoResponse) response;
                }
            }

            @Override
            public void callback() {

            }
        });

    }

    /**
     * Shows a toast image one second later and starts caching the current item's file at once;
     * fromUnlock true shows no loading dialog and applies nothing. The c and onError overrides
     * mark the reward and run handlePendingReward, which sets the wallpaper; e only sets the flag.
     * b and c post the window-touch events.
     */
    private void showRewardVideoAd() {
        downloadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageToast.show(R.drawable.icon_wallpager_toast);
            }
        }, 1000L);
        BN_Wallpager wallpager = currentWallpaper;
        if (wallpager != null) {
            prepareWallpaperFile(wallpager.getSourceUrl(), currentWallpaper.isDynamic(), true);
        }
        y.w().a(getActivity(), Constants.AD_POS_REWARD_VIDEO, false, new RewardVideoCallback() {
            @Override
            public void a(String adId) {
                super.a(adId);
            }

            @Override
            public void b(String adId) {
                super.b(adId);
                EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_REMOVE_TOUCH_WINDOW));
            }

            @Override
            public void c(String adId) {
                super.c(adId);
                EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_TOUCH_WINDOW));
                rewardVideoOk = true;
                handlePendingReward();
            }

            @Override
            public void e(String adId) {
                LogUtil.log("RewardVideoAd onReward");
                rewardVideoOk = true;
                LogUtil.log("激励视频观看完毕 mRewardVideoOk = " + rewardVideoOk);
            }

            @Override
            public void onError(String adId, int code, String message) {
                super.onError(adId, code, message);
                EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_TOUCH_WINDOW));
                rewardVideoOk = true;
                handlePendingReward();
            }
        });
    }

    private TXCloudVideoView cloudVideoView;
    private TXVodPlayer vodPlayer;

    /**
     * One-shot flag: set before calling handlePendingReward, which clears it before acting, so
     * each set leads to at most one apply.
     */
    private boolean rewardVideoOk = false;


    private boolean autoPlay = true;


    @OnClick({R.id.iv_back, R.id.iv_more, R.id.iv_vol})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back: {
                handleBackPress();
                break;
            }
            case R.id.iv_vol: {
                // The new state is the inverse of the stored one; icon, player mute and the stored
                // setting change together, and showWallpaperAt reads the stored value when later
                // pages start.
                boolean soundOn = !AppConfigDataHelper.getInstance().isSoundOn();

                if (soundOn) {
                    iv_vol.setImageResource(R.drawable.icon_vol_normal);
                    if (vodPlayer != null) {
                        vodPlayer.setMute(false);
                    }
                } else {
                    iv_vol.setImageResource(R.drawable.icon_vol_slient);
                    if (vodPlayer != null) {
                        vodPlayer.setMute(true);
                    }
                }
                AppConfigDataHelper.getInstance().setSoundOn(soundOn);
                break;
            }
            case R.id.iv_more: {

                //显示支持作者
                currentWallpaper = adapter.getData().get(currentPosition);
                AuthorPopupWindow popWindow = new AuthorPopupWindow(getActivity(), currentWallpaper.getAuthor(), null);
                popWindow.show(view);
                break;
            }
            default: {

                break;
            }
        }
    }

    protected void showProgressDialog() {

        BN_Wallpager wallpager = wallpapers.get(currentPosition);
        // The fragment tag makes these show methods do nothing while a progress dialog is already
        // attached; progressDialog is reassigned only when a new one is created.
        if (getChildFragmentManager().findFragmentByTag("FG_ProgressViewShow") == null) {
            progressDialog = new FG_ProgressViewShow();
            progressDialog.setArguments(FG_ProgressViewShow.createProgressArgs(true, wallpager.isDynamic(), wallpager.getCategoryName()));
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(progressDialog, "FG_ProgressViewShow");
            transaction.commitAllowingStateLoss();

        }
    }

    /**
     * Shown without arguments by downloadWallpaper, which can be asked for any position rather
     * than only the current one.
     */
    protected void showEmptyProgressDialog() {

        if (getChildFragmentManager().findFragmentByTag("FG_ProgressViewShow") == null) {
            progressDialog = new FG_ProgressViewShow();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(progressDialog, "FG_ProgressViewShow");
            transaction.commitAllowingStateLoss();

        }
    }

    /**
     * The entry appears only when the config lists more than two VIP products. Special-group
     * devices see the second product's price and a click that opens VIP purchase; others see a
     * free-setting label and a click that opens the VIP tab. Both clicks finish the activity.
     */
    public void refreshVipEntry() {
        if (fl_vip == null) {
            return;
        }
        ConfigBean configBean = AppStateManager.getInstance().getConfigBean();
        if (configBean == null) {
            return;
        }
        List<ProductBean> products = configBean.vipConfig.products;
        if (products != null && products.size() > 2) {

            fl_vip.setVisibility(View.VISIBLE);
            if (AppStateManager.getInstance().isSpecialDeviceGroup()) {
                String fmt = String.format(getString(R.string.home_float_pay_user_hint_text), NumberUtils.formatDecimal(String.valueOf(products.get(1).sellPrice), 2));
                tv_vip_price.setTextSize(DensityUtil.px2dip(getContext(), 30.0f));
                SpannableStringBuilder ssb = new SpannableStringBuilder(fmt);
                // The text between the first "员" and the first "元" is drawn 1.5 times larger;
                // start + 1 skips the "员" itself and the end index leaves "元" outside the span.
                int start = fmt.indexOf("员");


                int end = fmt.indexOf("元");
                ssb.setSpan(new RelativeSizeSpan(1.5f),
                        start + 1, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                tv_vip_price.setText(ssb);
                fl_vip.setOnClickListener(view -> {
                    if (!ClickUtil.canClick()) {
                        return;
                    }
                    EventReporter.onEvent("detail_vip_rides_click_2");

                    ET_AC_Main_SpecialLogic e = new ET_AC_Main_SpecialLogic(ET_AC_Main_SpecialLogic.TASKID_SWITCH_VIP_TAB_BUY);
                    EventBus.getDefault().post(e);
                    finishActivity();
                });


            } else {

                tv_vip_price.setText("免费\n设置");
                fl_ad_show_count_tv.setText("领取VIP");
                // When the stored ad count equals showNumberAdGiveVip the entry is hidden; a count
                // of 0 keeps it visible whatever the configured number is.
                int showAdGiveVipCount = AppPreferences.getInstance().getInt("show_vip_ad_count_key", 0);
                if (showAdGiveVipCount != 0) {
                    if (showAdGiveVipCount == configBean.vipConfig.showNumberAdGiveVip) {
                        fl_vip.setVisibility(View.GONE);
                    }
                }


                fl_vip.setOnClickListener(view -> {

                    if (!ClickUtil.canClick()) {
                        return;
                    }

                    EventReporter.onEvent("detail_vip_rides_click_2");

                    ET_AC_Main_SpecialLogic e = new ET_AC_Main_SpecialLogic(ET_AC_Main_SpecialLogic.TASKID_SWITCH_VIP_TAB);
                    EventBus.getDefault().post(e);
                    finishActivity();
                });


            }
        }


    }

    /**
     * Same as showProgressDialog but with the loading arguments instead of the progress arguments.
     */
    protected void showProgressDialogWithArgs() {

        BN_Wallpager wallpager = wallpapers.get(currentPosition);
        if (getChildFragmentManager().findFragmentByTag("FG_ProgressViewShow") == null) {
            progressDialog = new FG_ProgressViewShow();
            progressDialog.setArguments(FG_ProgressViewShow.createLoadingArgs(true, wallpager.isDynamic(), wallpager.getCategoryName()));
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(progressDialog, "FG_ProgressViewShow");
            transaction.commitAllowingStateLoss();

        }
    }

    /**
     * Any exception from showProgressDialog, such as an index error when the list is empty at
     * currentPosition, is only printed.
     */
    protected void showProgressSafe() {

        try {
            showProgressDialog();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected FG_ProgressViewShow progressDialog;

    /**
     * Item that the pending set, download, collect, share or payment acts on; the event handlers
     * set it before the asynchronous steps that read it.
     */
    protected BN_Wallpager currentWallpaper;

    /**
     * 松手后，开始播放对应页面的视频
     *
     * @param isPageScrollDown 是否是页面下拉
     */
    private void showWallpaperAt(int position, boolean isPageScrollDown) {


        // A missing connection only shows a toast; the method still tries to show the page.
        if (!NetworkUtil.isConnected(getActivity())) {
            ToastUtil.show(BaseApplication.getContext(), getResources().getString(R.string.network_unnormal_2));
        }
        final View itemView = layoutManager.findViewByPosition(position);

        // Returns before playCount advances when the page view is not laid out yet, so the switch
        // ad counts only pages actually shown.
        if (itemView == null) {
            return;
        }
        final BN_Wallpager wallpager = wallpapers.get(position);
        // Ad placeholders only pause the shared player; their content is rendered by the adapter.
        if (wallpager.mDrawVideoAd != null || wallpager.mExpressAd != null) {
            //暂停播放
            if (vodPlayer != null) {
                vodPlayer.pause();
            }

        } else {
            //展示音量大小
            if (wallpager.isDynamic()) {
                iv_vol.setVisibility(View.VISIBLE);
                boolean soundOn = AppConfigDataHelper.getInstance().isSoundOn();
                if (soundOn) {
                    iv_vol.setImageResource(R.drawable.icon_vol_normal);
                } else {
                    iv_vol.setImageResource(R.drawable.icon_vol_slient);
                }
            } else {
                iv_vol.setVisibility(View.GONE);

            }
            EventReporter.onEventWithSourceAndType("details_page_show_2",
                    wallpager.isDynamic() ? Constants.LABEL_DYNAMIC : Constants.LABEL_STATIC,
                    wallpager.getCategoryName()


            );


            final RelativeLayout relativeLayout = itemView.findViewById(R.id.rl_root);
            final ImageView imageView = itemView.findViewById(R.id.iv_wallpager);
            TextView setWallpagBtn = itemView.findViewById(R.id.tv_set_wallpaper);
            final View play = itemView.findViewById(R.id.iv_play);
            play.setVisibility(View.GONE);
            final String mainUrl = wallpager.getSourceUrl();


            SPreferenceManager sp = new SPreferenceManager(BaseApplication.getContext(), "sugarBean");

            // The swipe guide waits until the first-run guide has been dismissed, and is shown at
            // most once because showSwipeGuide stores its own flag.
            if (AppPreferences.getInstance().getBoolean("already_show_detail_guide_key") && !sp.getBoolean(Constants.KEY_SWIPE_GUIDE_SHOWN, false)) {
                showSwipeGuide();
            }


            // Tapping the page hides a guide that was not yet shown when showSwipeGuide ran,
            // storing the flag and stopping the animation, then toggles play and pause for dynamic
            // items with the play icon marking a user pause.
            relativeLayout.setOnClickListener(v -> {
                if (!guideShown) {
                    if (guideLayout != null) {
                        SPreferenceManager prefs = new SPreferenceManager(BaseApplication.getContext(), "sugarBean");
                        prefs.put(Constants.KEY_SWIPE_GUIDE_SHOWN, true);
                        guideLayout.setVisibility(View.GONE);
                        if (guideAnimator != null) {
                            guideAnimator.cancel();
                        }


                    }
                }

                if (wallpager.isDynamic()) {
                    if (vodPlayer != null) {
                        if (vodPlayer.isPlaying()) {
                            //show play icon
                            play.setVisibility(View.VISIBLE);
                            vodPlayer.pause();
                        } else {
                            play.setVisibility(View.GONE);
                            imageView.setVisibility(View.GONE);
                            vodPlayer.resume();
                        }
                    }
                }


            });
            imageView.setVisibility(View.VISIBLE);

            // The cover loads from the small URL while the shared video view is moved into this
            // page and playback starts from the source URL; the cover is hidden when the first
            // frame renders.
            if (wallpager.isDynamic()) {
                final String thumbnailUrl = wallpager.getSmallUrl();
                //load cover image
                ImageLoaderManager.getInstance().getLoader().loadBitmap(getActivity(), thumbnailUrl, imageView, new BitmapLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        LoadingDialog.dismiss();

                        // A loaded bitmap cancels any pending MSG_LOAD_PERCENT so the page is not
                        // reloaded after it appears.
                        adHandler.removeMessages(MSG_LOAD_PERCENT);
                        ImageUrlCache.put(thumbnailUrl);
                        imageView.setImageBitmap(bitmap);
                        wallpager.picLoadSuccess = true;

                        if (progressDialog != null) {
                            progressDialog.dismissAllowingStateLoss();

                        }
                    }

                    @Override
                    public void onError() {

                    }
                });

                //play video
                attachVideoView(relativeLayout);
                if (vodPlayer != null) {

                    // The listener is replaced on every call, so player events always act on the
                    // views of the page shown last.
                    vodPlayer.setVodListener(new ITXVodPlayListener() {
                        @Override
                        public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
                            switch (event) {
                                case TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME:
                                    //开始渲染
                                    imageView.setVisibility(View.GONE);
                                    LoadingDialog.dismiss();
                                    if (progressDialog != null) {
                                        progressDialog.dismissAllowingStateLoss();

                                    }
                                    LogUtil.logTag("playevent", inBackground + "," + isHidden);

                                    if (inBackground) {
                                        vodPlayer.pause();
                                    }
                                    break;
                                case TXLiveConstants.PLAY_EVT_PLAY_BEGIN:
                                case TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED:
                                    try {
                                        // If the page on screen has become an ad by the time
                                        // playback begins, playback is paused; a currentPosition
                                        // below 0 reads index 0.
                                        BN_Wallpager tempWallpager = adapter.getData().get(currentPosition > 0 ? currentPosition : 0);
                                        if (tempWallpager != null) {
                                            if (tempWallpager.mExpressAd != null || tempWallpager.mDrawVideoAd != null) {
                                                vodPlayer.pause();
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                    // Playback that begins while the fragment is hidden or the app
                                    // is in the background is paused immediately.
                                    if (isHidden || inBackground) {
                                        if (vodPlayer != null) {
                                            vodPlayer.pause();
                                        }

                                    }
                                    LogUtil.logTag("playevent2", inBackground + "," + isHidden);
                                    break;

                                case TXLiveConstants.PLAY_EVT_PLAY_END:

                                    restartPlayback();
                                    break;
                                default:
                                    break;


                            }
                        }

                        @Override
                        public void onNetStatus(TXVodPlayer player, Bundle status) {

                        }
                    });

                    // The mute state is applied before startPlay so the first audio frame already
                    // follows the stored sound setting.
                    boolean soundOn = AppConfigDataHelper.getInstance().isSoundOn();
                    if (soundOn) {
                        vodPlayer.setMute(false);
                    } else {
                        vodPlayer.setMute(true);
                    }

                    vodPlayer.startPlay(mainUrl);
                }
            } else {

                ImageLoaderManager.getInstance().getLoader().loadBitmap(getActivity(), wallpager.getSourceUrl(), imageView, new BitmapLoadListener() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {

                        LoadingDialog.dismiss();

                        adHandler.removeMessages(MSG_LOAD_PERCENT);
                        ImageUrlCache.put(wallpager.getSourceUrl());

                        imageView.setImageBitmap(bitmap);
                        wallpager.picLoadSuccess = true;

                        if (progressDialog != null) {
                            progressDialog.dismissAllowingStateLoss();

                        }

                    }

                    @Override
                    public void onError() {

                    }
                });
                // Static pages pause the shared player so a video from the previous page stops
                // playing behind the image.
                if (vodPlayer != null) {

                    vodPlayer.pause();
                }
            }
        }

        getUserInfo();

        if (AppStateManager.getInstance().isAdReady()) {
            if (adInterval > 0 && !ISVIP) {

                // With adInterval 4, the check passes when playCount is 3, 7, 11 and so on, so the
                // ad is tried on every fourth page shown; VIP users and a zero interval never
                // reach it.
                if ((playCount + 1) % adInterval == 0) {
                    //加载全屏广告
                    AdHelper.loadAndShowFullVideo(getActivity(), Constants.AD_POS_FULL_VIDEO_SWITCH, new AdHelper.AdResultCallback() {
                        @Override
                        public void onResponse(AdResponse response) {
                            AdFullVideoResponse videoResponse = (AdFullVideoResponse) response;

                            if (getActivity() != null) {
                                videoResponse.show(getActivity(), new AdFullVideoResponse.AdFullVideoInteractionListener() {
                                    @Override
                                    public void onAdShow() {

                                        EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_REMOVE_TOUCH_WINDOW));
                                        if (vodPlayer != null) {
                                            vodPlayer.pause();

                                        }
                                    }

                                    @Override
                                    public void onAdClick() {
                                    }


                                    @Override
                                    public void onAdDismiss() {
                                        if (vodPlayer != null) {
                                            vodPlayer.resume();

                                        }
                                        EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_TOUCH_WINDOW));


                                    }

                                    @Override
                                    public void onAdShowError(int code, String msg) {
                                        EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_TOUCH_WINDOW));
                                    }


                                    @Override
                                    public void onVideoComplete() {

                                    }

                                    @Override
                                    public void onSkip() {

                                    }
                                });

                            } else {
                                response.storeToCache();
                            }
                        }

                        @Override
                        public void callback() {

                        }
                    });
                }
            }

        }

        playCount++;


    }

    /**
     * Argument keys written by createArguments and read by initData.
     */
    protected static final String ARG_CATE_ID_KEY = "arg_cate_id";
    protected static final String ARG_PAGE_KEY = "arg_page";
    protected static final String ARG_POSITION_KEY = "arg_position";


    /**
     * Builds the arguments read by initData. The page is the next one to fetch, and initData steps
     * it back by one.
     */
    public static Bundle createArguments(int position, int currentPage, String cateId) {

        Bundle bundle = new Bundle();
        bundle.putInt(ARG_POSITION_KEY, position);
        bundle.putInt(ARG_PAGE_KEY, currentPage);
        bundle.putString(ARG_CATE_ID_KEY, cateId);
        return bundle;

    }

    /**
     * Handles the wallpaper-set success for this fragment's wallpaperTaskId: reports the WALLPAPER
     * behaviour and the analytics event for currentWallpaper, then shows the success dialog of
     * type 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OnFuncSetSuccessEvent event) {
        LogUtil.log("壁纸设置成功 1");
        if (event.taskId == wallpaperTaskId) {
            LogUtil.log("壁纸设置成功 2");
            BN_Wallpager wallpager = currentWallpaper;
            if (wallpager != null) {
                reportWallpaperEvent("WALLPAPER", wallpager.getId());
                EventReporter.onEventWithSourceAndType("details_page_set_wallpaper_successful_2",
                        currentWallpaper.isDynamic() ? Constants.LABEL_DYNAMIC : Constants.LABEL_STATIC,
                        currentWallpaper.getCategoryName());
            }
            showSetSuccessDialog(2);
            LogUtil.log("壁纸设置成功 4");
        }
    }

    /**
     * Pauses the shared player whenever the fragment pauses; onResume decides through
     * resumePlayback whether to start it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (vodPlayer != null) {
                vodPlayer.pause();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Read by the player listener so playback that begins while the fragment is hidden is
        // paused.
        isHidden = hidden;
    }

    protected boolean inBackground = false;
    private boolean isHidden;


    /**
     * A hidden play icon means the user did not pause, so a stopped dynamic page resumes; a
     * visible icon means the user paused, so playback stays paused and the preview image is shown
     * over the video.
     */
    protected void resumePlayback() {
        View itemView = layoutManager.findViewByPosition(currentPosition);
        if (itemView == null) {
            return;
        }
        BN_Wallpager wallpager = wallpapers.get(currentPosition);
        View play = itemView.findViewById(R.id.iv_play);
        ImageView preview = itemView.findViewById(R.id.iv_wallpager);

        if (play.getVisibility() == View.GONE) {
            if (vodPlayer != null && wallpager.isDynamic()) {
                if (!vodPlayer.isPlaying()) {
                    vodPlayer.resume();
                }
            }

        } else {
            if (vodPlayer != null) {
                if (vodPlayer.isPlaying()) {
                    vodPlayer.pause();
                }
            }
            preview.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            resumePlayback();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Unregisters the download handler and foreground listener added in onCreateView, stops
     * playback and drops the player; the null checks elsewhere cover calls that arrive afterwards.
     */
    @Override
    public void onDestroyView() {
        DLManager.getInstance(getActivity()).removeHandler(downloadHandler);
        AppForegroundMonitor.getInstance().removeListener(backgroundListener);
        if (vodPlayer != null) {
            vodPlayer.stopPlay(false);

            vodPlayer.setVodListener(null);
        }

        vodPlayer = null;

        super.onDestroyView();
    }

    /**
     * Starts a paid unlock for currentWallpaper with the price last set in showUnlockDialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread1(ET_HomeSpecialLogic event) {

        if (event.taskId == ET_HomeSpecialLogic.TASKID_WALLPAPER_SEND_PAY_REQUEST) {
            payForWallpaper(unlockPrice);
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ET_WallpagerSpecialLogic event) {

        // Moves to the next item, staying on the last one when already at the end, then shows it
        // with a non-forward flag.
        if (event.taskId == ET_WallpagerSpecialLogic.TASKID_SHOW_NEXT_ITEM) {
            if (currentPosition < adapter.getData().size() - 1) {
                currentPosition++;
            }
            mRecyclerview.scrollToPosition(currentPosition);
            showWallpaperAt(currentPosition, false);


        } else if (event.taskId == ET_WallpagerSpecialLogic.TASKID_WALL_ITEM_COLLECT) {
            final int position = event.pos;
            // The collection analytics event fires only when the item is being collected, not when
            // it is removed; the toggle itself needs the item view and stops when it is not laid
            // out.
            currentWallpaper = adapter.getData().get(position);
            if (!currentWallpaper.isCollected()) {
                EventReporter.onEventWithSourceAndType("details_page_collection_2",
                        currentWallpaper.isDynamic() ? Constants.LABEL_DYNAMIC : Constants.LABEL_STATIC,
                        currentWallpaper.getCategoryName()
                );
            }

            View itemView = layoutManager.findViewByPosition(position);
            if (itemView == null) {
                return;
            }
            ImageView collectBtn = itemView.findViewById(R.id.iv_collect);
            toggleCollect(currentWallpaper, collectBtn);
            final ET_HomePageDataSpecailLogic eventNew = new ET_HomePageDataSpecailLogic(ET_HomePageDataSpecailLogic.TASKID_ADD_EVENT);
            eventNew.imageid = currentWallpaper.getId();
            eventNew.type = "collect";
            EventBus.getDefault().post(eventNew);


        } else if (event.taskId == ET_WallpagerSpecialLogic.TASKID_WALL_ITEM_DOWNLOAD) {

            //广告
            loadNativeExpressAd(true);


            // The event's position selects the item; downloadPosition keeps it for a payment
            // success that resumes the download later.
            final int position = event.pos;

            Log.i("apiJsonfilelocal", "position:" + position);
            currentWallpaper = adapter.getData().get(position);

            downloadPosition = position;

            EventReporter.onEventWithSourceAndType("details_page_download_2",
                    currentWallpaper.isDynamic() ? Constants.LABEL_DYNAMIC : Constants.LABEL_STATIC,
                    currentWallpaper.getCategoryName()
            );


            // Refreshes unlockedCount, which checkDownloadUnlock reads without rereading the
            // preference.
            unlockedCount = appSharedPreferences.getInt(Constants.KEY_USED_FREE_COUNT, 0);

            // After a grant, onPermissionsGranted continues with currentPosition, not this event's
            // position.
            if (!EasyPermissions.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                EasyPermissions.requestPermissions(this, getString(R.string.ring_permission_hint), REQUEST_CODE_DOWNLOAD,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {

                handleWallpaperAction(currentWallpaper.getId(), position, true);
            }

        } else if (event.taskId == ET_WallpagerSpecialLogic.TASKID_WALL_ITEM_CLICK) {
            final int position = event.pos;
            currentWallpaper = adapter.getData().get(position);
            loadNativeExpressAd(false);

            EventReporter.onEventWithSourceAndType("details_page_set_wallpaper_2",
                    currentWallpaper.isDynamic() ? Constants.LABEL_DYNAMIC : Constants.LABEL_STATIC,
                    currentWallpaper.getCategoryName()
            );

            // Below API 23 nothing follows the analytics event for a set request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (getActivity() == null) {
                    return;
                }
                boolean hasStoragePer = EasyPermissions.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (!hasStoragePer) {
                    EasyPermissions.requestPermissions(this, getString(R.string.ring_permission_hint), REQUEST_CODE_SET_WALLPAPER,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                    return;
                }
                //用户已经授予权限
                handleWallpaperAction(currentWallpaper.getId(), position, false);

            }
        } else if (event.taskId == ET_WallpagerSpecialLogic.TASKID_WALL_ITEM_SHARE) {
            final int position = event.pos;
            currentWallpaper = adapter.getData().get(position);


            // The share dialog uses fixed title, description and link resources, not the selected
            // item.
            FG_WeixinShare shareWeixinDialog = new FG_WeixinShare();
            shareWeixinDialog.setArguments(FG_WeixinShare.createArguments(getResources().getString(R.string.share_title), getResources().getString(R.string.share_desc), "", getResources().getString(R.string.share_url)));
            shareWeixinDialog.show(getChildFragmentManager(), "FG_WeixinShare");


        }
    }

    /**
     * Stores one native express response under AD_POS_NATIVE_STATIC when none is held yet; VIP
     * users skip it. The width is the screen minus 30 dp on each side, in dp: a 1080 px screen at
     * density 3 gives 1080 − 180 = 900 px, or 300 dp.
     */
    protected void loadNativeExpressAd(boolean fromDownload) {
        getUserInfo();
        if (FG_BtCommonBase.ISVIP) {
            return;
        }

        final String adKey = Constants.AD_POS_NATIVE_STATIC;
        float screenWidth = UIUtil.getScreenWidth(getActivity());
        float margin = DensityUtil.dip2px(getActivity(), 30.0f);
        float width = DensityUtil.px2dip(getActivity(), screenWidth - margin * 2.0f);


        if (!AppStateManager.getInstance().hasResponse(adKey)) {
            b0.e(getActivity(), adKey, x.i().a(width, 0.0f).a(), new AdLoadListener<List<AdNativeExpressResponse>>() {
                @Override
                public void onLoaded(List<AdNativeExpressResponse> ad) {
                    if (ad.size() > 0) {
                        AppStateManager.getInstance().putResponse(adKey, ad.get(0));

                    }
                }

                @Override
                public void onError(String id, int code, String message) {

                }
            });
        }
    }


    /**
     * Creates an order with the wallpaper id as product, payType "1" and orderProduct "2". Only
     * when the server says payment is needed does the native payment start; the description passed
     * on is the category name, "#_#", then the price.
     */
    private void payForWallpaper(String price) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("productId", String.valueOf(currentWallpaper.getId()));

        params.put("payType", String.valueOf(1));
        params.put("orderProduct", String.valueOf(2));
        HttpApiBase.createPayOrder(getContext(), params, new ResponseCallback<PayRespBean>(getContext()) {
            @Override
            protected void onSuccess(PayRespBean payRespBean) {
                if (payRespBean == null) {
                    return;
                }

                if (payRespBean.needPay) {
                    //存放支付之后未点击领取时重新支付
                    SPreferenceManager sp = new SPreferenceManager(getContext(), "PAY_FILE");
                    sp.put("FROM_PAGE", "wallpaper");
                    WeixinPay pay = new WeixinPay(getActivity(), PayType.WEIXIN);
                    pay.pay(new Gson().toJson(payRespBean.payBody),
                            currentWallpaper.getCategoryName() + "#_#" + price, payRespBean.orderNo);
                }

            }

            @Override
            protected void onFailure(BN_Exception ex) {
                ToastUtil.show(BaseApplication.getContext(), ex.getErrorDesc());
            }
        }, false, mLifeCycleEvents);
    }

    /**
     * A successful wallpaper payment resumes the action chosen when the unlock dialog opened; a
     * cancelled one shows the retention dialog, whose retry pays again at unlockPrice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ET_PaySpecailLogic event) {

        if (event.taskId == ET_PaySpecailLogic.TASKID_WEIXIN_PAY_WALLPAPER) {
            // unlockForDownload was set by showUnlockDialog. True resumes the download at the position
            // saved by the download event, false resumes setting the wallpaper.
            if (unlockForDownload) {

                startDownload(downloadPosition);

            } else {
                rewardVideoOk = true;
                handlePendingReward();
            }

        }
        if (event.taskId == ET_PaySpecailLogic.TASKID_WALLPAPER_WEIXIN_PAY_CANCEL) {
            //弹出提示留存对话框

            EventReporter.onEvent("wechat_pay_detain_popup_show_2");
            AppDialogs.showBuyVipCancelDialog(getContext(), new AppDialogs.DialogActionListener() {
                @Override
                public void onQuit(Dialog dialog) {
                }

                @Override
                public void onRetry(Dialog dialog) {
                    EventReporter.onEvent("wechat_pay_detain_popup_pay_click_2");

                    dialog.dismiss();
                    payForWallpaper(unlockPrice);

                }
            });


        }
    }


    /**
     * VIP users proceed at once. Devices outside the special group go straight to the unlock
     * dialog. Special-group devices ask the server: a null answer or a failure does nothing, true
     * proceeds, and false shows the unlock dialog unless the user has become VIP.
     */
    private void handleWallpaperAction(String wallpaperId, final int position, final boolean downloadOperation) {

        getUserInfo();
        if (ISVIP) {
            if (downloadOperation) {
                startDownload(position);
            } else {
                rewardVideoOk = true;
                handlePendingReward();
            }
        } else if (!AppStateManager.getInstance().isSpecialDeviceGroup()) {
            //展示vip引导
            showUnlockDialog(downloadOperation, position);
        } else {
            HttpApiBase.checkWallpaperUsable(getContext(), wallpaperId, new ResponseCallback<Boolean>(getContext()) {
                @Override
                protected void onSuccess(Boolean noLimitUse) {
                    if (noLimitUse == null) {
                        return;
                    }
                    if (noLimitUse) {
                        if (downloadOperation) {
                            startDownload(position);
                        } else {
                            rewardVideoOk = true;
                            handlePendingReward();
                        }
                    } else {
                        if (downloadOperation) {
                            if (!ISVIP) {
                                showUnlockDialog(true, position);
                            } else {
                                startDownload(position);
                            }
                        } else {
                            if (!ISVIP) {
                                showUnlockDialog(false, position);
                            } else {
                                rewardVideoOk = true;
                                handlePendingReward();
                            }
                        }
                    }

                }

                @Override
                protected void onFailure(BN_Exception ex) {
                }
            }, false, mLifeCycleEvents);
        }
    }

    /**
     * Its retry button opens the VIP tab and finishes the activity. However it closes, the dismiss
     * listener shows the swipe guide and marks the adapter's unlock as dismissed, redrawing the
     * current item.
     */
    private void showVipDialog(boolean isDownload) {
        AppDialogs.showCancelUnlockDialog(this.getContext(), isDownload, new AppDialogs.DialogActionListener() {
            @Override
            public void onRetry(Dialog dialog) {
                EventReporter.onEvent("details_page_unlock_b_free_vip_click_2");
                ET_AC_Main_SpecialLogic event = new ET_AC_Main_SpecialLogic(ET_AC_Main_SpecialLogic.TASKID_SWITCH_VIP_TAB);
                EventBus.getDefault().post(event);
                dialog.dismiss();
                finishActivity();
            }

            @Override
            public void onQuit(Dialog dialog) {
            }
        }).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                showSwipeGuide();
                adapter.setUnlockDismissed(true);
                adapter.notifyItemChanged(currentPosition);
            }
        });
    }

    /**
     * isDownload carries the downloadOperation flag from handleWallpaperAction: true means the unlock
     * leads to a download, false to setting the wallpaper. It is also stored so the
     * payment-success handler knows which one to resume.
     */
    private void showUnlockDialog(final boolean isDownload, int position) {

        this.unlockForDownload = isDownload;
        // Special-group devices need the config, a wall-paper product, a VIP config and more than
        // two products; any missing piece returns without a dialog, though unlockForDownload is
        // already set.
        if (AppStateManager.getInstance().isSpecialDeviceGroup()) {
            ConfigBean configBean = AppStateManager.getInstance().getConfigBean();
            if (configBean == null) {
                return;
            }
            if (configBean.wallPaperProduct == null) {
                return;
            }
            unlockPrice = NumberUtils.formatDecimal(String.valueOf(configBean.wallPaperProduct.sellPrice), 2);
            VipConfigBean vipConfig = configBean.vipConfig;
            if (vipConfig == null) {
                return;
            }
            List<ProductBean> products = vipConfig.products;
            if (products == null || products.size() <= 2) {
                return;
            }
            // The second product's price is formatted the same way as the unlock price, two
            // decimals, and shown as the alternative.
            String month = NumberUtils.formatDecimal(String.valueOf(products.get(1).sellPrice), 2);

            AppDialogs.showUnlockDialog(getContext(), unlockPrice, month, isDownload, new AppDialogs.UnlockDialogListener() {
                @Override
                public void onCloseClick(Dialog dialog) {
                    showSwipeGuide();
                    dialog.dismiss();
                }

                @Override
                public void onAdUnlock(Dialog dialog) {
                    EventReporter.onEvent("details_page_unlock_a_obtain_vip_click_2");
                    ET_AC_Main_SpecialLogic e = new ET_AC_Main_SpecialLogic(ET_AC_Main_SpecialLogic.TASKID_SWITCH_VIP_TAB_NO_AD);
                    EventBus.getDefault().post(e);
                    dialog.dismiss();
                    finishActivity();
                }

                @Override
                public void onReceiveClick(Dialog dialog) {
                    showSwipeGuide();
                    EventReporter.onEvent("details_page_unlock_a_leaflet_click_2");
                    getUserInfo();
                    // A logged-in user pays at once; otherwise the login dialog opens and payment
                    // has to be started again after it.
                    if (ISLOGIN) {
                        payForWallpaper(unlockPrice);
                    } else {
                        FG_WeixinLogin dialog2 = new FG_WeixinLogin();
                        dialog2.setArguments(FG_WeixinLogin.createArguments(true, false));
                        dialog2.show(getChildFragmentManager(), "FG_WeixinLogin");
                    }
                    dialog.dismiss();
                }
            });
        } else {
            // Other devices get the dialog without prices: closing leads to the VIP dialog, the ad
            // button starts the reward ad for this action, and the receive button opens the VIP
            // tab and finishes the activity.
            AppDialogs.showUnlockDialog(getContext(), "", "", isDownload, new AppDialogs.UnlockDialogListener() {
                @Override
                public void onCloseClick(Dialog dialog) {
                    dialog.dismiss();
                    showVipDialog(isDownload);
                }

                @Override
                public void onAdUnlock(Dialog dialog) {
                    showSwipeGuide();
                    EventReporter.onEvent("details_page_unlock_immediately_unlock_2");
                    showRewardAd(isDownload, position);
                    dialog.dismiss();
                }

                @Override
                public void onReceiveClick(Dialog dialog) {
                    showSwipeGuide();
                    EventReporter.onEvent("details_page_unlock_b_free_vip_click_2");
                    ET_AC_Main_SpecialLogic event = new ET_AC_Main_SpecialLogic(ET_AC_Main_SpecialLogic.TASKID_SWITCH_VIP_TAB);
                    EventBus.getDefault().post(event);
                    dialog.dismiss();
                    finishActivity();
                }
            });
        }
    }


    /**
     * Any top-tab change closes this page, including the one posted by the success dialog's quit
     * button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ET_HomeSpecialLogic event) {

        if (event.taskId == ET_HomeSpecialLogic.TASKID_CHANGE_TOP_TAB) {
            finishActivity();
        }
    }

    /**
     * Detaches the single video view from its previous page and adds it as the first child of the
     * new one, so the page's other children draw over it.
     */
    private void attachVideoView(ViewGroup parentView) {

        ViewGroup oldParent = (ViewGroup) cloudVideoView.getParent();
        if (oldParent != null) {
            oldParent.removeView(cloudVideoView);
        }
        parentView.addView(cloudVideoView, 0);

    }


    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is handled, so one press triggers a single back action.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleBackPress();
        }
    }

    /**
     * Ignored while the first-run guide is visible or within ClickUtil's click interval. VIP users
     * and special-group devices leave at once; others see the preloaded full-screen ad first,
     * leaving when it is dismissed or fails to show, or at once when none is loaded.
     */
    protected void handleBackPress() {
        if (guideVisible) {
            return;
        }

        if (ClickUtil.canClick()) {
            EventReporter.onEvent("details_page_reurn_click_2");

            getUserInfo();
            //显示广告
            if (ISVIP) {
                finishActivity();
            } else if (AppStateManager.getInstance().isSpecialDeviceGroup()) {
                finishActivity();
            } else {
                if (fullVideoAd != null) {
                    fullVideoAd.show(getActivity(), new AdFullVideoResponse.AdFullVideoInteractionListener() {
                        @Override
                        public void onAdShow() {
                            adShown = true;
                            EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_REMOVE_TOUCH_WINDOW));
                        }

                        @Override
                        public void onAdClick() {
                        }


                        @Override
                        public void onAdDismiss() {
                            EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_TOUCH_WINDOW));

                            finishActivity();


                        }

                        @Override
                        public void onAdShowError(int code, String msg) {
                            EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_TOUCH_WINDOW));
                            finishActivity();

                        }

                        @Override
                        public void onVideoComplete() {

                        }

                        @Override
                        public void onSkip() {

                        }
                    });

                } else {
                    finishActivity();
                }
            }
        }
    }

    /**
     * Removes the first placeholder whose draw-video or express ad carries the given id, refreshes
     * the whole list and shows the current page again; the draw-video ad is checked first when a
     * placeholder has both.
     */
    protected void removeAdItem(String adId) {

        for (int i = 0; i < adapter.getData().size(); i++) {
            BN_Wallpager wallpager = adapter.getData().get(i);
            if (wallpager.mDrawVideoAd != null || wallpager.mExpressAd != null) {
                if (wallpager.mDrawVideoAd != null) {
                    if (wallpager.mDrawVideoAd.getId().equals(adId)) {
                        adapter.getData().remove(i);

                        mRecyclerview.getAdapter().notifyDataSetChanged();
                        showWallpaperAt(currentPosition, false);
                        return;
                    }
                } else {
                    if (wallpager.mExpressAd.getId().equals(adId)) {
                        adapter.getData().remove(i);
                        mRecyclerview.getAdapter().notifyDataSetChanged();
                        showWallpaperAt(currentPosition, false);
                        return;
                    }
                }

            }
        }
    }

    /**
     * Acts only when rewardVideoOk is set and clears it first, then prepares currentWallpaper's
     * file as a video or an image; with no current item the flag is still consumed.
     */
    public void handlePendingReward() {
        try {

            if (rewardVideoOk) {
                rewardVideoOk = false;
                if (currentWallpaper != null) {
                    if (currentWallpaper.isDynamic()) {
                        prepareWallpaper(currentWallpaper.getSourceUrl(), true);

                    } else {
                        prepareWallpaper(currentWallpaper.getSourceUrl(), false);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Set by the unlock reward ad's onReward and checked when it closes, so closing an ad without
     * earning the reward does nothing.
     */
    boolean rewardedOk = false;

    /**
     * The list passed to the a(List) override joins expressAds, and both it and onError send
     * MSG_LOAD_ADS so adHandler runs once per result; the c override removes the placeholder
     * holding that ad id.
     */
    protected synchronized void loadNativeAd(BN_WallpagerBody wallpager, String adId, int noUseNumber, boolean fromDownload) {

        y.w().a(getActivity(), adId, UIUtil.getScreenWidth(getActivity()), noUseNumber, new y.j() {
            @Override
            public void a(List<y.i> adList) {
                expressAds.addAll(adList);
                Message m = new Message();
                m.what = MSG_LOAD_ADS;
                adHandler.sendMessage(m);

            }

            @Override
            public void c(String adId) {
                removeAdItem(adId);
            }

            @Override
            public void onError(String adId, int code, String message) {
                Message m = new Message();
                m.what = MSG_LOAD_ADS;
                adHandler.sendMessage(m);
                LogUtil.log("onError--native" + adId + "," + code + "," + message);

            }

            @Override
            public void a(String adId) {

            }

            @Override
            public void b(String adId) {
            }
        });
    }


    /**
     * The count is capped at 3: a request for 5 becomes 3. isDrawAd chooses between the draw-video
     * queue and the express queue.
     */
    protected void loadExpressAd(BN_WallpagerBody wallpager, String adId, boolean isDrawAd, int noUseAdNumbers) {
        if (noUseAdNumbers > 3) {
            noUseAdNumbers = 3;
        }
        //支持draw广告和原生模板
        if (isDrawAd) {
            loadDrawVideoAd(wallpager, adId, noUseAdNumbers, false);

        } else {
            //支持原生模板
            loadNativeAd(wallpager, adId, noUseAdNumbers, false);
        }
    }

    /**
     * Mirrors loadNativeAd for draw-video ads: loaded ads join drawVideoAds, and success and error
     * both send MSG_LOAD_ADS.
     */
    protected synchronized void loadDrawVideoAd(final BN_WallpagerBody wallpager, String adId, int noUseNumber, boolean fromDownload) {

        y.w().a(getActivity(), adId, noUseNumber, new DrawVideoAdCallback() {
            @Override
            public void a(List<y.d_2> adList) {
                super.a(adList);
                drawVideoAds.addAll(adList);
                Message m = new Message();
                m.what = MSG_LOAD_ADS;
                adHandler.sendMessage(m);

            }

            @Override
            public void onError(String adId, int code, String message) {
                super.onError(adId, code, message);

                Message m = new Message();
                m.what = MSG_LOAD_ADS;
                adHandler.sendMessage(m);
                LogUtil.log("onError--draw" + adId + "," + code + "," + message);
            }
        });

    }

    /**
     * Checks the permissions again before resuming, because a grant callback may cover only part
     * of the requested set. Set requests continue for currentWallpaper at currentPosition;
     * download requests do the same with the download flag.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {

        String[] perms = new String[list.size()];
        list.toArray(perms);
        if (requestCode == REQUEST_CODE_SET_WALLPAPER) {
            boolean hasStoragePer = EasyPermissions.hasPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasStoragePer) {
                //用户已经授予权限
                if (currentWallpaper != null) {
                    handleWallpaperAction(currentWallpaper.getId(), currentPosition, false);
                }

            } else {
                LoadingDialog.dismiss();
                ToastUtil.show(BaseApplication.getContext(), "用户没有开启存储权限，影响后续操作");
            }
        } else if (requestCode == REQUEST_CODE_DOWNLOAD) {
            boolean hasStoragePer = EasyPermissions.hasPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasStoragePer) {
                //用户已经授予权限
                handleWallpaperAction(currentWallpaper.getId(), currentPosition, true);

            } else {
                LoadingDialog.dismiss();
                ToastUtil.show(BaseApplication.getContext(), "用户没有开启存储权限，影响后续操作");
            }


        }
    }

    /**
     * Looks for the hashed cache file in the app's external downloads directory; a hit is applied
     * unless fromUnlock is set, in which case the call only ensures the file exists. A miss starts
     * WallpaperCacheTask on a new thread with the URL, flag, target file and type. Only non-unlock
     * calls show the loading dialog.
     */
    private void prepareWallpaperFile(String mainUrl, boolean isVideo, boolean fromUnlock) {
        if (!fromUnlock) {
            LoadingDialog.show(getActivity(), "设置中...", false);
        }

        String cacheTempFileName = cacheFileName(mainUrl);

        File videoCacheDir = BaseApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

        File cacheFile = new File(videoCacheDir.getAbsolutePath(), cacheTempFileName);

        boolean videoFileExist = cacheFile.exists();

        LogUtil.log("视频文件url = "
                + mainUrl + " 视频文件缓存地址 = "
                + cacheTempFileName + " isVideoFileExist = "
                + videoFileExist);
        if (videoFileExist) {
            //已经有缓存
            if (!fromUnlock) {
                applyWallpaper(isVideo, cacheFile.getAbsolutePath());
            }

        } else {
            new Thread(new WallpaperCacheTask(this, mainUrl, fromUnlock, cacheFile, isVideo)).start();

        }


    }


    //加载原生模板的统一处理方式
    protected void loadWallpaperAd(BN_WallpagerBody wallpager, int count, boolean isDynamic, boolean isDrawAd) {
        try {
            String smallPosKey, videoAdPosKey, nativeAdPosNew;
            if (isDynamic) {
                smallPosKey = Constants.AD_POS_DRAW_DYNAMIC;
                nativeAdPosNew = Constants.AD_POS_NATIVE_DYNAMIC;
            } else {
                smallPosKey = Constants.AD_POS_DRAW_STATIC;
                nativeAdPosNew = Constants.AD_POS_NATIVE_STATIC;
            }
            String adId = isDrawAd ? smallPosKey : nativeAdPosNew;
            loadExpressAd(wallpager, adId, isDrawAd, count);

        } catch (Exception e) {
            e.printStackTrace();
            Message m = new Message();
            m.what = MSG_LOAD_ADS;
            if (adHandler != null) {
                adHandler.sendMessage(m);
            }
        }

    }

    /**
     * rewardedOk is reset so only a reward earned during this ad counts. Closing the ad after
     * onReward resumes the download at position or sets the wallpaper; load or show errors only
     * show a toast.
     */
    private synchronized void showRewardAd(boolean isDownload, int position) {
        rewardedOk = false;

        AdHelper.showRewardVideo(getActivity(), Constants.AD_POS_REWARD_UNLOCK, new AdCallback() {
            @Override
            public void onLoadFailed(String adId, int code, String error) {
                super.onLoadFailed(adId, code, error);
                ToastUtil.show(getContext(), getString(R.string.ad_load_failed_text));

            }

            @Override
            public void onAdShow() {
                super.onAdShow();
                EventReporter.onEvent("head_poetrait_details_page_rv_show_2");


            }

            @Override
            public void onAdDismiss() {
                super.onAdDismiss();
                EventReporter.onEvent("head_poetrait_details_page_rv_quit_2");
                if (!rewardedOk) {
                    return;
                }

                //开始下载或者设置

                if (isDownload) {
                    startDownload(position);
                } else {
                    rewardVideoOk = true;
                    handlePendingReward();
                }


            }

            @Override
            public void onReward() {
                super.onReward();
                EventReporter.onEvent("unlocked_successfully_on_the_same_day_2");
                rewardedOk = true;


            }

            @Override
            public void onAdShowError(int code, String msg) {
                super.onAdShowError(code, msg);
                ToastUtil.show(getContext(), getString(R.string.ad_load_failed_text));

            }
        });
    }


    /**
     * Does nothing when no progress dialog has been created.
     */
    protected void updateProgress(String progress) {
        if (progressDialog == null) {
            return;
        }
        progressDialog.setProgress(progress);
    }

    /**
     * Opens the progress dialog and downloads the item at position as mp4 or jpg into the
     * "wallpager" download directory. The extra joins currentPageIdentity and playTask, which
     * downloadHandler reads to filter messages and decide whether to save. Download-log and
     * download events are posted right away, before the file finishes.
     */
    protected void downloadWallpaper(int position, boolean playTask) {

        showEmptyProgressDialog();
        currentWallpaper = adapter.getData().get(position);
        String fileType = currentWallpaper.isDynamic() ? "mp4" : "jpg";


        String url = currentWallpaper.getSourceUrl();

        DownloadHelper.download(getActivity(), url, fileType, DownloadHelper.getDownloadDir(getActivity(), "wallpager"), "" + currentPageIdentity + playTask);


        final ET_HomePageDataSpecailLogic event = new ET_HomePageDataSpecailLogic(ET_HomePageDataSpecailLogic.TASKID_ADD_DOWNLOAD_LOG);
        event.imageid = currentWallpaper.getId();
        EventBus.getDefault().post(event);
        final ET_HomePageDataSpecailLogic eventNew = new ET_HomePageDataSpecailLogic(ET_HomePageDataSpecailLogic.TASKID_ADD_EVENT);
        eventNew.imageid = currentWallpaper.getId();
        eventNew.type = "download";
        EventBus.getDefault().post(eventNew);
    }

    /**
     * Only a permanent denial opens the app-settings dialog; an ordinary denial does nothing.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("提示").setRationale("此功能需要存储权限，否则无法正常使用，是否打开设置").setPositiveButton("是").setNegativeButton("否").build().show();


        }
    }

    /**
     * Sends the behaviour and id to the server, and ignores the result either way.
     */
    protected void reportWallpaperEvent(String behaviour, String id) {
        HttpApiBase.reportBehaviour(getActivity(), behaviour, id, new ResponseCallback(getActivity()) {
            @Override
            protected void onSuccess(Object response) {

            }

            @Override
            protected void onFailure(BN_Exception ex) {

            }
        }, false, null);
    }

    /**
     * Calls the server first and changes the local flag and icon only after success, so a failed
     * request leaves both as they were. Either outcome on success posts a refresh event with the
     * item and currentPosition; collecting also shows the success dialog of type 1.
     */
    protected void toggleCollect(final BN_Wallpager wallpager, final ImageView collectBtn) {
        HM_Wallpager_Id hmWallpagerId = new HM_Wallpager_Id();
        hmWallpagerId.imageId = wallpager.getId();
        if (wallpager.isCollected()) {
            //cancel
            HttpApiBase.cancelCollect(getActivity(), hmWallpagerId, new ResponseCallback(getActivity()) {
                @Override
                protected void onSuccess(Object o) {
                    wallpager.setCollected(false);
                    collectBtn.setImageResource(R.drawable.icon_uncollect);
                    ET_WallpagerSpecialLogic eventNotify = new ET_WallpagerSpecialLogic(ET_WallpagerSpecialLogic.TASKID_WALL_ITEM_COLLECT_REFRESH);
                    eventNotify.mWallpager = wallpager;
                    eventNotify.pos = currentPosition;
                    EventBus.getDefault().post(eventNotify);
                }

                @Override
                protected void onFailure(BN_Exception ex) {
                    ToastUtil.show(BaseApplication.getContext(), ex.getErrorDesc());
                }
            }, false, mLifeCycleEvents);
        } else {
            //collect
            HttpApiBase.collect(getActivity(), hmWallpagerId, new ResponseCallback(getActivity()) {
                @Override
                protected void onSuccess(Object o) {
                    wallpager.setCollected(true);
                    collectBtn.setImageResource(R.drawable.icon_collected);
                    ET_WallpagerSpecialLogic eventNotify = new ET_WallpagerSpecialLogic(ET_WallpagerSpecialLogic.TASKID_WALL_ITEM_COLLECT_REFRESH);
                    eventNotify.mWallpager = wallpager;
                    eventNotify.pos = currentPosition;
                    EventBus.getDefault().post(eventNotify);
                    showSetSuccessDialog(1);
                }

                @Override
                protected void onFailure(BN_Exception ex) {
                    ToastUtil.show(BaseApplication.getContext(), ex.getErrorDesc());
                }
            }, false, mLifeCycleEvents);
        }

    }


    /**
     * Shows the swipe guide on the current page once: the flag is stored as soon as the guide
     * appears, and the hand icon moves from 100 to −100 pixels on the y axis every second,
     * repeating until the item click cancels it.
     */
    private void showSwipeGuide() {

        View itemView = layoutManager.findViewByPosition(currentPosition);
        if (itemView == null) {
            return;
        }

        BN_Wallpager wallpager = wallpapers.get(currentPosition);


        if (wallpager != null) {
            guideLayout = itemView.findViewById(R.id.rl_guide);
            SPreferenceManager sp = new SPreferenceManager(BaseApplication.getContext(), "sugarBean");
            guideShown = sp.getBoolean(Constants.KEY_SWIPE_GUIDE_SHOWN, false);

            if (!guideShown) {
                ImageView imageView = itemView.findViewById(R.id.up_scroll_hand_iv);
                guideAnimator = ObjectAnimator.ofFloat(imageView, "translationY", 100.0f, -100.0f);
                guideAnimator.setDuration(1000);
                guideAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                guideAnimator.start();

                guideLayout.setVisibility(View.VISIBLE);
                sp.put(Constants.KEY_SWIPE_GUIDE_SHOWN, true);
                EventReporter.onEventWithSource("details_page_switch_to_guide_show_2", wallpager.isDynamic() ? Constants.LABEL_DYNAMIC : Constants.LABEL_STATIC);

            } else {
                guideLayout.setVisibility(View.GONE);

            }

        }
    }


}
