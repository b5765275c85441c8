/*
 * Home screen fragment: it hosts a three-tab pager (dynamic wallpapers, static wallpapers,
 * avatars) with a tab strip, plus a floating VIP card. The card shows either an offer price or the
 * progress toward a VIP reward earned by watching ads. initView binds the views, then
 * initPagesAndAds builds the pager, shows the card if a hint arrived earlier, and preloads ads
 * unless the device is in the special group. EventBus events, handled on the main thread, switch
 * tabs or refresh the ad count; the card setup and its updates read the same stored count and
 * config.
 */
package com.quateno.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.view.HolderViewManager;

import com.common.android.library_common.util_common.ClickUtil;
import com.common.android.library_common.util_common.DensityUtil;
import com.quateno.activity.AC_Main;
import com.quateno.activity.BaseFragment;
import com.quateno.activity.wallpager.FG_AvatorHomePager;
import com.quateno.activity.wallpager.FG_WallpagerHomePage;
import com.quateno.bean.ConfigBean;
import com.quateno.bean.ET_AC_Main_SpecialLogic;
import com.quateno.bean.clean.AppConstant;
import com.quateno.bean.eventtypes.ET_HomeSpecialLogic;
import com.quateno.customview.HorizonMenuView;
import com.quateno.customview.ScaleTransitionPagerTitleView;
import com.quateno.customview.indicator.HXLinePagerIndicator;
import com.quateno.customview.indicator.LinePagerIndicatorEx;
import com.quateno.ttldx.AppStateManager;
import com.quateno.utils.AdHelper;
import com.quateno.utils.AppPreferences;
import com.quateno.utils.EventReporter;
import com.qb.adsdk.callback.AdResponse;
import com.zigan.ttdtbz.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

public class FG_Home extends BaseFragment {

    protected static final String logTag = "FG_Home";

    ViewPager viewPager;
    MagicIndicator magicIndicator;
    ImageView moreView;
    RelativeLayout indicatorLayout;
    HorizonMenuView collectMenu;
    HorizonMenuView downloadMenu;
    HorizonMenuView cleanCacheMenu;
    HorizonMenuView feedbackMenu;
    HorizonMenuView aboutUsMenu;
    /**
     * Gives the tab count to both the pager adapter and the tab strip adapter, and the text of
     * each tab; its order must match the fragment list built in setupViewPager.
     */
    private static final String[] tabTitles = {"动态壁纸", "静态壁纸", "头像"};

    private TextView topVipText;

    private ConstraintLayout vipLayout;
    private TextView vipPriceText;
    private TextView adCountText;
    /**
     * Remembered by showFloatHint so it can be applied later: if showFloatHint runs before
     * initView, vipLayout is still null, the call only stores the text, and initPagesAndAds
     * replays it.
     */
    private String hintText;

    private void initPagesAndAds() {
        setupViewPager();
        // Replays a hint that arrived before the views were bound.
        if (!TextUtils.isEmpty(hintText)) {
            showFloatHint(hintText);
        }

        // Ads are preloaded only for devices outside the special group, and the callback stores
        // each response it receives in the cache.
        if (!AppStateManager.getInstance().isSpecialDeviceGroup()) {
            AdHelper.preloadAd(getActivity(), new AdHelper.AdResultCallback() {
                @Override
                public void callback() {

                }

                @Override
                public void onResponse(AdResponse adResponse) {
                    //缓存广告
                    adResponse.storeToCache();
                }
            }, 2);
        }
    }

    private void refreshUserInfo() {
        getUserInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fg_home;
    }

