/*
 * Sends named analytics events to two back ends. MobclickAgent receives the onEvent overloads, the
 * onEventWith* helpers and reportPayment, and QBReporter receives traceEvent and onEventSelf. The
 * constants are the event ids, plain snake_case strings that callers hand to these methods, though
 * any string is accepted. Every reporting method except reportPayment catches and prints any
 * Exception and writes the id to LogUtil, so a failed report does not interrupt the caller. No
 * state is kept: each call fetches the context from BaseApplication, and the Context-taking
 * overloads discard their argument and delegate.
 */
package com.quateno.utils;

import android.content.Context;
import android.text.TextUtils;

import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.util_common.LogUtil;
import com.qb.report.QBReporter;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * No constructor is declared, so the implicit public one exists, but every member is static and
 * nothing needs an instance.
 */
public class EventReporter {
	/**
	 * Each value is sent verbatim as the event id and the field name is only a camelCase handle.
	 * Renaming a field changes nothing that is sent, while editing a string changes the id the
	 * back end receives.
	 */
	public static final String payForTheEntranceClick = "pay_for_the_entrance_click";
	public static final String setShowAll = "set_show_all";
	public static final String setShowCompletedOkClick = "set_show_completed_ok_click";
	/**
	 * The trailing _2 belongs to the id itself and is sent as written.
	 */
	public static final String unlockedSuccessfullyOnTheSameDay2 = "unlocked_successfully_on_the_same_day_2";
	public static final String vivoOpenAccessShut = "vivo_open_access_shut";
	public static final String vivoOpenAccessView = "vivo_open_access_view";
	public static final String permissionpageFzgjTurnon = "permissionpage_fzgj_turnon";
	public static final String auxiliarytoolPageButtonOk = "auxiliarytool_page_button_ok";
	public static final String auxiliarytoolOpenTheSuccess = "auxiliarytool_open_the_success";
	public static final String permissionsOpenTheSuccess = "permissions_open_the_success";
	public static final String contactpermissionsButtonAllow = "contactpermissions_button_allow";
	public static final String contactpermissionsButtonProhibit = "contactpermissions_button_prohibit";
	public static final String storagepermissionsButtonAllow = "storagepermissions_button_allow";
	public static final String storagepermissionsButtonProhibit = "storagepermissions_button_prohibit";
	public static final String recommandPage = "recommand_page";
	public static final String home0SetLdxShowCountdown = "home0_set_ldx_show_countdown";
	public static final String home0SetLdxShowRv = "home0_set_ldx_show_rv";
	public static final String home0NewButtonNoSetShow = "home0_new_button_no_set_show";
	public static final String home0NewButtonSetShowCompleted = "home0_new_button_set_show_completed";
	public static final String home0ButtonSetWallpaperCompleted = "home0_button_set_wallpaper_completed";
	public static final String home0SetLdxRvQuit = "home0_set_ldx_rv_quit";
	public static final String home0ButtonTab = "home0_button_tab";
	public static final String home0ButtonShare = "home0_button_share";
	public static final String home0Share2ButtonFriend = "home0_share2_button_friend";
	public static final String home0Share2ButtonFriends = "home0_share2_button_friends";
	/**
	 * Shares its string with permissionToOpenPageAgain below, so both fields report the same id.
	 */
	public static final String permissionToOpenPage = "permission_to_open_page";
	public static final String setAsDefaultClick = "set_as_default_click";
	/**
	 * Same value as permissionToOpenPage, so an event sent through either field arrives as
	 * permission_to_open_page and the two cannot be separated in reports.
	 */
	public static final String permissionToOpenPageAgain = "permission_to_open_page";
	public static final String defaultApplicationCallPage = "default_application_call_page";
	public static final String auxiliarytoolPage = "auxiliarytool_page";
	/**
	 * Same string as auxiliarytoolPage, so both fields report as auxiliarytool_page.
	 */
	public static final String auxiliarytoolPageAgain = "auxiliarytool_page";
	public static final String wallpaperView = "wallpaper_view";
	public static final String wallpaperButtonSort = "wallpaper_button_sort";
	public static final String wallpaperButtonMore = "wallpaper_button_more";
	public static final String wallpaperButtonTab = "wallpaper_button_tab";
	public static final String wallpaperClickWallpaper = "wallpaper_click_wallpaper";
	public static final String wallpaperTurnThePage = "wallpaper_turn_the_page";
	/**
	 * wallpaper_back_* here and fullscreen_video_back_* below use the same endings (show_t,
	 * quit_t, show_fv, quit_fv, skip_fv), and only the prefix tells the two sets apart.
	 */
	public static final String wallpaperBackShowT = "wallpaper_back_show_t";
	public static final String wallpaperBackQuitT = "wallpaper_back_quit_t";
	public static final String wallpaperBackShowFv = "wallpaper_back_show_fv";
	public static final String wallpaperBackQuitFv = "wallpaper_back_quit_fv";
	public static final String wallpaperBackSkipFv = "wallpaper_back_skip_fv";
	public static final String fullscreenButtonSetWallpaper = "fullscreen_button_set_wallpaper";
	public static final String fullscreenButtonSetWallpaperCompleted = "fullscreen_button_set_wallpaper_completed";
	public static final String fullscreenVideoComplete = "fullscreen_video_complete";
	public static final String fullscreenVideoToGuideShow = "fullscreen_video_to_guide_show";
	public static final String fullscreenVideoBackShowT = "fullscreen_video_back_show_t";
	public static final String fullscreenVideoBackQuitT = "fullscreen_video_back_quit_t";
	public static final String fullscreenVideoBackShowFv = "fullscreen_video_back_show_fv";
	public static final String fullscreenVideoBackQuitFv = "fullscreen_video_back_quit_fv";
	public static final String fullscreenVideoBackSkipFv = "fullscreen_video_back_skip_fv";
	public static final String fullscreenWallpaperSwitch = "fullscreen_wallpaper_switch";
	public static final String fullscreenWallpaperReturn = "fullscreen_wallpaper_return";
	public static final String bellTabClick = "bell_tab_click";
	public static final String videoCategoryTabClick = "video_category_tab_click";
	public static final String imageTabClick = "image_tab_click";
	/**
	 * The three ad ids are t_ad_show, t_ad_show_error and t_ad_back_2, and only the last carries
	 * the _2 suffix.
	 */
	public static final String tAdShow = "t_ad_show";
	public static final String tAdShowError = "t_ad_show_error";
	public static final String tAdBack2 = "t_ad_back_2";
	public static final String home0ButtonMore = "home0_button_more";
	public static final String exclusiveShowCompleted = "exclusive_show_completed";
	public static final String exclusiveRingCompleted = "exclusive_ring_completed";
	public static final String recommandLdxClick = "recommand_ldx_click";
	public static final String recommandSetLdxCountdown = "recommand_set_ldx_countdown";
	public static final String recommandLdxSuccessfullySet = "recommand_ldx_successfully_set";
	public static final String recommandVideoPlay = "recommand_video_play";
	public static final String recommandVideoComplete = "recommand_video_complete";
	public static final String recommandVideoSwitch = "recommand_video_switch";
	public static final String recommandBellClick = "recommand_bell_click";
	public static final String recommandBellSuccessfullySet = "recommand_bell_successfully_set";
	public static final String recommandImageClick = "recommand_image_click";
	public static final String recommandImageSuccessfullySet = "recommand_image_successfully_set";
	public static final String recommandCategoryClickGuideClick = "recommand_category_click_guide_click";
	public static final String recommandNLdxClickGuideClick = "recommand_n_ldx_click_guide_click";
	public static final String recommandNLdxClickGuideShow = "recommand_n_ldx_click_guide_show";
	public static final String recommandSwitchVideoToGuideShow = "recommand_switch_video_to_guide_show";
	/**
	 * Same value as recommandSwitchVideoToGuideShow, so events from either field share one id.
	 */
	public static final String recommandSwitchVideoToGuideShowAgain = "recommand_switch_video_to_guide_show";
	public static final String videoCategoryPage = "video_category_page";
	public static final String videoListPull = "video_list_pull";
	public static final String categoryVideoClick = "category_video_click";
	public static final String categoryLdxClick = "category_ldx_click";
	public static final String categoryLdxSuccessfullySet = "category_ldx_successfully_set";
	public static final String categoryVideoPlayBackClick = "category_video_play_back_click";
	public static final String categoryVideoPlayFinish = "category_video_play_finish";
	public static final String categoryVideoPlayComplete = "category_video_play_complete";
	public static final String categoryVideoSwitch = "category_video_switch";
	public static final String categorySetLdxCountdown = "category_set_ldx_countdown";
	public static final String categoryImageClick = "category_image_click";
	public static final String categoryImageSuccessfullySet = "category_image_successfully_set";
	public static final String categoryVideoPlayPage = "category_video_play_page";
	public static final String ringButtonTab = "ring_button_tab";
	/**
	 * Same value as ringButtonTab, so both fields report ring_button_tab.
	 */
	public static final String ringButtonTabAgain = "ring_button_tab";
	public static final String ringButtonMore = "ring_button_more";
	public static final String ringTurnThePage = "ring_turn_the_page";
	public static final String categoryTabClick = "category_tab_click";
	public static final String categoryBellClick = "category_bell_click";
	public static final String categoryBellSuccessfullySet = "category_bell_successfully_set";
	/**
	 * start_page here, start_page_show and start_page_2 further down are three distinct ids
	 * despite the similar field names.
	 */
	public static final String startPage = "start_page";
	public static final String startpageButtonAgree = "startpage_button_agree";
	public static final String startpageButtonDisagree = "startpage_button_disagree";
	public static final String buttonPrivacyPolicy = "button_privacy_policy";
	public static final String buttonUserAgreement = "button_user_agreement";
	public static final String backToBackground = "back_to_background";
	public static final String homePage = "home_page";
	/**
	 * main_show_2 and home_show_2 further down are different ids.
	 */
	public static final String mainShow2 = "main_show_2";
	public static final String powerOn = "power_on";
	public static final String endCallsView = "end_calls_view";
	public static final String newbieChooseClassificationShow = "newbie_choose_classification_show";
	public static final String newbieChooseClassificationStatic = "newbie_choose_classification_static";
	public static final String newbieChooseClassificationNextStep = "newbie_choose_classification_next_step";
	public static final String newbieChooseClassificationDynamic = "newbie_choose_classification_dynamic";
	public static final String newbieChooseClassificationSkip = "newbie_choose_classification_skip";
	public static final String ttldxClick = "ttldx_click";
	public static final String ldxUnlockPageView = "ldx_unlock_page_view";
	public static final String ldxUnlockPageUnlockClick = "ldx_unlock_page_unlock_click";
	public static final String ldxUnlockPageQuitClick = "ldx_unlock_page_quit_click";
	public static final String privacyPolicyView = "privacy_policy_view";
	public static final String privatePolicyArgeeClick = "private_policy_argee_click";
	public static final String aboutUsButtonPrivacy = "about_us_button_privacy";
	public static final String aboutUsButtonUser = "about_us_button_user";
	public static final String aboutUsButtonUpdate = "about_us_button_update";
	/**
	 * The forced and unforced upgrade ids are separate sets, and only the unforced set has a
	 * not_to_upgrade id.
	 */
	public static final String forcedToUpgradeView = "forced_to_upgrade_view";
	public static final String forcedToUpgradeButtonUpgrade = "forced_to_upgrade_button_upgrade";
	public static final String unforcedUpgradeView = "unforced_upgrade_view";
	public static final String unforcedUpgradeButtonUpgrade = "unforced_upgrade_button_upgrade";
	public static final String unforcedUpgradeButtonNotToUpgrade = "unforced_upgrade_button_not_to_upgrade";
	public static final String feedbackButtonSubmit = "feedback_button_submit";
	public static final String recommandLdxNewbieShow = "recommand_ldx_newbie_show";
	public static final String recommandLdxNewbieClick = "recommand_ldx_newbie_click";
	public static final String recommandTabClick = "recommand_tab_click";
	public static final String homeTabClick = "home_tab_click";
	public static final String myTabClick = "my_tab_click";
	public static final String uploadLdxClick = "upload_ldx_click";



