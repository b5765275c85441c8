/*
 * Shows the avatar wallpapers from a cached list as full-screen pages, one per swipe, starting at
 * the position passed in the arguments, and loads each page's image when it is selected. Item
 * actions from the adapter arrive as EventBus events and drive collecting, sharing and
 * downloading. A download goes through the storage permission check and, when unlocking is
 * required, a reward video or a paid order, and is then queued on DLManager. Its progress comes
 * back through downloadHandler, which keeps only tasks tagged with this page's identity. onCreate
 * registers the key listener and EventBus, onCreateView registers the download handler before
 * initData runs, and onDestroyView unregisters it.
 */
package com.quateno.activity.wallpager;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.base.listener.AdCallback;
import app.HttpApiBase;

import butterknife.BindView;
import butterknife.OnClick;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.common.android.library_common.callback.ResponseCallback;
import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.devDownload.DLFileInfo;
import com.common.android.library_common.devDownload.DownloadHelper;
import com.common.android.library_common.devDownload.DLManager;
import com.common.android.library_common.devDownload.DLTask;
import com.common.android.library_common.fragment.FG_BtCommonBase;
import com.common.android.library_common.fragment.utils.Constants;
import com.common.android.library_common.http.bean.BN_Exception;
import com.common.android.library_common.util_common.ClickUtil;
import com.common.android.library_common.util_common.DensityUtil;
import com.common.android.library_common.util_common.LogUtil;
import com.common.android.library_common.util_common.NetworkUtil;
import com.common.android.library_common.util_common.LoadingDialog;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.common.android.library_common.util_common.ToastUtil;
import com.common.android.library_common.util_common.eventtype.ET_WindowTouch;
import com.common.android.library_common.util_common.recycleview.footer.LoadMoreFooterView;
import com.common.android.library_common.util_ui.AC_Base;
import com.common.android.library_common.util_ui.AC_ContainFGBase;
import com.common.android.library_common.util_ui.OnKeyDownListener;
import com.common.android.library_imageloader.BitmapLoadListener;
import com.common.android.library_imageloader.ImageLoaderManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quateno.activity.my.FG_WeixinShare;
import com.quateno.activity.wallpager.adapter.AD_Avator_Recycle;
import com.quateno.bean.ConfigBean;
import com.quateno.bean.ET_AC_Main_SpecialLogic;
import com.quateno.bean.PayRespBean;
import com.quateno.bean.ProductBean;
import com.quateno.bean.VipConfigBean;
import com.quateno.bean.WallpaperConfigBean;
import com.quateno.bean.eventtypes.ET_HomePageDataSpecailLogic;
import com.quateno.bean.eventtypes.ET_HomeSpecialLogic;
import com.quateno.bean.eventtypes.ET_PaySpecailLogic;
import com.quateno.bean.eventtypes.ET_WallpagerSpecialLogic;
import com.quateno.bean.wallpager.BN_Wallpager;
import com.quateno.bean.wallpager.BN_WallpagerBody;
import com.quateno.bean.wallpager.hm.HM_Wallpager_Id;
import com.quateno.pay.PayType;
import com.quateno.pay.WeixinPay;
import com.quateno.ttldx.AppStateManager;
import com.quateno.ttldx.OnViewPagerListener;
import com.quateno.ttldx.ViewPagerLayoutManager;
import com.quateno.ttldx.event.OnAdCountDownFinishEvent;
import com.quateno.utils.AdHelper;
import com.quateno.utils.AppDialogs;
import com.quateno.utils.AppPreferences;
import com.quateno.utils.EventReporter;
import com.quateno.utils.GalleryUtils;
import com.quateno.utils.JsonUtils;
import com.quateno.utils.NumberUtils;
import com.quateno.utils.cache.ImageUrlCache;
import com.qb.adsdk.callback.AdFullVideoResponse;
import com.qb.adsdk.callback.AdInterstitialResponse;
import com.qb.adsdk.callback.AdResponse;
import com.zigan.ttdtbz.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Takes the permission callbacks from EasyPermissions and back-key presses from the hosting
 * AC_ContainFGBase, and sends both into the same download and exit paths as taps and events.
 */
public class FG_Avator_Detail_Recycle extends FG_BtCommonBase implements EasyPermissions.PermissionCallbacks, OnKeyDownListener {

    @BindView(R.id.recyclerview)
    IRecyclerView mRecyclerview;
    @BindView(R.id.ll_back)
    LinearLayout mLlBack;
    /**
     * Request code passed to EasyPermissions.requestPermissions; onPermissionsGranted acts only on
     * this code.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 1043;

    /**
     * Built in initData over the wallpagers list. Position lookups go through adapter.getData(),
     * while insert and change notifications go to the adapter that initRecyclerView installs on
     * the recycler, so the two must stay lined up with wallpagers.
     */
    protected AD_Avator_Recycle adapter;
    /**
     * Child dialog fragment tagged "FG_ProgressViewShow". The download handler dismisses it on
     * failure, at 100 percent and on completion, and loadWallpagerAt also dismisses it after an
     * image loads.
     */
    protected FG_ProgressViewShow progressDialog;
    /**
     * Set when DLManager reports MSG_DONE. saveDownloadedFile reads it, and
     * onAdCountDownFinishEvent uses it to choose between saving the finished file and starting a
     * new download.
     */
    protected DLFileInfo downloadFile;

    /**
     * 是否显示过返回时的全屏视频广告
     */
    protected boolean adShown = false;
    /**
     * Filled by the preload in initData while the activity is still attached. handleBack shows it
     * when it is non-null and otherwise finishes at once.
     */
    protected AdFullVideoResponse fullVideoAd;

    private String cateId;

    private ViewPagerLayoutManager layoutManager;
    /**
     * Stays -1 until initData copies startPosition into it, then follows onPageSelected. The
     * permission callback, the ad countdown event, the more button and the collect refresh event
     * all use it.
     */
    private int currentPosition = -1;