    @Override
    public void initView(View view) {
        viewPager = view.findViewById(R.id.view_pager);
        magicIndicator = view.findViewById(R.id.indicator);
        moreView = view.findViewById(R.id.iv_more);
        indicatorLayout = view.findViewById(R.id.rl_indicator);
        collectMenu = view.findViewById(R.id.hmv_collect);
        downloadMenu = view.findViewById(R.id.hmv_download);
        cleanCacheMenu = view.findViewById(R.id.hmv_clean_cache);
        feedbackMenu = view.findViewById(R.id.hmv_feedback);
        aboutUsMenu = view.findViewById(R.id.hmv_about_us);

        vipLayout = view.findViewById(R.id.fl_vip);
        vipPriceText = view.findViewById(R.id.tv_vip_price);
        adCountText = view.findViewById(R.id.fl_ad_show_count_tv);
        topVipText = view.findViewById(R.id.top_vip_tv);

        // Only taps that canClick lets through are reported; each one posts an event asking the
        // main activity to switch to the VIP tab.
        topVipText.setOnClickListener(v -> {
            if (canClick()) {
                EventReporter.onEvent("home_topright_vip_click_2");
                EventBus.getDefault().post(new ET_AC_Main_SpecialLogic(ET_AC_Main_SpecialLogic.TASKID_SWITCH_VIP_TAB_NO_AD));
            }
        });

        // Must run after all the findViewById calls, because setupViewPager and showFloatHint use
        // the bound views.
        initPagesAndAds();
    }

    @Override
    public void loadLazily() {
        doLazyLoad();
    }

    private void doLazyLoad() {

    }

    protected void setupViewPager() {
        FG_WallpagerHomePage fg_wallpager_dynamic = new FG_WallpagerHomePage();
        // The two wallpaper pages are the same class, told apart only by the boolean argument;
        // their order here lines up with tabTitles.
        fg_wallpager_dynamic.setArguments(FG_WallpagerHomePage.createArguments(true));
        FG_WallpagerHomePage fg_wallpager_static = new FG_WallpagerHomePage();
        fg_wallpager_static.setArguments(FG_WallpagerHomePage.createArguments(false));
        FG_AvatorHomePager fg_avator = new FG_AvatorHomePager();
        final List<Fragment> fragment = new ArrayList<>();
        fragment.add(fg_wallpager_dynamic);
        fragment.add(fg_wallpager_static);
        fragment.add(fg_avator);

        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page. getItem hands back
        // the instances built above, and the adapter asks for one only when the fragment manager
        // has no fragment for that position.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(this.getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragment.get(position);
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        };
        viewPager.setAdapter(pagerAdapter);