	/**
	 * Many ids from here end in _2, but not all (start_page_show, new_open_view). Because the
	 * suffix is part of the string, an id with it and the same id without it are separate events.
	 */
	public static final String startPageShow = "start_page_show";
	public static final String startPageEndShow = "start_page_end_show";
	public static final String startPrivacyPolicyShow2 = "start_privacy_policy_show_2";
	public static final String startPrivacyPolicyAgree2 = "start_privacy_policy_agree_2";
	public static final String startPrivacyPolicyDisagree2 = "start_privacy_policy_disagree_2";
	public static final String startPageGetUserGroup2 = "start_page_get_user_group_2";
	public static final String startPageUseDefaultUserGroup2 = "start_page_use_default_user_group_2";
	public static final String startPageGetDid2 = "start_page_get_did_2";
	public static final String startPageUseDefaultId2 = "start_page_use_default_id_2";
	public static final String startPageNoNetwork2 = "start_page_no_network_2";
	public static final String startPageNoNetworkRetry2 = "start_page_no_network_retry_2";
	public static final String startPageNoNetworkExit2 = "start_page_no_network_exit_2";
	public static final String startPageNetworkTimeout2 = "start_page_network_timeout_2";
	public static final String startPageNetworkTimeoutRetry2 = "start_page_network_timeout_retry_2";
	public static final String startPageUploadGroupTimeout2 = "start_page_upload_group_timeout_2";
	public static final String startPageEnterMainPage2 = "start_page_enter_main_page_2";
	public static final String loginPageShow2 = "login_page_show_2";
	public static final String privatePolicyPopup = "private_policy_popup";
	public static final String privatePolicyClick2 = "private_policy_click_2";
	public static final String userAgreementClick2 = "user_agreement_click_2";
	public static final String loginPageCheckPrivacyPolicy2 = "login_page_check_privacy_policy_2";
	public static final String loginPageWechatClick2 = "login_page_wechat_click_2";
	/**
	 * The app-config ids form a request, success, error and time_out set sharing the
	 * start_page_get_app_config prefix.
	 */
	public static final String startPageGetAppConfig2 = "start_page_get_app_config_2";
	public static final String startPageGetAppConfigSuccess2 = "start_page_get_app_config_success_2";
	public static final String startPageGetAppConfigError2 = "start_page_get_app_config_error_2";
	public static final String startPageGetAppConfigTimeOut2 = "start_page_get_app_config_time_out_2";
	public static final String wechatLoginSuccessful2 = "wechat_login_successful_2";
	public static final String homeWallpaperClick2 = "home_wallpaper_click_2";
	public static final String loginPageQiut2 = "login_page_qiut_2";
	public static final String detailVipRidesClick2 = "detail_vip_rides_click_2";
	public static final String homeVipRidesClick2 = "home_vip_rides_click_2";
	public static final String wechatPayInitiate2 = "wechat_pay_initiate_2";
	public static final String wechatPaySuccessful2 = "wechat_pay_successful_2";
	public static final String wechatPayDetainPopupShow2 = "wechat_pay_detain_popup_show_2";
	public static final String wechatPayDetainPopupPayClick2 = "wechat_pay_detain_popup_pay_click_2";
	public static final String homeShow2 = "home_show_2";
	public static final String navHomeClick2 = "nav_home_click_2";
	public static final String navMyClick2 = "nav_my_click_2";
	public static final String navMemberClick2 = "nav_member_click_2";
	public static final String memberShow2 = "member_show_2";
	/**
	 * The string begins member_30day, with the digits joined to day, not member_30_day.
	 */
	public static final String member30dayClick2 = "member_30day_click_2";
	public static final String memberBuyAClick2 = "member_buy_a_click_2";
	public static final String memberBuyBClick2 = "member_buy_b_click_2";
	public static final String memberYearClick2 = "member_year_click_2";
	public static final String memberPermanentClick2 = "member_permanent_click_2";
	public static final String settingsPageShow2 = "settings_page_show_2";
	public static final String homeSwitchingLevel1Classification2 = "home_switching_level1_classification_2";
	public static final String homeMoreClassificationClinckType2 = "home_more_classification_clinck_type_2";
	public static final String homeMoreClassificationClinckOn2 = "home_more_classification_clinck_on_2";
	public static final String homeViewClassificationBootShow = "home_view_classification_boot_show";
	public static final String homeViewClassificationBootShutDown = "home_view_classification_boot_shut_down";
	public static final String homeViewClassificationBootClick = "home_view_classification_boot_click";
	public static final String fillInTheDesiredWallpaperClick2 = "fill_in_the_desired_wallpaper_click_2";
	public static final String fillInTheDesiredWallpaperSubmit2 = "fill_in_the_desired_wallpaper_submit_2";
	public static final String homeSlideDown2 = "home_slide_down_2";
	public static final String home2TurnThePage = "home2_turn_the_page";
	public static final String homeSlideThe2 = "home_slide_the_2";
	public static final String homeSwitchingLevel2Classification2 = "home_switching_level2_classification_2";
	public static final String freeVipResultPopupShow2 = "free_vip_result_popup_show_2";
	public static final String freeVipResultPopupContinueClick2 = "free_vip_result_popup_continue_click_2";
	public static final String getVipConfig2 = "get_vip_config_2";
	/**
	 * The field name splits Top and Right, but the string is home_topright_vip_click_2 with no
	 * underscore between them, and the string is what gets sent.
	 */
	public static final String homeTopRightVipClick2 = "home_topright_vip_click_2";
	public static final String homeVipPopupShow2 = "home_vip_popup_show_2";
	/**
	 * The A and B letters appear in the strings too (home_vip_popup_b_receive_click_2,
	 * home_vip_popup_a_view_click_2), keeping the two variants' ids distinct.
	 */
	public static final String homeVipPopupBReceiveClick2 = "home_vip_popup_b_receive_click_2";
	public static final String homeVipPopupAViewClick2 = "home_vip_popup_a_view_click_2";
	public static final String detailsPageShow2 = "details_page_show_2";
	public static final String detailsPageReurnClick2 = "details_page_reurn_click_2";
	public static final String detailsPageSetWallpaper2 = "details_page_set_wallpaper_2";
	public static final String detailsPageUnlockShow2 = "details_page_unlock_show_2";
	public static final String detailsPageUnlockShutDown2 = "details_page_unlock_shut_down_2";
	public static final String detailsPageUnlockImmediatelyUnlock2 = "details_page_unlock_immediately_unlock_2";
	public static final String detailsPageUnlockBFreeVipClick2 = "details_page_unlock_b_free_vip_click_2";
	public static final String detailsPageUnlockAObtainVipClick2 = "details_page_unlock_a_obtain_vip_click_2";
	public static final String detailsPageUnlockALeafletClick2 = "details_page_unlock_a_leaflet_click_2";
	public static final String detailsPageDownload2 = "details_page_download_2";
	public static final String detailsPageSetWallpaperSuccessful2 = "details_page_set_wallpaper_successful_2";
	public static final String detailsPageSetWallpaperSuccessfulHeadPoetraitClick2 = "details_page_set_wallpaper_successful_head_poetrait_click_2";
	public static final String detailsPageSetWallpaperSuccessfulQuit2 = "details_page_set_wallpaper_successful_quit_2";
	public static final String detailsPageDownloadSuccessful2 = "details_page_download_successful_2";
	public static final String detailsPageSwitchToGuideShow2 = "details_page_switch_to_guide_show_2";
	public static final String detailsPageSwitch2 = "details_page_switch_2";
	public static final String detailsPageCollection2 = "details_page_collection_2";
	/**
	 * The head_poetrait_details_page_ set repeats most endings of the details_page_ set (show,
	 * collection, reurn_click, switch, download, download_successful) and adds rv_show and
	 * rv_quit, all under its own prefix, so the two pages never share an id.
	 */
	public static final String headPoetraitDetailsPageShow2 = "head_poetrait_details_page_show_2";
	public static final String headPoetraitDetailsPageCollection2 = "head_poetrait_details_page_collection_2";
	public static final String headPoetraitDetailsPageReurnClick2 = "head_poetrait_details_page_reurn_click_2";
	public static final String headPoetraitDetailsPageSwitch2 = "head_poetrait_details_page_switch_2";
	public static final String headPoetraitDetailsPageDownload2 = "head_poetrait_details_page_download_2";
	public static final String headPoetraitDetailsPageDownloadSuccessful2 = "head_poetrait_details_page_download_successful_2";
	public static final String headPoetraitDetailsPageRvShow2 = "head_poetrait_details_page_rv_show_2";
	public static final String headPoetraitDetailsPageRvQuit2 = "head_poetrait_details_page_rv_quit_2";
	public static final String startPage2 = "start_page_2";
	public static final String newOpenView = "new_open_view";
	public static final String newOpenEnd = "new_open_end";
	public static final String quitApp2 = "quit_app_2";

