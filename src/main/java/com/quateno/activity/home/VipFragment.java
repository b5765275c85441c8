/*
 * Shows the VIP membership page: it fetches a VIP config from the server and then fills the user
 * header, a row of free-VIP video slots and a list of products to buy. initView looks up the
 * views, asks for user info and starts loadConfig. The config callback caches the config in a
 * field and in AppStateManager, then calls updateUserView, which builds one of two layouts
 * depending on whether the device is in the special group. Each rewarded ad that is watched raises
 * a count kept in AppPreferences. When that count reaches the configured number, payOrder creates
 * an order with pay type 2, and refreshUserThenShow stores and redraws the new user record. Paid
 * purchases start in createOrder and report back through EventBus events. The callbacks share
 * config, selectedProduct, vipVideoAdapter, adClickable and rewarded.
 */
package com.quateno.activity.home;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.listener.AdCallback;
import app.base.listener.OnItemClickListener;
import app.HttpApiBase;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.fragment.FG_BtCommonBase;
import com.common.android.library_common.fragment.utils.AdConstants;
import com.common.android.library_common.http.bean.BN_Exception;
import com.common.android.library_common.callback.ResponseCallback;
import com.common.android.library_common.util_common.ClickUtil;
import com.common.android.library_common.util_common.DensityUtil;
import com.common.android.library_common.util_common.NetworkUtil;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.common.android.library_common.util_common.ToastUtil;
import com.common.android.library_imageloader.ImageLoaderManager;
import com.google.gson.Gson;
import com.quateno.activity.AC_Main;
import com.quateno.activity.BaseFragment;
import com.quateno.activity.home.adapter.BuyUserPriceAdapter;
import com.quateno.activity.home.adapter.PriceAdapter;
import com.quateno.activity.home.adapter.VipVideoAdapter;
import com.quateno.activity.my.FG_WeixinLogin;
import com.quateno.bean.ConfigBean;
import com.quateno.bean.PayRespBean;
import com.quateno.bean.ProductBean;
import com.quateno.bean.UserBean;
import com.quateno.bean.VipVideoBean;
import com.quateno.bean.eventtypes.ET_HomeSpecialLogic;
import com.quateno.bean.eventtypes.ET_PaySpecailLogic;
import com.quateno.customview.GridSpacingItemDecoration;
import com.quateno.pay.PayType;
import com.quateno.pay.WeixinPay;
import com.quateno.ttldx.AppStateManager;
import com.quateno.utils.AdHelper;
import com.quateno.utils.AppDialogs;
import com.quateno.utils.AppPreferences;
import com.quateno.utils.ClickUtils;
import com.quateno.utils.DateUtil;
import com.quateno.utils.EventReporter;
import com.quateno.utils.JsonUtils;
import com.quateno.utils.NumberUtils;
import com.zigan.ttdtbz.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VipFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView priceRv;
    private RecyclerView videoRv;
    private VipVideoAdapter vipVideoAdapter;
    /**
     * Config from the last successful loadConfig. It is null until then, and refreshUserView and
     * playFreeVipAd do nothing while it is null.
     */
    private ConfigBean config;
    /**
     * Product that the buy button will order. It is set to index 1 whenever a price list is built
     * and to the tapped item after that; createOrder returns early while it is null.
     */
    private ProductBean selectedProduct;
    private ConstraintLayout contentLayout;
    private LinearLayout loadingLayout;
    private ImageView avatarIv;
    private TextView payTv;
    private TextView alreadyOneDayTv;
    private TextView alreadyOneDayTv2;
    private TextView expirationTimeTv;
    private TextView userNameTv;
    private ImageView vipTagIv;
    private TextView hintMsg;
    private TextView hintMsg2;
    private TextView alreadyCountTv;
    private View statusBarView;
    private LinearLayout vipVideoLl;
    private TextView buyHintMsg;

    private LinearLayout retryLayout;
    private TextView retryButton;

    /**
     * Handle of the guide overlay created in showGuideOverlay. It is removed before the free-VIP
     * dialog opens or a reward ad starts from the overlay, so the overlay is not left on top of
     * them.
     */
    private Controller guideController;
    /**
     * When true, the next onResume shows the guide overlay. It is set by setNeedGuide, or by
     * updateUserView for a non-VIP user with zero ads watched today, and it is cleared as soon as
     * the overlay is scheduled.
     */
    private boolean needGuide;
    private Group buyHintGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turned on before any view exists, so the two @Subscribe handlers below can receive
        // payment and home events.
        setNeedEventBus(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vip;
    }

    @Override
    public void initView(View rootView) {
        // The spacer's height is set in code to the status bar height that ClickUtils reports, so
        // it matches the device.
        statusBarView = rootView.findViewById(R.id.status_var_view);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ClickUtils.getStatusBarHeight()
        );
        statusBarView.setLayoutParams(layoutParams);

        hintMsg = rootView.findViewById(R.id.hint_msg);
        hintMsg2 = rootView.findViewById(R.id.hint_msg_2);
        avatarIv = rootView.findViewById(R.id.vip_avatar_iv);
        vipVideoLl = rootView.findViewById(R.id.vip_video_ll);
        buyHintGroup = rootView.findViewById(R.id.buy_hint_group);

        payTv = rootView.findViewById(R.id.vip_pay_tv);
        payTv.setOnClickListener(this);
        priceRv = rootView.findViewById(R.id.price_rv);

        alreadyCountTv = rootView.findViewById(R.id.already_count_tv);
        expirationTimeTv = rootView.findViewById(R.id.vip_expiration_time_tv);
        userNameTv = rootView.findViewById(R.id.vip_user_name_tv);
        vipTagIv = rootView.findViewById(R.id.vip_tag_iv);
        videoRv = rootView.findViewById(R.id.video_rv);
        // Slots are laid out five per row, with a 10dp gap converted to pixels for the current
        // screen density.
        videoRv.setLayoutManager(new GridLayoutManager(getContext(), 5));
        int videoWidth = DensityUtil.dip2px(BaseApplication.getContext(), 10f);
        videoRv.addItemDecoration(new GridSpacingItemDecoration(5, videoWidth, false));
        alreadyOneDayTv = rootView.findViewById(R.id.vip_already_one_day_tv);
        alreadyOneDayTv2 = rootView.findViewById(R.id.vip_already_one_day_tv2);
        contentLayout = rootView.findViewById(R.id.content_cl);
        loadingLayout = rootView.findViewById(R.id.loading_ll);

        retryLayout = rootView.findViewById(R.id.retry_ll);
        retryButton = rootView.findViewById(R.id.retry_tv);
        retryButton.setOnClickListener(this);

        buyHintMsg = rootView.findViewById(R.id.buy_hint_msg);

        // User info is requested before the config. The config callback reads the user from
        // AppStateManager, so the header is drawn from whatever user record is stored when the
        // config arrives.
        getUserInfo();
        loadConfig();
    }

    /**
     * Takes effect only at the next onResume, which shows the overlay and resets the flag.
     */
    public void setNeedGuide(boolean needGuide) {
        this.needGuide = needGuide;
    }

    /**
     * Switches the page between three states: loading, content and retry. On success it shows the
     * content, caches the config and draws the user part; on failure only the retry layout is left
     * visible, and the retry button calls this method again.
     */
    private void loadConfig() {
        HttpApiBase.getVipConfig(getContext(), new ResponseCallback<ConfigBean>(getContext()) {
            @Override
            protected void onSuccess(ConfigBean configBean) {
                // A null body counts as neither success nor failure, so the loading layout stays
                // on screen.
                if (configBean != null) {
                    EventReporter.onEvent("get_vip_config_2");
                    EventReporter.onEventSelf("get_vip_config_2");
                    statusBarView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));

                    loadingLayout.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    config = configBean;
                    // Also stored in the shared AppStateManager instance, so code outside this
                    // fragment can read the same config.
                    AppStateManager.getInstance().setConfigBean(configBean);

                    UserBean userBean = AppStateManager.getInstance().getUserBean();
                    updateUserView(userBean, configBean);

                    // The list needs more than two products, so index 1 exists. For example, with
                    // three products the second one's sell price and original price, each
                    // formatted to two decimals, go to the host's home popup together with the
                    // server time. The host activity is cast to AC_Main.
                    if (configBean.vipConfig.products != null && configBean.vipConfig.products.size() > 2) {
                        ProductBean bean1 = configBean.vipConfig.products.get(1);
                        ((AC_Main) getActivity()).showHomePopup(NumberUtils.formatDecimal(String.valueOf(bean1.sellPrice), 2),
                                NumberUtils.formatDecimal(String.valueOf(bean1.originalPrice), 2), configBean.systemTime);
                    }
                }
            }

            @Override
            protected void onFailure(BN_Exception ex) {
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
            }
        }, false, mLifeCycleEvents);
    }

    @Override
    public void initData() {

    }

    /** Draws the user part again from the stored user record, once the config is loaded. */
    public void refreshUserView() {
        // The config is required because both the layout choice and the product list come from it.
        if (config != null) {
            updateUserView(AppStateManager.getInstance().getUserBean(), config);
        }
    }

    /**
     * 更新用户界面
     */
    private void updateUserView(UserBean userBean, ConfigBean configBean) {
        // A null user leaves every view as it was. Otherwise the avatar loads only when logged in,
        // the persisted VIP flag is updated, and then one of two layouts is built: the special
        // group gets a purchase-only vertical list, and everyone else gets ad progress, video
        // slots and a three-column price grid.
        if (userBean != null) {
            if (FG_BtCommonBase.ISLOGIN) {
                ImageLoaderManager.getInstance().getLoader().loadImage(getActivity(), userBean.avatarUrl,
                        avatarIv, R.drawable.ic_default_avatar);
            }
            // Runs only while attached. The host's VIP tag is refreshed only when that tag is
            // currently hidden.
            if (getActivity() != null) {
                TextView vipTagTextView = ((AC_Main) getActivity()).getVipTagTextView();
                if (vipTagTextView != null && vipTagTextView.getVisibility() == View.GONE) {
                    ((AC_Main) getActivity()).refreshVipTag();
                }
            }
            // The stored isVip flag is true exactly when the user record carries a membership
            // object, whatever its expiry type.
            new SPreferenceManager(BaseApplication.getContext(),
                    "USER_INFO").put("isVip", userBean.memberVip != null);

            // Special group: no ad counter and no video slots; the hint texts switch to the
            // purchase wording.
            if (AppStateManager.getInstance().isSpecialDeviceGroup()) {
                alreadyCountTv.setVisibility(View.GONE);
                String msg = getString(R.string.pay_user_vip_hint_msg_text);
                hintMsg.setText(HtmlCompat.fromHtml(msg, HtmlCompat.FROM_HTML_MODE_LEGACY));

                String msg2 = getString(R.string.pay_user_vip_hint_msg2_text);
                hintMsg2.setText(msg2);

                buyHintMsg.setText("点击价格直接购买");

                if (userBean.memberVip != null) {
                    // Expiry type 1 shows the permanent label, and type 2 shows the expiry time
                    // followed by a due suffix. Any other value keeps the previous text, but the
                    // view is still made visible below.
                    switch (userBean.memberVip.memberExpireType) {
                        case 1:
                            expirationTimeTv.setText("永久有效");
                            break;
                        case 2:
                            expirationTimeTv.setText(userBean.memberVip.expiredTime + " 到期");
                            break;
                        default:
                            break;
                    }
                    expirationTimeTv.setVisibility(View.VISIBLE);
                    userNameTv.setText("VIP会员");
                    vipTagIv.setVisibility(View.VISIBLE);
                } else {
                    expirationTimeTv.setVisibility(View.GONE);
                    userNameTv.setText("普通会员");
                    vipTagIv.setVisibility(View.GONE);
                }

                // The video area and the buy hint are hidden here. The vertical list defaults to
                // index 1, so it needs at least two products.
                if (configBean.vipConfig != null && configBean.vipConfig.products != null) {
                    vipVideoLl.setVisibility(View.GONE);
                    buyHintGroup.setVisibility(View.GONE);
                    priceRv.setLayoutManager(new LinearLayoutManager(getContext()));
                    BuyUserPriceAdapter adapter = new BuyUserPriceAdapter(configBean.vipConfig.products);
                    adapter.setSelectedPosition(1);
                    selectedProduct = configBean.vipConfig.products.get(1);
                    adapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // While a reward ad is being requested, adClickable is false and taps
                            // on prices are ignored.
                            if (!adClickable) {
                                return;
                            }
                            adapter.setSelectedPosition(position);
                            selectedProduct = configBean.vipConfig.products.get(position);
                            // Positions 0, 1 and 2 are reported as the 30-day, year and permanent
                            // plans. Any other position only changes the selection.
                            switch (position) {
                                case 0:
                                    EventReporter.onEvent("member_30day_click_2");
                                    break;
                                case 1:
                                    EventReporter.onEvent("member_year_click_2");
                                    break;
                                case 2:
                                    EventReporter.onEvent("member_permanent_click_2");
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    priceRv.setAdapter(adapter);
                }
            } else {
                // Ad mode. The first counter shows the server's todayAdShowTimes against the
                // number of ads per free day; for example, 2 and 3 give a "2 of 3" style hint. The
                // later branches may overwrite it with the local count.
                int showNumberAdGiveVip = configBean.vipConfig.showNumberAdGiveVip;
                alreadyCountTv.setVisibility(View.VISIBLE);
                int todayAdShowTimes = userBean.todayAdShowTimes;
                String t = String.format(getString(R.string.already_ad_count_hint_text),
                        String.valueOf(todayAdShowTimes),
                        String.valueOf(showNumberAdGiveVip));
                alreadyCountTv.setText(HtmlCompat.fromHtml(t, HtmlCompat.FROM_HTML_MODE_LEGACY));

                String msg = getString(R.string.vip_hint_msg_text);
                hintMsg.setText(HtmlCompat.fromHtml(msg, HtmlCompat.FROM_HTML_MODE_LEGACY));

                String msg2 = "看" + showNumberAdGiveVip + "个小视频领取1天VIP，每日可领哦～";
                hintMsg2.setText(msg2);

                buyHintMsg.setText("或直接购买VIP会员");

                // VIP user: the slots and counter are hidden by default. Only a time-limited
                // membership last updated before today's server date brings them back, below.
                if (userBean.memberVip != null) {
                    videoRv.setVisibility(View.GONE);
                    alreadyCountTv.setVisibility(View.GONE);
                    switch (userBean.memberVip.memberExpireType) {
                        case 1:
                            expirationTimeTv.setText("永久有效");
                            alreadyOneDayTv.setVisibility(View.VISIBLE);
                            alreadyOneDayTv2.setVisibility(View.VISIBLE);
                            alreadyOneDayTv.setText("恭喜您已获得永久VIP会员");
                            break;
                        case 2:
                            expirationTimeTv.setText(userBean.memberVip.expiredTime + " 到期");
                            // Product type 1 shows the one-day text. Type 2 counts the days from
                            // start to expiry: more than 30 days shows the one-year text,
                            // otherwise the count itself, so 7 days shows a 7-day message.
                            switch (userBean.memberVip.memberProductType) {
                                case 1:
                                    alreadyOneDayTv.setVisibility(View.VISIBLE);
                                    alreadyOneDayTv2.setVisibility(View.VISIBLE);
                                    alreadyOneDayTv.setText("恭喜您已获得1天VIP会员");
                                    break;
                                case 2:
                                    Long days = DateUtil.daysBetween(
                                            userBean.memberVip.startedTime,
                                            userBean.memberVip.expiredTime);
                                    alreadyOneDayTv.setVisibility(View.VISIBLE);
                                    alreadyOneDayTv2.setVisibility(View.VISIBLE);
                                    if (days > 30) {
                                        alreadyOneDayTv.setText("恭喜您已获得一年VIP会员");
                                    } else {
                                        alreadyOneDayTv.setText("恭喜您已获得" + days + "天VIP会员");
                                    }
                                    break;
                                default:
                                    break;
                            }

                            // Only calendar dates are compared. The text before the first space
                            // has its dashes removed and is parsed as an int, so a Y-M-D date
                            // becomes YYYYMMDD and a later day gives a larger number. A string
                            // without a space makes substring throw, and a non-digit date part
                            // makes parseInt throw.
                            if (!TextUtils.isEmpty(configBean.systemTime)) {
                                String startedTimeDate = userBean.memberVip.updatedTime.substring(0, userBean.memberVip.updatedTime.indexOf(" "));
                                startedTimeDate = startedTimeDate.replaceAll("-", "");
                                int userTime = Integer.parseInt(startedTimeDate);
                                String systemTimeDate = configBean.systemTime.substring(0, configBean.systemTime.indexOf(" "));
                                systemTimeDate = systemTimeDate.replaceAll("-", "");
                                int systemTime = Integer.parseInt(systemTimeDate);
                                // The membership was last updated on an earlier day, so the local
                                // ad count is reset to 0 and the slots are shown again, letting
                                // the user earn another day.
                                if (systemTime > userTime) {
                                    AppPreferences.getInstance().putInt("show_vip_ad_count_key", 0);
                                    String t1 = String.format(getString(R.string.already_ad_count_hint_text),
                                            String.valueOf(0),
                                            String.valueOf(showNumberAdGiveVip));
                                    alreadyCountTv.setText(HtmlCompat.fromHtml(t1, HtmlCompat.FROM_HTML_MODE_LEGACY));
                                    alreadyCountTv.setVisibility(View.VISIBLE);
                                    videoRv.setVisibility(View.VISIBLE);
                                    alreadyOneDayTv.setVisibility(View.GONE);
                                    alreadyOneDayTv2.setVisibility(View.GONE);
                                    List<VipVideoBean> list = new ArrayList<>();
                                    for (int i = 0; i < showNumberAdGiveVip; i++) {
                                        list.add(new VipVideoBean());
                                    }
                                    // The adapter is built with 0 as its count, to match the reset
                                    // that was just stored.
                                    vipVideoAdapter = new VipVideoAdapter(list, 0);
                                    videoRv.setAdapter(vipVideoAdapter);
                                    // Every slot starts the same reward flow; the position only
                                    // changes the reported event name, so the first slot reports
                                    // rv_1.
                                    vipVideoAdapter.setListener((view, position1) -> {
                                        EventReporter.onEvent("member_free_vip_rv_" + (position1 + 1) + "_click_2");
                                        showRewardAd(showNumberAdGiveVip, configBean.adMemberProductId);
                                    });
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    expirationTimeTv.setVisibility(View.VISIBLE);
                    userNameTv.setText("VIP会员");
                    vipTagIv.setVisibility(View.VISIBLE);
                } else {
                    videoRv.setVisibility(View.VISIBLE);
                    // One empty slot bean is added for each ad needed per free day, so a count of
                    // 0 gives an empty grid.
                    List<VipVideoBean> list = new ArrayList<>();
                    for (int i = 0; i < showNumberAdGiveVip; i++) {
                        list.add(new VipVideoBean());
                    }
                    // The local count of rewarded ads, which the reward callback increments on
                    // each close that earned a reward.
                    int showAdTimes = AppPreferences.getInstance().getInt("show_vip_ad_count_key", 0);
                    if (!TextUtils.isEmpty(configBean.systemTime)) {
                        // On the first visit nothing is stored yet, so the stored date equals
                        // today and no reset happens. The current server time is then saved, so a
                        // visit on the next day compares against it and resets the count.
                        String systemTimeRecord = AppPreferences.getInstance().getString("show_vip_ad_system_time_key");
                        if (TextUtils.isEmpty(systemTimeRecord)) {
                            systemTimeRecord = configBean.systemTime;
                        }
                        String temp = systemTimeRecord.substring(0, systemTimeRecord.indexOf(" "));
                        temp = temp.replaceAll("-", "");
                        int timeRecord = Integer.parseInt(temp);
                        String systemTimeDate = configBean.systemTime.substring(0, configBean.systemTime.indexOf(" "));
                        systemTimeDate = systemTimeDate.replaceAll("-", "");
                        int systemTime = Integer.parseInt(systemTimeDate);
                        if (systemTime > timeRecord) {
                            AppPreferences.getInstance().putInt("show_vip_ad_count_key", 0);
                            showAdTimes = 0;
                        }
                        AppPreferences.getInstance().putString("show_vip_ad_system_time_key", configBean.systemTime);
                    }

                    String t1 = String.format(getString(R.string.already_ad_count_hint_text),
                            String.valueOf(showAdTimes),
                            String.valueOf(showNumberAdGiveVip));
                    alreadyCountTv.setText(HtmlCompat.fromHtml(t1, HtmlCompat.FROM_HTML_MODE_LEGACY));
                    // The count read above (or reset to 0) is passed to the adapter with the slot
                    // list.
                    vipVideoAdapter = new VipVideoAdapter(list, showAdTimes);
                    videoRv.setAdapter(vipVideoAdapter);
                    vipVideoAdapter.setListener((view, position) -> {
                        EventReporter.onEvent("member_free_vip_rv_" + (position + 1) + "_click_2");
                        showRewardAd(showNumberAdGiveVip, configBean.adMemberProductId);
                    });

                    // With no ads watched today, the guide is flagged and then shown by the next
                    // onResume.
                    if (showAdTimes == 0) {
                        // 尚未观看广告时，显示引导悬浮
                        needGuide = true;
                    }
                    expirationTimeTv.setVisibility(View.GONE);
                    userNameTv.setText("普通会员");
                    vipTagIv.setVisibility(View.GONE);
                }

                // Same selection logic as the special branch, but in a three-column grid. The
                // decoration is added only once, because this method runs again on every refresh
                // and each extra decoration would add its spacing again.
                if (configBean.vipConfig != null && configBean.vipConfig.products != null) {
                    vipVideoLl.setVisibility(View.VISIBLE);
                    buyHintGroup.setVisibility(View.VISIBLE);
                    priceRv.setLayoutManager(new GridLayoutManager(getContext(), 3));
                    if (priceRv.getItemDecorationCount() == 0) {
                        priceRv.addItemDecoration(new GridSpacingItemDecoration(3,
                                DensityUtil.dip2px(BaseApplication.getContext(), 10f), false));
                    }
                    PriceAdapter adapter = new PriceAdapter(configBean.vipConfig.products);
                    adapter.setSelectedPosition(1);
                    selectedProduct = configBean.vipConfig.products.get(1);
                    adapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            if (!adClickable) {
                                return;
                            }
                            adapter.setSelectedPosition(position);
                            selectedProduct = configBean.vipConfig.products.get(position);
                            switch (position) {
                                case 0:
                                    EventReporter.onEvent("member_30day_click_2");
                                    break;
                                case 1:
                                    EventReporter.onEvent("member_year_click_2");
                                    break;
                                case 2:
                                    EventReporter.onEvent("member_permanent_click_2");
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    priceRv.setAdapter(adapter);
                }
            }
        }
    }

    /**
     * Set to false when showRewardAd starts, and back to true once the ad shows, fails to load,
     * fails to show or is closed. While it is false, the price click listeners ignore taps.
     */
    boolean adClickable = true;
    /**
     * Set only by onReward and checked in onAdDismiss, so closing an ad early does not count as a
     * view.
     */
    boolean rewarded = false;

    /**
     * Plays one reward video. The count goes up only if a reward arrived before the ad closed.
     * Reaching the target exactly creates the free order; otherwise a progress dialog offers the
     * next ad.
     */
    private void showRewardAd(int showNumberAdGiveVip, int adMemberProductId) {
        adClickable = false;
        rewarded = false;
        AdHelper.showRewardVideo(getActivity(), AdConstants.VIP_REWARD_VIDEO, new AdCallback() {
            @Override
            public void onLoadFailed(String adId, int code, String message) {
                super.onLoadFailed(adId, code, message);
                adClickable = true;
                // getContext() is null once the fragment is detached; in that case only the flag
                // is reset and no toast is shown.
                if (getContext() == null) {
                    return;
                }
                ToastUtil.show(getContext(), getString(R.string.ad_load_failed_text));
            }

            @Override
            public void onAdShowError(int code, String message) {
                super.onAdShowError(code, message);
                adClickable = true;
                if (getContext() == null) {
                    return;
                }
                ToastUtil.show(getContext(), getString(R.string.ad_load_failed_text));
            }

            @Override
            public void onAdShow() {
                super.onAdShow();
                adClickable = true;
            }

            @Override
            public void onReward() {
                super.onReward();
                rewarded = true;
            }

            @Override
            public void onAdDismiss() {
                super.onAdDismiss();
                adClickable = true;
                // Closing without a reward leaves the stored count and the views unchanged.
                if (!rewarded) {
                    return;
                }
                // Increments the stored count, posts a home update event and redraws the counter
                // text, for example "2 of 3" after the second reward.
                int showTimes = AppPreferences.getInstance().getInt("show_vip_ad_count_key", 0);
                showTimes++;
                AppPreferences.getInstance().putInt("show_vip_ad_count_key", showTimes);
                EventBus.getDefault().post(new ET_HomeSpecialLogic(ET_HomeSpecialLogic.TASKID_UPDATE_FLOAT_AD_COUNT));
                alreadyCountTv.setText(HtmlCompat.fromHtml(
                        String.format(getString(R.string.already_ad_count_hint_text),
                                String.valueOf(showTimes),
                                String.valueOf(showNumberAdGiveVip))
                        , HtmlCompat.FROM_HTML_MODE_LEGACY));
                // The count must equal the target exactly. With 3 ads per day, the first and
                // second closes open the progress dialog, and the third creates the order.
                if (showTimes == showNumberAdGiveVip) {
                    // 看到了N 个视频 直接兑换成VIP
                    payOrder(adMemberProductId, 2, showTimes, showNumberAdGiveVip, adMemberProductId);
                } else {
                    // 刚看到第 showTimes个视频，引导点击
                    showFreeVipDialog(showTimes, showNumberAdGiveVip, adMemberProductId);
                }
            }
        });
    }

    /**
     * Creates an order with orderProduct 1, as createOrder does, but sends the ids as numbers
     * rather than strings. A non-null response leads to a user refresh; failures are ignored.
     */
    private void payOrder(int memberProductId, int payType, int showTimes, int showNumberAdGiveVip, int adMemberProductId) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("memberProductId", memberProductId);
        param.put("payType", payType);
        param.put("orderProduct", 1);
        HttpApiBase.createPayOrder(getContext(), param, new ResponseCallback<PayRespBean>(getContext()) {
            @Override
            protected void onSuccess(PayRespBean payRespBean) {
                if (payRespBean != null) {
                    refreshUserThenShow(showTimes, showNumberAdGiveVip, adMemberProductId);
                }
            }

            @Override
            protected void onFailure(BN_Exception ex) {
            }
        }, false, mLifeCycleEvents);
    }

    /**
     * Saves the new user record as JSON and in AppStateManager, then redraws with the cached
     * config. The dialog appears only when adMemberProductId is non-zero, so the payment-success
     * path, which passes zeros, shows none.
     */
    private void refreshUserThenShow(int showTimes, int showNumberAdGiveVip, int adMemberProductId) {
        // 刷新用户信息
        HttpApiBase.refreshUserInfo(getContext(), new ResponseCallback<UserBean>(getContext()) {
            @Override
            protected void onSuccess(UserBean userBean) {
                if (userBean != null) {
                    String json = JsonUtils.toJson(userBean);
                    AppPreferences.getInstance().putString(
                            "user_info_json_key", json);
                    AppStateManager.getInstance().setUserBean(userBean);
                    updateUserView(userBean, config);
                    if (adMemberProductId != 0) {
                        showFreeVipDialog(showTimes, showNumberAdGiveVip, adMemberProductId);
                    }
                }
            }

            @Override
            protected void onFailure(BN_Exception ex) {
            }
        }, false, mLifeCycleEvents);
    }

    /**
     * Removes the guide overlay if there is one, then shows the progress dialog. Its continue
     * button plays the next ad, and its quit button only closes the dialog. The adapter is updated
     * with the watched count after the dialog is created.
     */
    private void showFreeVipDialog(int showTimes, int showNumberAdGiveVip, int adMemberProductId) {
        if (guideController != null) {
            guideController.remove();
        }
        AppDialogs.showVipAdCountDialog(getActivity(), showTimes, showNumberAdGiveVip, new AppDialogs.DialogActionListener() {
            @Override
            public void onRetry(Dialog dialog) {
                // ClickUtil.canClick filters repeated taps, so one tap starts at most one ad.
                if (!ClickUtil.canClick()) {
                    return;
                }
                dialog.dismiss();
                EventReporter.onEvent("free_vip_result_popup_continue_click_2");
                showRewardAd(showNumberAdGiveVip, adMemberProductId);
            }

            @Override
            public void onQuit(Dialog dialog) {
                dialog.dismiss();
            }
        });
        if (vipVideoAdapter != null) {
            vipVideoAdapter.setWatchedCount(showTimes);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vip_pay_tv:
                startPurchase();
                break;
            case R.id.retry_tv:
                // Resets to the loading state before asking again, so the page never shows both
                // retry and content.
                loadingLayout.setVisibility(View.VISIBLE);
                retryLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                loadConfig();
                break;
        }
    }

    /**
     * Ignores rapid repeat taps, reports which group tapped, and asks for user info. If the user
     * is not logged in it opens the FG_WeixinLogin sheet; otherwise it creates the order.
     */
    public void startPurchase() {
        if (ClickUtils.isRapidClick()) {
            return;
        }
        if (AppStateManager.getInstance().isSpecialDeviceGroup()) {
            EventReporter.onEvent("member_buy_a_click_2");
        } else {
            EventReporter.onEvent("member_buy_b_click_2");
        }
        getUserInfo();
        if (!FG_BtCommonBase.ISLOGIN) {
            FG_WeixinLogin weixinLoginFragment = new FG_WeixinLogin();
            weixinLoginFragment.setArguments(FG_WeixinLogin.createArguments(true, true));
            weixinLoginFragment.show(getChildFragmentManager(), "FG_WeixinLogin");
        } else {
            createOrder();
        }
    }

    /**
     * Sends the selected product with pay type 1, all values as strings. A WeixinPay payment
     * starts only when the response says needPay. Before the payment starts, "vip" is stored as
     * FROM_PAGE in PAY_FILE. The payment description is the product name and sell price joined by
     * "#_#". The result comes back as an ET_PaySpecailLogic event.
     */
    private void createOrder() {
        if (selectedProduct == null) {
            return;
        }
        HashMap<String, Object> param = new HashMap<>();
        param.put("memberProductId", String.valueOf(selectedProduct.memberProductId));
        param.put("payType", String.valueOf(1));
        param.put("orderProduct", String.valueOf(1));
        HttpApiBase.createPayOrder(getContext(), param, new ResponseCallback<PayRespBean>(getContext()) {
            @Override
            protected void onSuccess(PayRespBean payRespBean) {
                if (payRespBean != null && payRespBean.needPay) {
                    new SPreferenceManager(getContext(),
                            "PAY_FILE").put("FROM_PAGE",
                            "vip");
                    WeixinPay weixinPay = new WeixinPay(getActivity(), PayType.WEIXIN);
                    weixinPay.pay(new Gson().toJson(payRespBean.payBody), selectedProduct.name + "#_#" + selectedProduct.sellPrice, payRespBean.orderNo);
                }
            }

            @Override
            protected void onFailure(BN_Exception ex) {
                ToastUtil.show(BaseApplication.getContext(), ex.getErrorDesc());
            }
        }, false, mLifeCycleEvents);
    }

    /**
     * Payment success shows the success dialog, clears ads, sets the VIP flag and refreshes the
     * user with zeros so no free-VIP dialog follows. A cancel opens a dialog whose retry orders
     * the same product again; its quit does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ET_PaySpecailLogic event) {
        if (event.taskId == ET_PaySpecailLogic.TASKID_WEIXIN_PAY) {
            AppDialogs.showBuyVipSuccessDialog(getContext(), selectedProduct.name);
            AppStateManager.getInstance().clearAds();
            userSharedPreferences.put("isVip", true);
            refreshUserThenShow(0, 0, 0);
        }
        if (event.taskId == ET_PaySpecailLogic.TASKID_WEIXIN_PAY_CANCEL) {
            EventReporter.onEvent("wechat_pay_detain_popup_show_2");
            AppDialogs.showBuyVipCancelDialog(getContext(), new AppDialogs.DialogActionListener() {
                @Override
                public void onRetry(Dialog dialog) {
                    EventReporter.onEvent("wechat_pay_detain_popup_pay_click_2");
                    dialog.dismiss();
                    createOrder();
                }

                @Override
                public void onQuit(Dialog dialog) {

                }
            });
        }
    }

    /**
     * A bind success reloads the avatar from the stored user. A pay request orders the current
     * selection. Logout resets the avatar and hides the VIP tag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ET_HomeSpecialLogic event) {
        if (event.taskId == ET_HomeSpecialLogic.TASKID_WECHAT_BIND_SUCCESS) {
            UserBean userBean = AppStateManager.getInstance().getUserBean();
            if (userBean != null) {
                ImageLoaderManager.getInstance().getLoader().loadImage(getActivity(), userBean.avatarUrl,
                        avatarIv, R.drawable.ic_default_avatar);
            }
        } else if (event.taskId == ET_HomeSpecialLogic.TASKID_SEND_PAY_REQUEST) {
            createOrder();
        } else if (event.taskId == ET_HomeSpecialLogic.TASKID_LOGOUT) {
            avatarIv.setImageResource(R.drawable.ic_default_avatar);
            vipTagIv.setVisibility(View.GONE);
        }
    }

    /**
     * Each resume reports a page view. The guide is shown only when it was flagged earlier.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventReporter.onEvent("member_show_2");
        if (needGuide) {
            // 显示引导悬浮
            showGuideOverlay();
        }
    }

    /**
     * True between the guide listener's onShowed and onRemoved calls; false before any guide
     * appears.
     */
    public boolean isGuideShown() {
        return guideShown;
    }

    private boolean guideShown;

    /**
     * 显示引导悬浮
     */
    private void showGuideOverlay() {
        // Cleared first, so later resumes do not register more layout listeners for the same
        // guide.
        needGuide = false;
        // The first slot's view exists only after the RecyclerView lays out. The listener
        // therefore returns early and stays registered until that view appears, then removes
        // itself after showing the guide. GridLayoutManager extends LinearLayoutManager, so the
        // cast holds for the grid set in initView.
        videoRv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) videoRv.getLayoutManager();
                View targetView = linearLayoutManager.findViewByPosition(0) == null ? null : linearLayoutManager.findViewByPosition(0).findViewById(R.id.adapter_vip_video_ll);
                if (targetView == null) {
                    return;
                }

                HighlightOptions highlightOptions = new HighlightOptions.Builder()
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the highlighted slot behaves like tapping slot 1. It
                                // checks the network, removes the overlay and plays a reward ad
                                // from the cached config.
                                if (!ClickUtil.canClick()) {
                                    return;
                                }
                                if (!NetworkUtil.isConnected(getContext())) {
                                    ToastUtil.show(BaseApplication.getContext(), getContext().getResources().getString(R.string.network_unnormal_3));
                                    return;
                                }
                                if (guideController != null) {
                                    guideController.remove();
                                }
                                // 播放激励视频
                                if (config != null) {
                                    EventReporter.onEvent("member_free_vip_rv_1_click_2");
                                    showRewardAd(config.vipConfig.showNumberAdGiveVip, config.adMemberProductId);
                                }
                            }
                        })
                        .build();
                // The single page highlights the slot as a rounded rectangle and cannot be
                // cancelled by tapping elsewhere. The listener keeps guideShown in step with the
                // overlay.
                guideController = NewbieGuide.with(VipFragment.this)
                        .setLabel("guide2")
                        .setOnGuideChangedListener(new OnGuideChangedListener() {
                            @Override
                            public void onRemoved(Controller controller) {
                                guideShown = false;
                            }

                            @Override
                            public void onShowed(Controller controller) {
                                guideShown = true;
                            }
                        })
                        .addGuidePage(
                                GuidePage.newInstance()
                                        .addHighLight(targetView, HighLight.Shape.ROUND_RECTANGLE, 15, 15, highlightOptions)
                                        .setEverywhereCancelable(false)
                                        .setLayoutRes(R.layout.view_vip_fragment_guide, new int[0])
                        )
                        .show();
                videoRv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    /**
     * Lets the host start the reward flow; it does nothing until a config has loaded.
     */
    public void playFreeVipAd() {
        if (config != null) {
            showRewardAd(config.vipConfig.showNumberAdGiveVip, config.adMemberProductId);
        }
    }
}