    protected BN_Wallpager currentWallpager;
    /**
     * Together with unlockPrice, saved when the paid unlock is chosen, so the later pay-success
     * event downloads that same item and the pay-cancel retry orders again at the same price.
     */
    private int downloadPosition;
    private String unlockPrice;

    /**
     * Registered with DLManager in onCreateView and removed in onDestroyView. msg.obj is expected
     * to be the DLTask whose state changed.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DLTask task = null;
            if (msg.obj instanceof DLTask) {
                task = (DLTask) msg.obj;
            }
            DLFileInfo info = task.getFileInfo();
            // Downloads from other pages share the same DLManager handler. States whose tag
            // does not contain this page's currentPageIdentity are dropped, so their progress
            // never touches this page's dialog.
            if (info == null || !info.getExtra().contains(String.valueOf(currentPageIdentity))) {
                return;
            }
            switch (msg.what) {
                case DLManager.MSG_FAILED:
                    DialogFragment pdd = progressDialog;
                    if (pdd != null) {
                        pdd.dismissAllowingStateLoss();
                    }
                    break;
                case DLManager.MSG_PROGRESS:
                    // The percentage is pushed to the dialog on the UI thread. Reaching 100 also
                    // dismisses the dialog there, so the MSG_DONE branch may find it already
                    // dismissed.
                    final long percent = task.getProgress();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            updateProgress(percent + "%");
                            if (percent == 100) {
                                DialogFragment fragment = progressDialog;
                                if (fragment != null) {
                                    fragment.dismissAllowingStateLoss();
                                }
                            }
                        });
                    }

                    LogUtil.logTag("percent", percent + "");
                    break;
                case DLManager.MSG_DONE:
                    DialogFragment mDialogFragment = progressDialog;
                    if (mDialogFragment != null) {
                        mDialogFragment.dismissAllowingStateLoss();
                    }

                    downloadFile = task.getFileInfo();

                    // The extra tag is currentPageIdentity followed by isShowAd, as startDownload
                    // builds it. With identity 7 and isShowAd false the tag is "7false", so it
                    // contains "false" and the jpg is saved at once. With "7true" the save waits
                    // for onAdCountDownFinishEvent.
                    if ((downloadFile.getFileType().equalsIgnoreCase("jpg") || downloadFile.getFileType().equalsIgnoreCase("mp4")) && info.getExtra().contains(String.valueOf(false))) {
                        saveDownloadedFile();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Also runs the delayed first scroll in initRecyclerView. A MSG_RELOAD_PAGE message with any
     * arg1 other than 100 reloads the image at currentPosition, and a successful image load
     * removes pending reload messages.
     */
    private Handler reloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != MSG_RELOAD_PAGE) return;
            if (msg.arg1 != 100) {
                loadWallpagerAt(currentPosition);
            }
        }
    };

    /**
     * Called when a download finishes without an ad, or after the countdown event reports a
     * successful ad. It dismisses the loading dialog before the null check, so a missing
     * downloadFile still clears the loading indicator.
     */
    private void saveDownloadedFile() {
        try {
            LoadingDialog.dismiss();
            if (downloadFile == null) return;
            String path = downloadFile.getDirPath() + File.separator + downloadFile.getFileName();
            Log.i("apiJsonfilelocal", path);
            if (currentWallpager != null) {
                EventReporter.onEventWithType("head_poetrait_details_page_download_successful_2",
                        currentWallpager.getCategoryName());

            }

            File file = new File(path);
            // Only jpg files are copied to the gallery. For mp4 files only the success dialog and
            // the event appear. An exception is printed and shows no success dialog.
            if (downloadFile.getFileType().equalsIgnoreCase("jpg")) {
                GalleryUtils.saveImage(BaseApplication.getContext(), file);
                ToastUtil.show(BaseApplication.getContext(), "图片已保存到相册");
            }
            // The download result dialog uses type 3, and toggleCollect uses type 1 after a
            // successful collect.
            showResultDialog(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retry posts an event that switches the home top tab to index 0, then closes the dialog and
     * finishes the hosting activity. Quit leaves everything as it is.
     */
    private void showResultDialog(int type) {
        AppDialogs.showWallpaperDownloadSuccessDialog(getContext(), type, true, new AppDialogs.DialogActionListener() {
            @Override
            public void onRetry(Dialog dialog) {
                ET_HomeSpecialLogic event = new ET_HomeSpecialLogic(ET_HomeSpecialLogic.TASKID_CHANGE_TOP_TAB);
                event.pos = 0;
                EventBus.getDefault().post(event);
                dialog.dismiss();
                getActivity().finish();
            }

            @Override
            public void onQuit(Dialog dialog) {
                // 关闭不做任何处理
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode,
                                     @NonNull List<String> perms) {
        String[] array = perms.toArray(new String[perms.size()]);
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // Both storage permissions are checked again because this callback can arrive when
            // only part of the request was granted. The download uses currentPosition, not the
            // position from the download event, and passes the same unlock gate as a tap.
            if (EasyPermissions.hasPermissions(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (AppStateManager.getInstance().isDownloadNeedUnlock() && !FG_BtCommonBase.ISVIP) {
                    handleDownloadClick(currentPosition);
                } else {
                    downloadAfterAd(currentPosition);
                }
            } else {
                LoadingDialog.dismiss();
                ToastUtil.show(BaseApplication.getContext(), "用户没有开启存储权限，影响后续操作");
            }
        }
    }

    /**
     * A settings dialog appears only when some permission is permanently denied. An ordinary
     * denial does nothing, and the pending download is dropped.
     */
    @Override
    public void onPermissionsDenied(int requestCode,
                                    @NonNull List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // 包含永久禁止选中，弹窗说明
            new AppSettingsDialog.Builder(this).setTitle("提示").setRationale("此功能需要存储权限，否则无法正常使用，是否打开设置").setPositiveButton("是").setNegativeButton("否").build().show();
        }
    }

    /**
     * A null page returns before the refresh indicator is stopped. Page 1 means a refresh, so the
     * old items are cleared before the new ones are appended.
     */
    protected void appendWallpagers(List<BN_Wallpager> newWallpagers) {
        if (newWallpagers == null) return;
        mRecyclerview.setRefreshing(false);
        if (pageNum == 1) {
            wallpagers.clear();
            mRecyclerview.getAdapter().notifyDataSetChanged();
        }

        int itemCount = adapter.getData().size();
        if (newWallpagers != null) {
            wallpagers.addAll(newWallpagers);
            // The +2 moves the range past the two rows IRecyclerView puts ahead of the data, the
            // refresh header and the header container. For example, 15 existing items plus 15 new
            // ones notify positions 17 to 31.
            mRecyclerview.getAdapter().notifyItemRangeInserted(itemCount + 2, newWallpagers.size());
            mRecyclerview.getAdapter().notifyItemRangeChanged(itemCount + 2, newWallpagers.size());
        }

        LoadMoreFooterView loadMoreFooterView =
                (LoadMoreFooterView) mRecyclerview.getLoadMoreFooterView();
        // An empty page marks the footer as the end so no further load-more fires, and a non-empty
        // page hides the footer again.
        if (newWallpagers.isEmpty()) {
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
        } else {
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        }
    }

    /**
     * Requests page pageNum of size pageSize for cateId. On success the result goes to
     * appendWallpagers, which uses pageNum to tell a refresh from a load-more.
     */
    protected void loadWallpagers() {
        HttpApiBase.getWallpaperList(getContext(), cateId, pageNum, pageSize,
                new ResponseCallback<BN_WallpagerBody>(getActivity()) {
                    @Override
                    protected void onSuccess(BN_WallpagerBody body) {
                        List<BN_Wallpager> newWallpagers = body.getList();
                        appendWallpagers(newWallpagers);
                    }

                    @Override
                    protected void onFailure(BN_Exception e) {
                        mRecyclerview.setRefreshing(false);
                        LoadMoreFooterView loadMoreFooterView =
                                (LoadMoreFooterView) mRecyclerview.getLoadMoreFooterView();
                        // A failed load-more steps the page back and reopens the footer.
                        if (!loadMoreFooterView.canLoadMore()) {
                            --pageNum;
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                        }
                        ToastUtil.show(BaseApplication.getContext(), e.getErrorDesc());
                    }
                }, false, mLifeCycleEvents);
    }

    /**
     * 隐藏广告位并加载指定位置的壁纸图片
     *
     * @param position
     */
    private void loadWallpagerAt(int position) {
        // Without a network connection only a toast appears, and the load is still attempted.
        if (!NetworkUtil.isConnected(getActivity())) {
            ToastUtil.show(BaseApplication.getContext(), getResources().getString(R.string.network_unnormal_2));
        }
        // Only laid-out positions have a view. Before layout this returns null and nothing loads,
        // which is why onInitComplete and onPageSelected call it again later.
        View view = layoutManager.findViewByPosition(position);
        if (view == null) return;

        BN_Wallpager wallpager = wallpagers.get(position);
        final ImageView wallpagerIv = view.findViewById(R.id.iv_wallpager);
        final RelativeLayout adLayout = view.findViewById(R.id.rl_ad);
        // The item's ad slot is hidden and emptied so the wallpaper image is the only thing the
        // page shows.
        adLayout.setVisibility(View.GONE);
        adLayout.removeAllViews();
        wallpagerIv.setVisibility(View.VISIBLE);

        // On success the loading dialog is dismissed, pending reloads are cancelled and the URL is
        // cached. onError is empty, so after a failure the dialogs stay until another path
        // dismisses them.
        ImageLoaderManager.getInstance().getLoader().loadBitmap(getActivity(), wallpager.getSourceUrl(), wallpagerIv, new BitmapLoadListener() {
            @Override
            public void onLoaded(Bitmap resource) {
                LoadingDialog.dismiss();
                reloadHandler.removeMessages(MSG_RELOAD_PAGE);
                ImageUrlCache.put(wallpager.getSourceUrl());
                wallpagerIv.setImageBitmap(resource);
                // Marks the item as loaded, and the URL is recorded in ImageUrlCache.
                wallpager.picLoadSuccess = true;
                DialogFragment fragment = progressDialog;
                if (fragment != null) {
                    fragment.dismissAllowingStateLoss();
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Bundle keys shared by newArguments and initData. The category name uses the literal key
     * "cateName" in both places.
     */
    private static final String ARG_POSITION = "arg_position";
    private static final String ARG_PAGE = "arg_page";
    private static final String ARG_CATE_ID = "arg_cate_id";

    private String cateName;

    /**
     * Random for each instance. onAdCountDownFinishEvent handles only events whose taskId equals
     * this value, so other pages' countdowns are ignored.
     */
    public int uniqueHash = UUID.randomUUID().hashCode();

    /**
     * Page size used for every list request.
     */
    protected int pageSize = 15;
    /**
     * Index into the cached list where paging starts, corrected in initData for removed entries.
     */
    protected int startPosition = 0;
    /**
     * Current server page. It is incremented before a load-more request and decremented again if
     * that request fails.
     */
    protected int pageNum = 1;
    /**
     * Backing list for both adapters. appendWallpagers is the only place that clears it.
     */
    protected List<BN_Wallpager> wallpagers = new ArrayList<>();

    /**
     * Builds the adapter, seeds the list from the cached wallpapers, sets up the recycler and then
     * loads ads for non-VIP users. The recycler is only set up when arguments are present.
     */
    private void initData() {
        adapter = new AD_Avator_Recycle((AC_Base) getActivity(), wallpagers, currentPageIdentity);

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            startPosition = bundle.getInt(ARG_POSITION, 0);
            pageNum = bundle.getInt(ARG_PAGE, 1);
            cateId = bundle.getString(ARG_CATE_ID, "");
            cateName = bundle.getString("cateName", "");

            // Passing page 3 leaves pageNum at 2, so the first load-more, which increments before
            // requesting, asks for page 3. Passing 0 or 1 gives 0.
            pageNum = pageNum - 1 < 0 ? 0 : pageNum - 1;

            EventReporter.onEventWithType("head_poetrait_details_page_show_2",
                    cateName);

            // The cached list is read from the "sugarBean" preferences under
            // KEY_CACHED_WALLPAPER_LIST.
            List<BN_Wallpager> list = JsonUtils.fromJson(
                    new SPreferenceManager(BaseApplication.getContext(), "sugarBean").getString(Constants.KEY_CACHED_WALLPAPER_LIST, "{}"),
                    new TypeToken<List<BN_Wallpager>>() {
                    }.getType()
            );

            // Entries without an id are removed, and beforePos counts how many of them came before
            // startPosition so the index still points at the same wallpaper. For example,
            // startPosition 5 with id-less entries at 1 and 7 gives beforePos 1 and a new
            // startPosition of 4.
            List<Integer> indexList = new ArrayList<>();
            List<BN_Wallpager> removeList = new ArrayList<>();
            int beforePos = 0;
            for (int i = 0; i < list.size(); i++) {
                BN_Wallpager wallpager = list.get(i);
                if (TextUtils.isEmpty(wallpager.getId())) {
                    indexList.add(i);
                    removeList.add(wallpager);

                    if (i < startPosition) {
                        beforePos++;
                    }
                }
            }

            if (removeList.size() > 0) {
                list.removeAll(removeList);
            }

            wallpagers.addAll(list);

            startPosition = startPosition - beforePos >= 0 ? startPosition - beforePos : 0;

            currentPosition = startPosition;

            initRecyclerView(currentPosition);
        }


        // User info is refreshed first, so the ISVIP check below uses current state. VIP users get
        // the banner update but no ads.
        getUserInfo();
        updateVipBanner();
        if (ISVIP) return;

        // Interstitial for ad position 2. If the back video has already been displayed, the
        // response is cached instead of shown. While the interstitial is up, the touch window is
        // removed, and it is restored on dismiss or on a show error.
        AdHelper.loadAd(getActivity(), 2, new AdHelper.AdResultCallback() {
            @Override
            public void onResponse(AdResponse response) {
                if (adShown) {
                    response.storeToCache();
                } else if (response != null && getActivity() != null) {
                    AdInterstitialResponse interstitialResponse = (AdInterstitialResponse) response;
                    interstitialResponse.show(getActivity(),
                            new AdInterstitialResponse.AdInterstitialInteractionListener() {
                                @Override
                                public void onAdShow() {
                                    EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_REMOVE_TOUCH_WINDOW));
                                    AdHelper.adShowing = true;
                                }

                                @Override
                                public void onAdClick() {

                                }

                                @Override
                                public void onAdDismiss() {
                                    EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_TOUCH_WINDOW));
                                    AdHelper.adShowing = false;
                                }

                                @Override
                                public void onAdShowError(int errorCode, String errorMsg) {
                                    EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_TOUCH_WINDOW));
                                    AdHelper.adShowing = false;
                                }
                            });
                }
            }

            @Override
            public void callback() {

            }
        });

        // 预先加载返回时展示的全屏视频广告
        AdHelper.loadAd(getActivity(), Constants.AD_POS_FULL_VIDEO_BACK, new AdHelper.AdResultCallback() {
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
     * Same as showProgressDialog, but it also passes the dynamic flag and category of the item at
     * currentPosition to the dialog.
     */
    protected void showProgressDialogWithCategory() {

        BN_Wallpager wallpager = wallpagers.get(currentPosition);
        // The tag lookup stops a second progress dialog from stacking. When one already exists,
        // progressDialog keeps its earlier reference.
        Fragment last = getChildFragmentManager().findFragmentByTag("FG_ProgressViewShow");
        if (last == null) {
            progressDialog = new FG_ProgressViewShow();

            Bundle args = FG_ProgressViewShow.createProgressArgs(true, wallpager.isDynamic(), wallpager.getCategoryName());
            progressDialog.setArguments(args);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(progressDialog, "FG_ProgressViewShow");
            transaction.commitAllowingStateLoss();
        }

    }

    /**
     * Builds the bundle that initData reads back: the index in the cached list, the page number,
     * the category id and the category name.
     */
    public static Bundle newArguments(int index, int page, String cateId, String cateName) {
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, index);
        args.putInt(ARG_PAGE, page);
        args.putString(ARG_CATE_ID, cateId);
        args.putString("cateName", cateName);
        return args;
    }

    protected void showProgressDialog() {
        Fragment last = getChildFragmentManager().findFragmentByTag("FG_ProgressViewShow");
        if (last == null) {
            progressDialog = new FG_ProgressViewShow();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(progressDialog, "FG_ProgressViewShow");
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Shows the progress dialog, records the item as currentWallpager and queues its sourceUrl as
     * a jpg in the "wallpager" download directory. It then posts one event that logs the download
     * and one that records a download event for the image id.
     */
    protected void startDownload(int position, boolean isShowAd) {
        showProgressDialog();

        currentWallpager = adapter.getData().get(position);
        String url = currentWallpager.getSourceUrl();
        DownloadHelper.download(getActivity(), url, "jpg",
                DownloadHelper.getDownloadDir(getActivity(), "wallpager"),
                "" + currentPageIdentity + isShowAd);

        ET_HomePageDataSpecailLogic homeDataEvent =
                new ET_HomePageDataSpecailLogic(ET_HomePageDataSpecailLogic.TASKID_ADD_DOWNLOAD_LOG);
        homeDataEvent.imageid = currentWallpager.getId();
        EventBus.getDefault().post(homeDataEvent);

        ET_HomePageDataSpecailLogic collectEvent =
                new ET_HomePageDataSpecailLogic(ET_HomePageDataSpecailLogic.TASKID_ADD_EVENT);
        collectEvent.imageid = currentWallpager.getId();
        collectEvent.type = "download";
        EventBus.getDefault().post(collectEvent);
    }

    /**
     * Puts an ad of type 21 in the cache ahead of time, the same type that the
     * TASKID_DOWNLOAD_SUCCESS_INTER event shows. It then downloads with isShowAd false, so the
     * file is saved as soon as it completes.
     */
    protected void downloadAfterAd(int position) {
        AdHelper.preloadAd(getActivity(), new AdHelper.AdResultCallback() {
            @Override
            public void onResponse(AdResponse response) {
                response.storeToCache();
            }

            @Override
            public void callback() {

            }
        }, 21);

        startDownload(position, false);
    }

    /**
     * Does nothing while no progress dialog exists.
     */
    protected void updateProgress(String percent) {
        if (progressDialog != null) {
            progressDialog.setProgress(percent);
        }
    }

    /**
     * Cancels the collection if the item is already collected and collects it otherwise. Only on
     * success do the flag, the icon and a refresh event (carrying currentPosition, not the tapped
     * position) change. A failure only shows a toast and leaves the state unchanged.
     */
    protected void toggleCollect(BN_Wallpager wallpager, ImageView collectIcon) {
        HM_Wallpager_Id hm = new HM_Wallpager_Id();
        hm.imageId = wallpager.getId();

        if (wallpager.isCollected()) {
            HttpApiBase.cancelCollect(getActivity(), hm,
                    new ResponseCallback(getActivity()) {
                        @Override
                        protected void onSuccess(Object result) {
                            wallpager.setCollected(false);
                            collectIcon.setImageResource(R.drawable.icon_uncollect);

                            ET_WallpagerSpecialLogic specLogic = new ET_WallpagerSpecialLogic(
                                    ET_WallpagerSpecialLogic.TASKID_WALL_ITEM_COLLECT_REFRESH);
                            specLogic.mWallpager = wallpager;
                            specLogic.pos = currentPosition;
                            EventBus.getDefault().post(specLogic);
                        }

                        @Override
                        protected void onFailure(BN_Exception e) {
                            ToastUtil.show(BaseApplication.getContext(), e.getErrorDesc());
                        }
                    }, false, mLifeCycleEvents);
        } else {
            HttpApiBase.collect(getActivity(), hm,
                    new ResponseCallback(getActivity()) {
                        @Override
                        protected void onSuccess(Object result) {
                            wallpager.setCollected(true);
                            collectIcon.setImageResource(R.drawable.icon_collected);

                            ET_WallpagerSpecialLogic specLogic = new ET_WallpagerSpecialLogic(
                                    ET_WallpagerSpecialLogic.TASKID_WALL_ITEM_COLLECT_REFRESH);
                            specLogic.mWallpager = wallpager;
                            specLogic.pos = currentPosition;
                            EventBus.getDefault().post(specLogic);
                            // Only collecting, not uncollecting, shows the result dialog, with
                            // type 1.
                            showResultDialog(1);
                        }

                        @Override
                        protected void onFailure(BN_Exception e) {
                            ToastUtil.show(BaseApplication.getContext(), e.getErrorDesc());
                        }
                    }, false, mLifeCycleEvents);
        }
    }

    /**
     * The download handler is registered before initData so no progress message of this page is
     * missed. initData runs last because it needs the views bound by bindView. The host window is
     * switched to full screen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = bindView(R.layout.fg_avator_detail_recycle, container);
        View contentView = addChildView(layout, "");
        DLManager.getInstance(getActivity()).addHandler(downloadHandler); // 注册下载handler
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initData();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // The handler is removed first, so DLManager stops calling into a destroyed view.
        DLManager.getInstance(getActivity()).removeHandler(downloadHandler);
        super.onDestroyView();
    }

    /**
     * Installs the paging layout manager and a new adapter over wallpagers, then scrolls to the
     * start position after 500 ms, once the recycler has an adapter and layout. The null check
     * covers a view destroyed before the delay runs.
     */
    private void initRecyclerView(final int position) {
        layoutManager = new ViewPagerLayoutManager(getActivity());

        mRecyclerview.setAdapter(new AD_Avator_Recycle((AC_Base) getActivity(), wallpagers, currentPageIdentity));
        // The recycler keeps only one detached item view cached.
        mRecyclerview.setItemViewCacheSize(1);
        mRecyclerview.setLayoutManager(layoutManager);
        reloadHandler.postDelayed(new Runnable() {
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
                // The first layout loads the start page itself, because onPageSelected does not
                // report it.
                currentPosition = startPosition;
                loadWallpagerAt(startPosition);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                LogUtil.log("onPageRelease isNext = " + isNext + " position = " + position);
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // currentPosition follows every swipe, so later downloads, collects and the more
                // button act on the visible page.
                currentPosition = position;
                LogUtil.log("onPageSelected position = " + position + " mCurrentPosition = " + startPosition + " isBottom = " + isBottom);

                BN_Wallpager wallpager = wallpagers.get(position);
                EventReporter.onEventWithSourceAndType("details_page_switch_2", wallpager.isDynamic() ? Constants.LABEL_DYNAMIC : Constants.LABEL_STATIC, wallpager.getCategoryName());
                EventReporter.onEventWithType("head_poetrait_details_page_switch_2", wallpager.getCategoryName());
                loadWallpagerAt(position);
            }
        });

        mRecyclerview.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (mRecyclerview == null) return;
                LoadMoreFooterView loadMoreFooterView =
                        (LoadMoreFooterView) mRecyclerview.getLoadMoreFooterView();
                // Load-more runs only when the footer allows it and items exist. pageNum is raised
                // before the request, and loadWallpagers steps it back if the request fails.
                if (loadMoreFooterView.canLoadMore() && mRecyclerview.getAdapter().getItemCount() > 0) {
                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                    ++pageNum;
                    loadWallpagers();
                }
            }
        });
        mRecyclerview.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mRecyclerview == null) return;
                // Refresh restarts from page 1, and appendWallpagers replaces the list with it.
                pageNum = 1;
                LoadMoreFooterView loadMoreFooterView =
                        (LoadMoreFooterView) mRecyclerview.getLoadMoreFooterView();
                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);

                loadWallpagers();
            }
        });

    }

    /**
     * Reset before each reward video and set by onReward. If the user closes the video before the
     * reward, it stays false and onAdDismiss starts no download.
     */
    boolean rewarded = false;

    private synchronized void showRewardVideoAd(int position) {
        rewarded = false;
        AdHelper.showRewardVideo(getActivity(), Constants.AD_POS_REWARD_UNLOCK, new AdCallback() {
            @Override
            public void onAdDismiss() {
                super.onAdDismiss();
                EventReporter.onEvent("head_poetrait_details_page_rv_quit_2");
                if (!rewarded) return;
                downloadAfterAd(position);
            }

            @Override
            public void onAdShow() {
                super.onAdShow();
                EventReporter.onEvent("head_poetrait_details_page_rv_show_2");
            }

            @Override
            public void onReward() {
                super.onReward();
                rewarded = true;
            }

            @Override
            public void onAdShowError(int errorCode, String errorMsg) {
                super.onAdShowError(errorCode, errorMsg);
                ToastUtil.show(getContext(), getString(R.string.ad_load_failed_text));
            }

            @Override
            public void onLoadFailed(String adId, int onError, String errMsg) {
                super.onLoadFailed(adId, onError, errMsg);
                ToastUtil.show(getContext(), getString(R.string.ad_load_failed_text));
            }
        });
    }

    /**
     * ClickUtil throttles repeated taps. VIP users and the special device group leave at once.
     * Everyone else sees the preloaded full-screen video first, if there is one, and the activity
     * finishes when the video is dismissed or fails to show.
     */
    protected void handleBack() {
        if (ClickUtil.canClick()) {
            EventReporter.onEvent("head_poetrait_details_page_reurn_click_2");

            getUserInfo();
            if (ISVIP) {
                finishActivity();
                return;
            }

            if (AppStateManager.getInstance().isSpecialDeviceGroup()) {
                finishActivity();
                return;
            }

            if (fullVideoAd != null) {
                fullVideoAd.show(getActivity(), new AdFullVideoResponse.AdFullVideoInteractionListener() {
                    @Override
                    public void onAdShow() {
                        // Marks the back video as displayed, so an interstitial that arrives
                        // afterwards goes to the cache instead of being shown.
                        adShown = true;
                        EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_REMOVE_TOUCH_WINDOW));
                    }

                    @Override
                    public void onAdClick() {
                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onAdDismiss() {
                        EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_TOUCH_WINDOW));
                        finishActivity();
                    }

                    @Override
                    public void onSkip() {
                    }

                    @Override
                    public void onAdShowError(int code, String message) {
                        EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_TOUCH_WINDOW));
                        finishActivity();
                    }
                });
            } else {
                finishActivity();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus registration is needed for the @Subscribe handlers below. Back presses reach
        // onKeyDown only when the host activity is an AC_ContainFGBase.
        setNeedEventBus(true);
        if (getActivity() instanceof AC_ContainFGBase) {
            ((AC_ContainFGBase) getActivity()).setOnKeyDownListener(this);
        }
    }

    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key is handled, so one press triggers handleBack once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleBack();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what makes onPermissionsGranted and onPermissionsDenied
        // run.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdCountDownFinishEvent(OnAdCountDownFinishEvent event) {
        if (event == null) return;
        // Only countdown events with this instance's uniqueHash, ad position 0 and fun type 1 are
        // handled.
        if (event.taskId == uniqueHash && event.mAdPosition == 0
                && event.funType == 1) {

            // If the ad is still showing, the download starts with isShowAd true, so MSG_DONE
            // holds the save. Otherwise a successful ad saves a file that already finished, or
            // starts a download when no file exists yet. A failed ad also downloads without a
            // further ad.
            if (event.adShow) {
                startDownload(currentPosition, true);
            } else {
                if (event.showSuccess) {
                    if (downloadFile != null) {
                        saveDownloadedFile();
                    } else {
                        downloadAfterAd(currentPosition);
                    }
                } else {
                    downloadAfterAd(currentPosition);
                }
            }
        }
    }

    /**
     * What reloadHandler accepts.
     */
    public static final int MSG_RELOAD_PAGE = 0x55;

    /**
     * Dispatches adapter actions by taskId: collect, download, share, and the interstitial after a
     * successful download. Each action first looks up the item at event.pos.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ET_WallpagerSpecialLogic event) {
        int taskId = event.taskId;
        if (taskId == ET_WallpagerSpecialLogic.TASKID_WALL_ITEM_COLLECT) {
            int pos = event.pos;

            currentWallpager = adapter.getData().get(pos);
            // The collection event is reported only when the item is about to be collected.
            if (!currentWallpager.isCollected()) {
                EventReporter.onEventWithType("head_poetrait_details_page_collection_2", currentWallpager.getCategoryName());
            }
            View contentView = layoutManager.findViewByPosition(pos);
            // If the item is not laid out, the method returns before toggling and before posting
            // the collect event.
            if (contentView == null) return;
            ImageView collectIv = contentView.findViewById(R.id.iv_collect);
            toggleCollect(currentWallpager, collectIv);

            ET_HomePageDataSpecailLogic collectEvent =
                    new ET_HomePageDataSpecailLogic(ET_HomePageDataSpecailLogic.TASKID_ADD_EVENT);
            collectEvent.imageid = currentWallpager.getId();
            collectEvent.type = "collect";
            EventBus.getDefault().post(collectEvent);
        } else if (taskId == ET_WallpagerSpecialLogic.TASKID_WALL_ITEM_DOWNLOAD) {
            int pos = event.pos;

            currentWallpager = adapter.getData().get(pos);
            EventReporter.onEventWithType("head_poetrait_details_page_download_2", currentWallpager.getCategoryName());
            // The permission request carries no position. When permission is granted,
            // onPermissionsGranted continues at currentPosition.
            if (!EasyPermissions.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // 没有存储权限，现在去申请
                EasyPermissions.requestPermissions(this, getString(R.string.ring_permission_hint),
                        REQUEST_STORAGE_PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                boolean hitAd = AppStateManager.getInstance().isDownloadNeedUnlock();
                // Non-VIP users go through the unlock dialog when unlocking is required, and
                // everyone else downloads directly.
                if (hitAd && !FG_BtCommonBase.ISVIP) {
                    handleDownloadClick(pos);
                } else {
                    downloadAfterAd(pos);
                }
            }
        } else if (taskId == ET_WallpagerSpecialLogic.TASKID_WALL_ITEM_SHARE) {
            int pos = event.pos;

            currentWallpager = adapter.getData().get(pos);

            // The share sheet is built only from string resources, with an empty third argument,
            // and does not depend on the tapped item.
            FG_WeixinShare fg_weixinShare = new FG_WeixinShare();
            fg_weixinShare.setArguments(FG_WeixinShare.createArguments(getResources().getString(R.string.share_title),
                    getResources().getString(R.string.share_desc),
                    "",
                    getResources().getString(R.string.share_url)));
            fg_weixinShare.show(getChildFragmentManager(), "FG_WeixinShare");
        } else if (taskId == ET_WallpagerSpecialLogic.TASKID_DOWNLOAD_SUCCESS_INTER) {
            // Shows the type 21 interstitial that downloadAfterAd put in the cache.
            AdHelper.showInterstitialByType(getActivity(), 21);
        }
    }

    /**
     * Retention dialog shown after the unlock dialog is closed. Retry switches the main screen to
     * the VIP tab and finishes this page, and quit does nothing.
     */
    private void showUnlockVipDialog() {
        AppDialogs.showCancelUnlockDialog(getContext(), true, new AppDialogs.DialogActionListener() {
            @Override
            public void onRetry(Dialog dialog) {
                EventReporter.onEvent("details_page_unlock_b_free_vip_click_2");
                EventBus.getDefault().post(new ET_AC_Main_SpecialLogic(ET_AC_Main_SpecialLogic.TASKID_SWITCH_VIP_TAB));
                dialog.dismiss();
                finishActivity();
            }

            @Override
            public void onQuit(Dialog dialog) {

            }
        });
    }

    /**
     * The special device group gets a paid unlock dialog with the wallpaper price and the price of
     * the second VIP product, both formatted to two decimals. Other users get the ad-unlock
     * dialog, which plays a reward video, opens the VIP tab or falls back to the retention dialog.
     */
    private void handleDownloadClick(int position) {
        if (AppStateManager.getInstance().isSpecialDeviceGroup()) {
            ConfigBean configBean = AppStateManager.getInstance().getConfigBean();
            if (configBean != null) {
                WallpaperConfigBean wallpaperConfigBean = configBean.wallPaperProduct;
                if (wallpaperConfigBean != null) {
                    final String downloadWallpagerSellPrice =
                            NumberUtils.formatDecimal(String.valueOf(wallpaperConfigBean.sellPrice), 2);
                    VipConfigBean vipConfig = configBean.vipConfig;
                    if (vipConfig != null) {
                        List<ProductBean> productBeans = vipConfig.products;
                        if (productBeans != null) {
                            // At least three VIP products are required. If the configuration, the
                            // wallpaper product or the product list is missing, or the list is too
                            // short, no dialog appears and nothing downloads.
                            if (productBeans.size() > 2) {
                                ProductBean yearPd = productBeans.get(1);
                                final String vipSellPrice = NumberUtils.formatDecimal(String.valueOf(yearPd.sellPrice), 2);
                                AppDialogs.showUnlockDialog(getContext(), downloadWallpagerSellPrice, vipSellPrice, true, new AppDialogs.UnlockDialogListener() {
                                    @Override
                                    public void onAdUnlock(Dialog dialog) {
                                        EventReporter.onEvent("details_page_unlock_a_obtain_vip_click_2");
                                        EventBus.getDefault().post(new ET_AC_Main_SpecialLogic(ET_AC_Main_SpecialLogic.TASKID_SWITCH_VIP_TAB_NO_AD));
                                        dialog.dismiss();
                                        finishActivity();
                                    }

                                    @Override
                                    public void onReceiveClick(Dialog dialog) {
                                        // Saved for the pay-result event, which downloads this
                                        // position and may order again at this price.
                                        downloadPosition = position;
                                        unlockPrice = downloadWallpagerSellPrice;
                                        payForWallpager(unlockPrice);
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onCloseClick(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    }
                }
            }

        } else {
            AppDialogs.showUnlockDialog(getContext(), "", "", true, new AppDialogs.UnlockDialogListener() {
                @Override
                public void onAdUnlock(Dialog dialog) {
                    showRewardVideoAd(position);
                    dialog.dismiss();
                }

                @Override
                public void onReceiveClick(Dialog dialog) {
                    EventBus.getDefault().post(new ET_AC_Main_SpecialLogic(ET_AC_Main_SpecialLogic.TASKID_SWITCH_VIP_TAB));
                    dialog.dismiss();
                    finishActivity();
                }

                @Override
                public void onCloseClick(Dialog dialog) {
                    dialog.dismiss();
                    showUnlockVipDialog();
                }
            });
        }
    }

    @BindView(R.id.fl_vip)
    ConstraintLayout vipLayout;

    @BindView(R.id.tv_vip_price)
    TextView tv_vip_price;

    @BindView(R.id.fl_ad_show_count_tv)
    TextView fl_ad_show_count_tv;

    @OnClick({R.id.ll_back, R.id.iv_more})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                handleBack();
                break;
            case R.id.iv_more:
                // The more button opens an author popup for the item on screen, using
                // currentPosition.
                currentWallpager = adapter.getData().get(currentPosition);
                AuthorPopupWindow popup = new AuthorPopupWindow(getActivity(), currentWallpager.getAuthor(), null);
                popup.show(view);
                break;

        }
    }

    /**
     * Shows the VIP banner only when the configuration has at least three VIP products. The
     * special device group sees a price hint and a buy action, and other users see a free-VIP
     * prompt. Both variants open a VIP tab and finish this page.
     */
    public void updateVipBanner() {
        if (vipLayout == null) return;
        ConfigBean configBean = AppStateManager.getInstance().getConfigBean();
        if (configBean == null || configBean.vipConfig == null) return;
        List<ProductBean> productBeans = configBean.vipConfig.products;
        if (productBeans == null || productBeans.size() <= 2) return;

        vipLayout.setVisibility(View.VISIBLE);

        if (AppStateManager.getInstance().isSpecialDeviceGroup()) {
            String hint = String.format(getString(R.string.home_float_pay_user_hint_text),
                    NumberUtils.formatDecimal(String.valueOf(productBeans.get(1).sellPrice), 2));
            tv_vip_price.setTextSize(DensityUtil.px2dip(getContext(), 30.0f));
            SpannableStringBuilder priceText = new SpannableStringBuilder(hint);
            // Enlarges the characters from just after the first "员" up to the first "元" in the
            // formatted hint by 1.5 times.
            int startIndex = hint.indexOf("员") + 1;
            int endIndex = hint.indexOf("元");
            priceText.setSpan(new RelativeSizeSpan(1.5f), startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_vip_price.setText(priceText);
            vipLayout.setOnClickListener(v -> {
                EventReporter.onEvent("detail_vip_rides_click_2");
                EventBus.getDefault().post(new ET_AC_Main_SpecialLogic(ET_AC_Main_SpecialLogic.TASKID_SWITCH_VIP_TAB_BUY));
                finishActivity();
            });
        } else {
            tv_vip_price.setText("免费\n设置");
            fl_ad_show_count_tv.setText("领取VIP");
            int currentAdCount = AppPreferences.getInstance().getInt("show_vip_ad_count_key", 0);
            // Non-special users stop seeing the banner once the stored ad count is non-zero and
            // equals showNumberAdGiveVip.
            if (currentAdCount != 0 && (currentAdCount == configBean.vipConfig.showNumberAdGiveVip)) {
                vipLayout.setVisibility(View.GONE);
            }
            vipLayout.setOnClickListener(v -> {
                EventReporter.onEvent("detail_vip_rides_click_2");
                EventBus.getDefault().post(new ET_AC_Main_SpecialLogic(ET_AC_Main_SpecialLogic.TASKID_SWITCH_VIP_TAB));
                finishActivity();
            });
        }
    }

    /**
     * Creates an order for currentWallpager with payType 1 and orderProduct 2. When the server
     * answers that payment is needed, it marks "wallpaper" as the FROM_PAGE in the PAY_FILE
     * preferences and starts WeChat pay with the pay body as JSON, a category#_#price string and
     * the order number. If no payment is needed, nothing further happens here.
     */
    private void payForWallpager(String price) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("productId", String.valueOf(currentWallpager.getId()));
        map.put("payType", String.valueOf(1));
        map.put("orderProduct", String.valueOf(2));

        HttpApiBase.createPayOrder(getContext(), map, new ResponseCallback<PayRespBean>(getContext()) {
            @Override
            protected void onSuccess(PayRespBean payRespBean) {
                if (payRespBean != null) {
                    if (payRespBean.needPay) {
                        new SPreferenceManager(getContext(), "PAY_FILE").put("FROM_PAGE", "wallpaper");
                        WeixinPay pay = new WeixinPay(getActivity(), PayType.WEIXIN);
                        pay.pay(new Gson().toJson(payRespBean.payBody),
                                currentWallpager.getCategoryName() + "#_#" + price,
                                payRespBean.orderNo);
                    }
                }
            }

            @Override
            protected void onFailure(BN_Exception e) {
                ToastUtil.show(BaseApplication.getContext(), e.getErrorDesc());
            }
        }, false, mLifeCycleEvents);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ET_PaySpecailLogic event) {
        // Paid: downloads the avatar the unlock dialog held. Cancelled: the retention dialog,
        // whose retry orders again at the same price.
        if (event.taskId == ET_PaySpecailLogic.TASKID_WEIXIN_PAY_WALLPAPER) {
            // isShowAd false, so the paid avatar is saved as soon as its download finishes.
            startDownload(downloadPosition, false);
        }
        if (event.taskId == ET_PaySpecailLogic.TASKID_WALLPAPER_WEIXIN_PAY_CANCEL) {
            EventReporter.onEvent("wechat_pay_detain_popup_show_2");
            AppDialogs.showBuyVipCancelDialog(getContext(), new AppDialogs.DialogActionListener() {
                @Override
                public void onQuit(Dialog dialog) {
                }

                @Override
                public void onRetry(Dialog dialog) {
                    EventReporter.onEvent("wechat_pay_detain_popup_pay_click_2");
                    dialog.dismiss();
                    payForWallpager(unlockPrice);
                }
            });
        }
    }
}