	/**
	 * Success and error ids share a prefix, e.g. start_page_report_user_group_success_2 and
	 * start_page_report_user_group_error_2.
	 */
	public static final String startPageReportUserGroupSuccess2 = "start_page_report_user_group_success_2";
	public static final String startPageReportUserGroupError2 = "start_page_report_user_group_error_2";
	public static final String startPageRequestPhoneStatePermission2 = "start_page_request_phone_state_permission_2";
	public static final String startPageGetDeviceInfoSuccess2 = "start_page_get_device_info_success_2";
	public static final String startPageGetDeviceInfoError2 = "start_page_get_device_info_error_2";
	/**
	 * The external_ ids are separate from the recommended_daily_ ones that follow, so
	 * external_recommended_daily_close and recommended_daily_close are two different events.
	 */
	public static final String externalRecommendedDailyShow = "external_recommended_daily_show";
	public static final String externalRecommendedDailyLdxClick = "external_recommended_daily_ldx_click";
	public static final String externalRecommendedDailyClose = "external_recommended_daily_close";
	public static final String externalMessageShow = "external_message_show";
	public static final String externalMessageViewNowClick = "external_message_view_now_click";
	public static final String recommendedDailyView = "recommended_daily_view";
	public static final String recommendedDailyLdxClick = "recommended_daily_ldx_click";
	public static final String recommendedDailyWallpaperClick = "recommended_daily_wallpaper_click";
	public static final String recommendedDailyClose = "recommended_daily_close";
	/**
	 * Logs first, then sends with the context from BaseApplication. Any exception is printed and
	 * swallowed, so a reporting failure never reaches the caller.
	 */
	public static void onEvent(String eventId) {
		// The try covers both the log and the send, so an exception from LogUtil is swallowed too
		// and the send is then skipped.
		try {
			LogUtil.log("eventId", eventId);
			// BaseApplication.getContext() is called on every report instead of being cached in a
			// static field as ClickUtils does, so a context installed after this class loads is
			// still used.
			MobclickAgent.onEvent(BaseApplication.getContext(), eventId);
		} catch (Exception e) {
			// Catches Exception, not Throwable, so an Error thrown during logging or sending still
			// propagates to the caller.
			e.printStackTrace();
		}
	}
	/**
	 * Uses the same log-then-send order and catch as the one-argument overload; only the id is
	 * logged, while the map goes to MobclickAgent as given.
	 */
	public static void onEvent(String eventId, Map<String, String> map) {
		try {
			LogUtil.log("eventId", eventId);
			MobclickAgent.onEvent(BaseApplication.getContext(), eventId, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 传递支付信息
	 * 
	 * @param userId
	 *            用户ID
	 * @param orderid
	 *            订单号
	 * @param item
	 *            商品
	 * @param amount
	 *            支付金额
	 */
	public static void reportPayment(String userId, String orderid, String item, String amount) {
		// There is no try/catch and no LogUtil line here, unlike the other reporters, so an
		// exception from MobclickAgent reaches the caller.
		Map<String, String> params = new HashMap<String, String>();
		// HashMap accepts null values, so a null argument is still stored under its key. amount is
		// passed as the caller's string, e.g. "9.90", without parsing.
		params.put("userid", userId);
		params.put("orderid", orderid);
		params.put("item", item);
		params.put("amount", amount);
		// Uses the fixed id __finish_payment, which is not one of the constants above, and carries
		// the four keys userid, orderid, item and amount.
		MobclickAgent.onEvent(BaseApplication.getContext(), "__finish_payment", params);
	}

	// type 为空时不上报该参数
	public static void onEventWithType(String eventId, final String type) {
		// The catch also covers building the map, since the anonymous class's initializer runs
		// inside this try.
		try {
			// A double-brace map: an anonymous HashMap subclass whose initializer block runs
			// during construction, so the map is already filled when onEvent receives it. Being
			// created in a static method, it holds no reference to an enclosing instance.
			MobclickAgent.onEvent(BaseApplication.getContext(), eventId, new HashMap<String, String>() {
				{
					// TextUtils.isEmpty is true for null and "", so type "vip" sends {type=vip},
					// while null or "" sends an empty map rather than a map holding an empty
					// value.
					if (!TextUtils.isEmpty(type)) {
						put("type", type);
					}
				}
			});
			// Logged after the send, the reverse of onEvent: if MobclickAgent throws, control
			// jumps to the catch and this line never runs.
			LogUtil.log("eventId", eventId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// source 为空时不上报该参数
	public static void onEventWithSource(String eventId, final String source) {
		try {
			// Same pattern as onEventWithType under the key source: source "home" sends
			// {source=home}, and null sends {}.
			MobclickAgent.onEvent(BaseApplication.getContext(), eventId, new HashMap<String, String>() {
				{
					if (!TextUtils.isEmpty(source)) {
						put("source", source);
					}
				}
			});
			LogUtil.log("eventId", eventId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// source、type 为空时不上报对应参数
	public static void onEventWithSourceAndType(String eventId, final String source, final String type) {
		try {
			// Both keys go through one anonymous-map initializer, so the map holds zero, one or
			// two entries.
			MobclickAgent.onEvent(BaseApplication.getContext(), eventId, new HashMap<String, String>() {
				{
					if (!TextUtils.isEmpty(source)) {
						put("source", source);
					}
					// Each key is checked on its own: source "home" with type null sends
					// {source=home}, and type "vip" with source "" sends {type=vip}.
					if (!TextUtils.isEmpty(type)) {
						put("type", type);
					}
				}
			});
			LogUtil.log("eventId", eventId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends to QBReporter.onTrace rather than MobclickAgent, so these events go to the other back
	 * end. The map is passed as given, and the id is logged only if the send returned normally.
	 */
	public static void traceEvent(String eventId, Map<String, String> map) {
		try {
			QBReporter.onTrace(eventId, map);
			LogUtil.log("eventId", eventId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The context argument is ignored, and the context from BaseApplication is always used.
	 */
	public static void onEvent(Context context , String eventId) {
		// Delegates to onEvent(String), which does the logging, sending and exception handling.
		onEvent(eventId);
	}

	/**
	 * As with the overload above, the context is dropped and the id and map are forwarded
	 * unchanged to onEvent(String, Map).
	 */
	public static void onEvent(Context context , String eventId , Map<String, String> map) {
		onEvent(eventId, map);
	}

	/**
	 * Calls QBReporter.onTrace with the id alone and no map. It logs under the tag "self event"
	 * rather than "eventId", which sets these lines apart in the log.
	 */
	public static void onEventSelf(String eventId) {
		try {
			QBReporter.onTrace(eventId);
			LogUtil.log("self event", eventId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