        // With a limit of 1 and three pages, the middle tab keeps both neighbours alive, while
        // from an edge tab the far page may be destroyed.
        viewPager.setOffscreenPageLimit(1);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                // Each tab title is built with text size 20, a minimum scale of 1 so it does not
                // shrink when unselected, bold text when selected and 15 dp of side padding.
                ScaleTransitionPagerTitleView colorTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setTextSize(20);
                colorTransitionPagerTitleView.setMinScale(1);//文字缩放比例
                colorTransitionPagerTitleView.setBoldTextWhenSelected(true);
                colorTransitionPagerTitleView.setNormalColor(ContextCompat.getColor(context, R.color.color_03));
                colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.color_01));
                colorTransitionPagerTitleView.setText(tabTitles[index]);
                colorTransitionPagerTitleView.setPadding(UIUtil.dip2px(context, 15), UIUtil.dip2px(context, 0), UIUtil.dip2px(context, 15), UIUtil.dip2px(context, 0));

                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Smooth-scrolls to the tapped tab; if the position changes,
                            // onPageSelected then reports the switch.
                            viewPager.setCurrentItem(index, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // MODE_EXACTLY draws a fixed 18 dp by 4 dp line under the selected tab instead of
                // matching the title width.
                LinePagerIndicatorEx indicator = new HXLinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                int width = UIUtil.dip2px(context, 18);
                indicator.setLineWidth(width);
                indicator.setLineHeight(UIUtil.dip2px(context, 4));
                indicator.setRoundRadius(2f);
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        // Forwards the pager's scroll and selection to the strip, so the indicator follows swipes
        // as well as taps.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                //日志统计，一级分类切换
                EventReporter.onEvent("home_switching_level1_classification_2");
                AdHelper.showAd(getActivity(), "切换");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the event bus flag in the base class; the @Subscribe handler below receives
        // events only while the fragment is registered.
        this.setNeedEventBus(true);
    }

    @Override
    public void onDestroyView() {
        try {
            // The ad placeholder is a shared view from HolderViewManager. A View can have only one
            // parent, so it is detached here before this hierarchy goes away, which lets it be
            // added elsewhere later.
            View adPlaceHolderView = HolderViewManager.getInstance().getHolderView();
            if (adPlaceHolderView != null) {
                ViewGroup viewGroup = (ViewGroup) adPlaceHolderView.getParent();
                if (viewGroup != null) viewGroup.removeView(adPlaceHolderView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ET_HomeSpecialLogic event) {
        // Jumps to event.pos without animation.
        if (event.taskId == ET_HomeSpecialLogic.TASKID_CHANGE_TOP_TAB) {
            final int pos = event.pos;
            viewPager.setCurrentItem(pos, false);
        } else if (event.taskId == ET_HomeSpecialLogic.TASKID_UPDATE_FLOAT_AD_COUNT) {
            // The count is refreshed only while the card is visible; once the card is hidden, this
            // handler leaves it alone.
            if (vipLayout.getVisibility() == View.VISIBLE) {
                ConfigBean configBean = AppStateManager.getInstance().getConfigBean();
                if (configBean == null) {
                    return;
                }
                int count = AppPreferences.getInstance().getInt("show_vip_ad_count_key", 0);
                // Example: with showNumberAdGiveVip 5, counts 1 to 4 show "已完成 n/5", and a count
                // of exactly 5 hides the card.
                if (count == configBean.vipConfig.showNumberAdGiveVip) {
                    vipLayout.setVisibility(View.GONE);
                } else {
                    adCountText.setText("已完成 " + count + "/" + configBean.vipConfig.showNumberAdGiveVip);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the shared flag AppConstant.INTER_AD_SHOW is set, this resume does not report
        // home_show_2. The flag is cleared on every resume, so it suppresses at most one report.
        if (!AppConstant.INTER_AD_SHOW) {
            EventReporter.onEvent("home_show_2");
            EventReporter.onEventSelf("home_show_2");
        }
        AppConstant.INTER_AD_SHOW = false;
    }

    /**
     * For the special device group, the card shows an offer price and opens the VIP purchase tab;
     * for other devices it shows ad-watch progress and opens the VIP tab.
     */
    public void showFloatHint(String hint) {
        hintText = hint;
        if (vipLayout == null) {
            return;
        }
        vipLayout.setVisibility(View.VISIBLE);

        if (AppStateManager.getInstance().isSpecialDeviceGroup()) {
            // The hint is put into a formatted string resource. The span then enlarges the text
            // between the first "员" and the first "元": for text containing "员25元", start points
            // just past 员 and end at 元, so only "25" is drawn at 1.5 times the size.
            String format = String.format(getString(R.string.home_float_pay_user_hint_text), hint);
            vipPriceText.setTextSize(DensityUtil.px2dip(getContext(), 30));
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(format);
            int start = format.indexOf("员") + 1;
            int end = format.indexOf("元");
            spannableStringBuilder.setSpan(new RelativeSizeSpan(1.5f), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            vipPriceText.setText(spannableStringBuilder);
            vipLayout.setOnClickListener(v -> {
                if (!ClickUtil.canClick()) {
                    return;
                }
                EventReporter.onEvent("home_vip_rides_click_2");
                AC_Main fragmentActivity = (AC_Main) getActivity();
                // Requires the host activity to be AC_Main.
                fragmentActivity.showVipBuyTab();
            });
        } else {
            int count = AppPreferences.getInstance().getInt("show_vip_ad_count_key", 0);
            // A count of 0 or a missing config leaves the progress text as the layout defines it.
            // A count of 3 with showNumberAdGiveVip 3 writes "已完成 3/3" and then hides the card.
            if (count != 0) {
                ConfigBean configBean = AppStateManager.getInstance().getConfigBean();
                if (configBean != null) {
                    adCountText.setText("已完成 " + count + "/" + configBean.vipConfig.showNumberAdGiveVip);
                    if (count == configBean.vipConfig.showNumberAdGiveVip) {
                        vipLayout.setVisibility(View.GONE);
                    }
                }
            }
            vipLayout.setOnClickListener(v -> {
                if (!ClickUtil.canClick()) {
                    return;
                }
                EventReporter.onEvent("home_vip_rides_click_2");
                AC_Main fragmentActivity = (AC_Main) getActivity();
                fragmentActivity.showVipTab();
            });
        }
    }
}
