/*
 * Declares the HTTP endpoints for wallpapers, videos, ringtones, follows, collections, login,
 * orders, feedback and uploads as a Retrofit interface, so callers get a request object rather
 * than a response. Each method maps to one relative path and sends its arguments as query
 * parameters, a serialized body or multipart parts. The reply is wrapped in HttpResult of a bean
 * type. Lists page in two ways: most take page and size, while video and ring collections take a
 * nextId cursor and size. listWallpagersByRules and listWallpagersByCategoryValue hit the same
 * path and differ only by the categoryValue parameter.
 */
package app.api;

import com.common.android.library_common.http.bean.BN_BaseObj;
import com.common.android.library_common.http.bean.HttpResult;
import com.quateno.bean.ConfigBean;
import com.quateno.bean.PayRespBean;
import com.quateno.bean.TagValueItem;
import com.quateno.bean.UserBean;
import com.quateno.bean.VideoBean;
import com.quateno.bean.VideoData;
import com.quateno.bean.find.BN_Operate;
import com.quateno.bean.find.ContentElementResponseListBean;
import com.quateno.bean.find.hm.HM_Follow;
import com.quateno.bean.home.BN_VideoBg;
import com.quateno.bean.my.BN_Person;
import com.quateno.bean.my.hm.HM_Feedback;
import com.quateno.bean.my.hm.HM_ReportLog;
import com.quateno.bean.my.hm.HM_UserLog;
import com.quateno.bean.op.BN_BannerArrayVo;
import com.quateno.bean.pay.BN_BuyItem;
import com.quateno.bean.pay.BN_OrderStatus;
import com.quateno.bean.pay.BN_PayInfo;
import com.quateno.bean.pay.hm.HM_PrePay;
import com.quateno.bean.pay.hm.HM_WxInfo;
import com.quateno.bean.ring.BN_RingBody;
import com.quateno.bean.ring.BN_RingCataorgyBody;
import com.quateno.bean.ring.HM_RingId;
import com.quateno.bean.url.BN_Url;
import com.quateno.bean.wallpager.BN_Wallpager;
import com.quateno.bean.wallpager.BN_WallpagerBody;
import com.quateno.bean.wallpager.BN_WallpagerCatelogAllBody;
import com.quateno.bean.wallpager.BN_Wallpager_Category;
import com.quateno.bean.wallpager.hm.HM_SaveCatelog;
import com.quateno.bean.wallpager.hm.HM_SaveEvent;
import com.quateno.bean.wallpager.hm.HM_Wallpager_Id;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface ApiService {
    /**
     * 累计下载
     */
    @POST("dzldx/api/userWallPaperCategory/download/addLog")
    Call<HttpResult<BN_BaseObj>> addDownloadLog(@Body HM_Wallpager_Id params);


    /**
     * 订单创建
     */
    @POST("dzldx/api/order/prePayOrder")
    Call<HttpResult<BN_PayInfo>> prePayOrder(@Body HM_PrePay params);


    /**
     * 用户日志记录
     */
    @POST("dzldx/api/log/addUserContentLogV2")
    Call<HttpResult<BN_BaseObj>> addUserContentLog(@Body HM_UserLog body);

    /***
     * 取消关注
     */
    @POST("dzldx/api/user/unfollowContentElement")
    Call<HttpResult<BN_BaseObj>> unfollowContent(@Body HM_Follow body);

    /**
     * 意见反馈
     */
    @POST("dzldx/api/common/suggestion")
    Call<HttpResult<BN_BaseObj>> submitSuggestion(@Body HM_Feedback body);


    /***
     * 举报功能
     */
    @POST("dzldx/api/report/report")
    Call<HttpResult<BN_BaseObj>>  reportContent(@Body HM_ReportLog body);

    /***
     * 保存图片日志
     */
    @POST("dzldx/api/log/saveImageEventLog")
    Call<HttpResult<BN_BaseObj>> saveImageEventLog(@Body HM_SaveEvent body);

    /**
     * 订单状态
     */
    @GET("ttdtbz/api/order/getOrderStatus")
    Call<HttpResult<BN_OrderStatus>> getOrderStatus(
            @Query("orderNo") String orderNo
    );

    /**
     * Takes no arguments, so Retrofit sends a POST with an empty body and no query string, and the
     * server gets no caller data from this method itself. The reply is parsed as HttpResult of
     * BN_Person, the same shape that getUserInfo, login and logout return.
     */
    @POST("api/hybrid/v1/event")
    Call<HttpResult<BN_Person>> postHybridEvent();

    /**
     * Same request shape as postHybridEvent, sent to the event_test path instead. Choosing between
     * the two only changes where the empty POST goes, and both replies parse into HttpResult of
     * BN_Person.
     */
    @POST("api/hybrid/v1/event_test")
    Call<HttpResult<BN_Person>> postHybridEventTest();

    /**
     * 下载的壁纸
     */
    @GET("dzldx/api/userWallPaperCategory/download/pageLog")
    Call<HttpResult<BN_WallpagerBody>> listWallpagerDownloadLog(@Query("category") String category, @Query("page") int page, @Query("size") int size);

    /**
     * 取消收藏
     */
    @POST("dzldx/api/wallPaper/removeCollect")
    Call<HttpResult<BN_BaseObj>> removeWallpagerCollect(@Body HM_Wallpager_Id body);
    /**
     * 收藏
     */
    @POST("dzldx/api/wallPaper/collect")
    Call<HttpResult<BN_BaseObj>> collectWallpager(@Body HM_Wallpager_Id body);

    /**
     * 收藏数量
     */
    @GET("dzldx/api/common/countCollection")
    Call<HttpResult<Integer>> countCollection();


    /**
     * 收藏壁纸列表
     */
    @GET("dzldx/api/wallPaper/pageCollectWallPaper")
    Call<HttpResult<BN_WallpagerBody>> listCollectWallPapers(@Query("page") int page, @Query("size") int size);


    /**
     * 按分类查询收藏壁纸列表
     */
    @GET("dzldx/api/wallPaper/pageCollectWallPaperByCategory")
    Call<HttpResult<BN_WallpagerBody>> listCollectWallpagersByCategory(@Query("category") String category, @Query("page") int page, @Query("size") int size);

    /***
     * 关注
     */
    @POST("dzldx/api/user/followContentElement")
    Call<HttpResult<BN_BaseObj>> followContent(@Body HM_Follow body);

    /**
     * 获取关注数量
     */
    @GET("dzldx/api/user/getFollowNumber")
    Call<HttpResult<Integer>> getFollowNumber();


    /**
     * 是否关注
     */
    @GET("dzldx/api/subject/isFollow")
    Call<HttpResult<Boolean>> isFollowing(@Query("contentCode") String contentCode);

    /**
     * 关注列表
     */
    @GET("dzldx/api/user/getFollowList")
    Call<HttpResult<List<ContentElementResponseListBean>>> listFollowList();


    /**
     * 获取应用配置
     */
    @GET("dzldx/api/config/loadAppConfigV2")
    Call<HttpResult<Map<String, String>>> loadAppConfig();


    /***
     * 获取配置
     */
    @GET("ttdtbz/api/config/config")
    Call<HttpResult<ConfigBean>> getAppConfig();

    /**
     * 获取操作
     */
    @GET("dzldx/api/operate/getOperate")
    Call<HttpResult<List<BN_Operate>>> listOperates();

    /***
     * 用户信息
     */
    @GET("dzldx/api/login/v2/getUserInfo")
    Call<HttpResult<BN_Person>> getUserInfo();

    /**
     * 设备信息
     */
    @GET("ttdtbz/api/device/getDeviceInfo")
    Call<HttpResult<UserBean>> getDeviceInfo();


    /**
     * Unlike the other endpoints, this path starts with neither the dzldx nor the ttdtbz segment,
     * so it resolves directly under the base URL as op/index/banner.
     */
    @GET("op/index/banner")
    Call<HttpResult<BN_BannerArrayVo>> getBannerList();

    /**
     * 分类
     */
    @GET("dzldx/api/home/category")
    Call<HttpResult<List<TagValueItem>>> listCategories();

    /**
     * 获取视频的推荐数据
     */
    @GET("dzldx/api/video/getUserRecommendVideo")
    Call<HttpResult<VideoBean>> getRecommendVideo();

    /**
     * 获取视频列表
     */
    @GET("dzldx/api/home/video/listByCategory")
    Call<HttpResult<VideoData>> listVideosByCategory(@Query("page") int page, @Query("category") String categoryValue);

    /**
     * 根据编码查询视频信息
     */
    @GET("dzldx/api/video/listVideoByCodes")
    Call<HttpResult<Map<String, VideoData>>> listVideosByCodes(@Query("codes") List<String> codes,
                                                                @Query("page") int page,
                                                                @Query("size") int size);


    /**
     * 视频搜索列表
     */
    @GET("dzldx/api/video/searchVideo")
    Call<HttpResult<VideoData>> searchVideos(
            @Query("keyword") String keyword,
            @Query("page") int page
    );

    /**
     * 获取视频收藏的数据
     */
    @GET("dzldx/api/home/user/video/collection")
    Call<HttpResult<VideoData>> listUserVideoCollection(@Query("nextId") String nextId, @Query("size") int size);

    /**
     * 视频收藏
     */
    @POST("dzldx/api/home/favorite")
    Call<HttpResult<Boolean>> favoriteContent(@Body Map<String, String> body);

    /**
     * 获取视频点赞状态
     */
    @GET("dzldx/api/home/like/status")
    Call<HttpResult<Map<String, String>>> getLikeStatus(@Query("id") String id);

    /***
     * 视频点赞
     */
    @POST("dzldx/api/home/like")
    Call<HttpResult<Boolean>> likeContent(@Body Map<String, String> body);

    /**
     * 获取vip 购买
     */
    @POST("ttdtbz/api/member/purchaseVip")
    Call<HttpResult<PayRespBean>> purchaseVip(@Body Map<String, Object> body);

    /**
     * 绑定
     */
    @POST("ttdtbz/api/device/bindWx")
    Call<HttpResult<UserBean>> bindWx(@Body Map<String, Object> body);

    /***
     * 获取设备分组
     */
    @POST("ttdtbz/api/device/deviceGroup")
    Call<HttpResult<UserBean>> getDeviceGroup(@Body Map<String, Object> body);

    /***
     * 热门视频
     */
    @GET("dzldx/api/home/hotV2")
    Call<HttpResult<VideoData>> listHotVideos(@Query("page") int page, @Query("size") int size);

    /**
     * 视频排行列表
     */
    @GET("dzldx/api/video/rank/listRank")
    Call<HttpResult<VideoData>> listVideoRank(@Query("code") String code,
                                               @Query("rang") String code2,
                                               @Query("page") int page,
                                               @Query("size") int size);

    /**
     * 获取订单列表
     */
    @GET("ttdtbz/api/order/listOrderWallpaper")
    Call<HttpResult<List<BN_Wallpager>>> listOrderWallpagers();

    /**
     * 动态分类
     */
    @GET("dzldx/api/wallPaper/listDynamicCategory")
    Call<HttpResult<List<BN_Wallpager_Category>>> listDynamicCategories();


    /**
     * 静态分类
     */
    @GET("dzldx/api/wallPaper/listStaticCategory")
    Call<HttpResult<List<BN_Wallpager_Category>>> listStaticCategories();

    /**
     * 自定义墙纸分类
     */
    @GET("dzldx/api/wallPaper/listCustomerWallPaperCategories")
    Call<HttpResult<BN_WallpagerCatelogAllBody>> listCustomerCategories();


    /**
     * 保存动态墙纸分类
     */
    @POST("dzldx/api/userWallPaperCategory/saveUserDynamicWallPaperCategory")
    Call<HttpResult<BN_BaseObj>> saveDynamicCategories(@Body List<HM_SaveCatelog> body);

    /**
     * 限制视频信息
     */
    @GET("dzldx/api/config/getLimitVideoInfo")
    Call<HttpResult<List<BN_VideoBg>>> getLimitVideoInfo();

    /**
     * 壁纸详细分类
     */
    @GET("dzldx/api/wallPaper/listWallPaperCategories")
    Call<HttpResult<List<BN_Wallpager_Category>>> listWallpagerCategories(@Query("type") String categoryId);


    /**
     * 墙纸详细分类查询
     */
    @GET("dzldx/api/wallPaper/pageWallPaperByRules")
    Call<HttpResult<BN_WallpagerBody>> listWallpagersByRules(@Query("page") int page, @Query("size") int size);


    /**
     * 壁纸分类内容查询
     */
    @GET("dzldx/api/wallPaper/pageWallPaperByRules")
    Call<HttpResult<BN_WallpagerBody>> listWallpagersByCategoryValue(@Query("categoryValue") String categoryValue, @Query("page") int page, @Query("size") int size);


    /**
     * 获取单独壁纸的订单创建
     */
    @POST("ttdtbz/api/wallPaper/purchaseWallPaper")
    Call<HttpResult<PayRespBean>> purchaseWallpager(@Body Map<String, Object> body);

    /**
     * 上传文件
     */
    @Multipart
    @POST("upload/image")
    Call<HttpResult<BN_Url>> uploadImage(
            @Part("bizType") RequestBody bizType,
            @Part MultipartBody.Part file
    );

    /**
     * 保存用户反馈
     */
    @POST("dzldx/api/userRawFeedback/save")
    Call<HttpResult<BN_BaseObj>> saveRawFeedback(@Body HM_Feedback body);

    /**
     * 铃声分类
     */
    @GET("dzldx/api/ring/listCategories")
    Call<HttpResult<BN_RingCataorgyBody>> listRingCategories(
            @Query("page") int page,
            @Query("size") int size
    );



    /**
     * 铃声列表
     */
    @GET("dzldx/api/ring/listRings")
    Call<HttpResult<BN_RingBody>> listRings(
            @Query("categoryId") String categoryId,
            @Query("shuffle") boolean shuffle,
            @Query("page") int page,
            @Query("size") int size
    );

    /**
     * 铃声收藏列表
     */
    @GET("dzldx/api/ring/listCollections")
    Call<HttpResult<BN_RingBody>> listRingCollections(
            @Query("nextId") String nextId,
            @Query("size") int size
    );

    /***
     * 铃声收藏
     */
    @POST("dzldx/api/ring/collection")
    Call<HttpResult<BN_BaseObj>> collectRing(@Body HM_RingId body);

    /**
     * 铃声取消收藏
     */
    @POST("dzldx/api/ring/cancelCollection")
    Call<HttpResult<BN_BaseObj>> cancelRingCollection(@Body HM_RingId body);

    /***
     * 获取支付购买的商品
     */
    @GET("dzldx/api/product/listProduct")
    Call<HttpResult<List<BN_BuyItem>>> listProducts(@Query("position") String position);


    /**
     * 微信登录
     */
    @POST("dzldx/api/login/v2/loginByWx")
    Call<HttpResult<BN_Person>> loginByWx(@Body HM_WxInfo wxInfo);

    /**
     * 登录
     */
    @POST("dzldx/api/login/v2/login")
    Call<HttpResult<BN_Person>> login();


    /**
     * 登出
     */
    @POST("dzldx/api/login/v2/logout")
    Call<HttpResult<BN_Person>> logout();

    /**
     * 判断购买状态
     */
    @GET("ttdtbz/api/wallPaper/getBuyWallPaperStatus")
    Call<HttpResult<Boolean>> getBuyWallpagerStatus(@Query("wallPaperId") String wallPaperId);
}
