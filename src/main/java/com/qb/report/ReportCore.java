/*
 * A process-wide singleton that gathers app and device attributes and keeps a remote on/off, batch
 * and interval config that is shared through a content provider. It turns track and login calls
 * into JSON records built on one background thread and handed to an event sender. preInit wires
 * these pieces in every process. After that, init2 does the rest in the main process only: it
 * checks required properties, starts device-id and OAID creation, runs the init gate and sends
 * $start. Hybrid reporting begins only once both startInit and startHybrid have run, in either
 * order.
 */
package com.qb.report;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.qb.report.base.DebugLog;
import com.qb.report.base.SlsClientProvider;
import com.qb.report.base.ThirdPartySdk;
import com.qb.report.reyun.ReyunSdk;

public class ReportCore {

    /**
     * Set in preInit; the content observer and FirstInstallTimeStore read it through
     * getInstance().getContext(), so it is null before preInit.
     */
    private Context context;
    private String trackUrl = "";
    private String deviceInfoUrl = "";

    private String channel;

    private TaskExecutor taskExecutor;

    private EventCallback eventSender;
    private RemoteConfigProvider remoteConfigProvider;
    private ActivateTimer activateTimer;

    /**
     * 主进程名
     */
    private String mainProcessName;
    /**
     * Decided in initAppInfo; it gates creation of the managers, all of init2's work and whether
     * the config observer is registered.
     */
    private boolean mainProcessFlag = false;
    /**
     * Set at the very start of preInit so that init2 does not run preInit a second time.
     */
    private AtomicBoolean initCalled = new AtomicBoolean(false);
    /**
     * Becomes true at the end of init2 in every process, and only if nothing above it threw.
     */
    private boolean inited = false;

    private RemoteConfig remoteConfig = new RemoteConfig();
    private InitManager initManager;

    private ThirdPartySdk thirdPartySdk;

    /**
     * Guards the one-time device part of commonProperties; network, user and version fields are
     * refreshed on every getCommonProperties call.
     */
    private AtomicBoolean commonPropsFilled = new AtomicBoolean(false);

    /**
     * 远程配置获取标识
     */
    private boolean remoteConfigLoaded = false;

    /**
     * 唯一身份信息、渠道信息、设备信息、网络类型
     */
    private final JSONObject commonProperties = new JSONObject();

    /**
     * Set by startInit when hybrid reporting is not yet enabled, so that a later startHybrid
     * starts it immediately.
     */
    private boolean startPending = false;

    /**
     * Only startHybrid sets this, after all four required properties were found.
     */
    private boolean hybridEnabled = false;

    private HybridEventManager hybridManager;

    /**
     * 安装时间的day
     */
    private String installDate = "";
    /**
     * Created lazily in isFirstDay, which runs only inside enqueueEvent's task on the executor
     * thread.
     */
    private SimpleDateFormat dayFormat;

    /**
     * Holder idiom: the instance is created when SingletonHolder is first initialised, on the
     * first call here.
     */
    public static ReportCore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        private static final ReportCore INSTANCE = new ReportCore();
    }

    private ReportCore(){

    }

    /**
     * 获取远程配置表
     */
    private void requestRemoteConfigOnce() {
        // The flag is set before fetching, so a failed fetch is not retried. Later changes come
        // from setRemoteConfig in this process, or from the observer outside the main process.
        if (remoteConfigLoaded) {
            return;
        }
        remoteConfigLoaded = true;
        fetchRemoteConfig();
    }

    /**
     * Each lookup catches its own failure and stores an empty string, so later property reads see
     * "" instead of an exception.
     */
    private void initAppInfo(Context context) {

        String packageName = "";
        try {
            packageName = context.getApplicationContext().getPackageName();
        } catch (Exception e) {
            DebugLog.error(e, "Exception getting app packageName");
        }
        Properties.setProperty("$packageName", packageName);

        String appVersionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            appVersionName = packageInfo.versionName;
        } catch (Exception e) {
            DebugLog.error(e, "Exception getting app version name");
        }
        Properties.setProperty("$appVersion", appVersionName);

        mainProcessName = DeviceUtils.getProcessName(context);
        // The property is stored before the meta-data fallback below, so it keeps the value
        // returned by getProcessName even when the fallback then fills mainProcessName.
        Properties.setProperty("$mainProcessName", mainProcessName);
        if (TextUtils.isEmpty(mainProcessName)) {
            Bundle metaData = null;
            try {
                ApplicationInfo appInfo = context.getApplicationContext().getPackageManager()
                        .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                metaData = appInfo.metaData;
            } catch (PackageManager.NameNotFoundException e) {
                DebugLog.error(e, "");
            }
            // A missing meta-data Bundle is replaced by an empty one, so getString yields null
            // instead of throwing.
            if (metaData == null) {
                metaData = new Bundle();
            }
            mainProcessName = metaData.getString("com.qb.report.android.MainProcessName");
        }
        mainProcessFlag = DeviceUtils.isMainProcess(context, mainProcessName);
        Properties.setProperty("$isMainProcess", String.valueOf(mainProcessFlag));

        // $createTime is backed by a store whose getActual derives the value from the package's
        // first install time.
        Properties.setPropertyStore("$createTime", new FirstInstallTimeStore());
    }

    public Context getContext() {
        return context;
    }

    public int getBatchSize() {
        return remoteConfig.getBatch();
    }

    public List<String> getRealtimeEvents() {
        return remoteConfig.getRealtimeEvents();
    }

    public long getInternalIntervalMillis() {
        // The config holds the interval in seconds; for example, 30 becomes 30000 ms.
        return remoteConfig.getInternal() * 1000L;
    }

    public String getTrackUrl() {
        return trackUrl;
    }

    public String getDeviceInfoUrl() {
        return deviceInfoUrl;
    }

    /**
     * 设置内存中的配置文件
     */
    public void setRemoteConfig(boolean open, int internal, int batch, List<String> realtimeEvent) {
        // When all four fields already match, nothing is written, which avoids a provider insert
        // for an unchanged config.
        if (remoteConfig.isOpen() == open
                && remoteConfig.getInternal() == internal
                && remoteConfig.getBatch() == batch
                && DeviceUtils.isSameList(remoteConfig.getRealtimeEvents(), realtimeEvent)) {
            DebugLog.d("Core#setRemoteConfig: Not change");
            return;
        }

        // Memory is updated first, so this process uses the new values even if the insert below
        // fails.
        remoteConfig.setOpen(open);
        remoteConfig.setInternal(internal);
        remoteConfig.setBatch(batch);
        remoteConfig.setRealtimeEvents(realtimeEvent);

        // 保存到数据库 通知到 主进程
        JSONObject json = new JSONObject();
        try {
            json.put("open", open);
            json.put("internal", internal);
            json.put("batch", batch);

            // A null or empty list leaves the realtime_event key out entirely.
            if (realtimeEvent != null && realtimeEvent.size() > 0) {
                JSONArray jsArray = new JSONArray();
                for (int i = 0, len = realtimeEvent.size(); i < len; i++) {
                    jsArray.put(realtimeEvent.get(i));
                }
                json.put("realtime_event", jsArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DebugLog.d("Core#setRemoteConfig: json {}", json.toString());
        ContentValues values = new ContentValues();
        values.put(RemoteConfigProvider.COLUMN_CONFIG, json.toString());
        // Needs preInit to have set context and remoteConfigProvider; other processes read this
        // row back through fetchRemoteConfig.
        context.getContentResolver().insert(remoteConfigProvider.getUri(), values);
    }

    /**
     * 从数据库中找取远程配置的配置表，然后解析成内存中的配置文件 remoteConfig
     */
    public void fetchRemoteConfig() {
        try {
            ContentResolver resolver = context.getContentResolver();
            // Every returned row is parsed into the same remoteConfig object in turn, and any
            // exception is only logged, leaving the current config in place.
            Cursor cursor = resolver.query(remoteConfigProvider.getUri(), null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int jsonColumn = cursor.getColumnIndex(RemoteConfigProvider.COLUMN_CONFIG);
                    String json = cursor.getString(jsonColumn);
                    DebugLog.d("Core#getRemoteConfig: config {}", json);
                    remoteConfig.parseJson(json);
                    DebugLog.d("Core#getRemoteConfig: config setData {}", remoteConfig);
                }
                cursor.close();
            }
        } catch (Exception e) {
            DebugLog.error(e, "");
        }
    }

    private void initThirdPartySdk(){
        // Catching Throwable rather than Exception also covers linkage errors, such as the SDK's
        // classes being absent at runtime.
        try {
            thirdPartySdk = ReyunSdk.create();
        } catch (Throwable e) {
            DebugLog.error(e, "初始化第三方上报SDK完成");
            // A no-op fallback keeps thirdPartySdk non-null in the main process, so init2 and
            // updateDeviceInfo2 can call it without checks.
            thirdPartySdk = new ThirdPartySdk() {
                @Override
                public void init(Context context, boolean qaMode) {
                }

                @Override
                public void updateDeviceInfo(Context context) {
                }
            };
        }
    }

    private void registerRemoteConfigObserver(){
        // 副进程注册ContentObserver
        if (!mainProcessFlag) {
            // new Handler() binds to the calling thread's Looper, so outside the main process
            // preInit must run on a thread that has one; onChange is delivered there.
            Handler mHandler = new Handler();
            RemoteConfigObserver remoteConfigObserver = new RemoteConfigObserver(mHandler);
            // notifyForDescendants is true, so changes reported for URIs below the config URI also
            // trigger a reload.
            context.getContentResolver().registerContentObserver(remoteConfigProvider.getUri(), true,
                    remoteConfigObserver);
        }
    }

    /**
     * 初始化但是不启动
     */
    public void preInit(Context context, boolean qaMode) {
        initCalled.set(true);
        final long start = System.currentTimeMillis();

        this.context = context;
        this.channel = Properties.getInstance().getChannel();

        // qaMode chooses between the test and production endpoints for both events and device
        // info.
        if (qaMode) {
            trackUrl = "https://qa.report.example/sdkdata/api/action/post";
            deviceInfoUrl = "https://qa.report.example/adsdk/api/device/deviceInfo";
        } else {
            trackUrl = "https://evt-data-api.report.example/sdkdata/api/action/post";
            deviceInfoUrl = "https://sdk-api.report.example/adsdk/api/device/deviceInfo";
        }

        // Must come before the provider is created, because the provider is keyed by the
        // $packageName property that initAppInfo sets, and mainProcessFlag is needed below.
        initAppInfo(context);
        ReportPrefs.init(context);
        String pkg = Properties.getProperty("$packageName", "");
        remoteConfigProvider = new RemoteConfigProvider(pkg);

        // The queue, executor and sender are built in every process, so track and login work
        // outside the main process too.
        EventQueue eventQueue = new EventQueue(context, remoteConfigProvider);
        taskExecutor = new HandlerTaskExecutor(context);

        eventSender = new EventSender(context, context.getContentResolver(), eventQueue);

        activateTimer = new ActivateTimer(context);
        Properties.setProperty("$activateTime", String.valueOf(activateTimer.getTime()));

        // 创建管理类
        if (mainProcessFlag) {
            initManager = new InitManager();
            hybridManager = new HybridEventManager();

            // The hybrid manager is restored from the label and last-active value saved in prefs.
            hybridManager.configure(qaMode, ReportPrefs.get("hybrid_label"), ReportPrefs.get("last_active_zero_time"));
            initThirdPartySdk();
        }

        registerRemoteConfigObserver();

        long initTime = System.currentTimeMillis() - start;
        // The slow-start warning, for any run over 40 ms, is only logged when debug logging is on.
        if (DebugLog.isEnabled()) {
            if (initTime > 40){
                Log.e("DebugTrace", "QBReportSDK init Take Time(" + initTime + ") > 40ms" );
            }
            DebugLog.d("QBReportSDK preinit time({}ms), appId[{}] channel[{}] qaMode[{}], version[{}] mainProcessName[{}] isMainProcess[{}] ",
                    initTime, "", this.channel, qaMode, "1.6.1", this.mainProcessName, this.mainProcessFlag);
        }
    }

    /**
     * 初始化并启动
     */
    public void init2(Context context, boolean qaMode) {
        // init2 may be called without preInit. If preInit already ran, its context and qaMode stay
        // in effect, and these arguments only feed the main-process steps below.
        if (!initCalled.get()) {
            preInit(context, qaMode);
        }

        // 主进程：appId 或 包名未设置时抛出异常
        if (mainProcessFlag) {
            final long start = System.currentTimeMillis();
            String appId = Properties.getProperty("$appId", "");
            if (TextUtils.isEmpty(appId)) {
                // A missing $appId or $packageName stops init2 with a NullPointerException before
                // any device work starts.
                throw new NullPointerException("QBReport appId do not set value.");
            }

            String pkg = Properties.getProperty("$packageName", "");
            if (TextUtils.isEmpty(pkg)) {
                throw new NullPointerException("QBReport pkg do not set value.");
            }

            // 获取设备指纹DEVICE_CONFIGURE
            DeviceIdCreator deviceIdCreator = new DeviceIdCreator(context, this.channel, ReportPrefs.get("did"));
            OaidCreator oaidFetch = new OaidCreator(context, ReportPrefs.get("oaid"));

            DeviceConfigure.startCreate(deviceIdCreator, oaidFetch);

            // The callback is set before init, so a stored "1" or an Android 10+ device reaches
            // startInit during this call.
            initManager.setInitCallback(this::startInit);
            initManager.init(context, qaMode, ReportPrefs.get("init_status"));

            SlsClientProvider.getInstance().init(context);
            thirdPartySdk.init(context, qaMode);

            // Marked inactive here; updateDeviceInfo2 sets it active again.
            activateTimer.setActive(false);

            //$start 事件
            Map<String, String> props = new HashMap<>(1);
            props.put("installTime", Properties.getProperty("$createTime", ""));
            // Goes through trackIfOpen, so $start is dropped when the loaded remote config is not
            // open; installTime is "" when the install time is unknown.
            trackIfOpen("$start", props);

            long initTime = System.currentTimeMillis() - start;
            if (DebugLog.isEnabled()) {
                if (initTime > 40){
                    Log.e("DebugTrace", "QBReportSDK init Take Time(" + initTime + ") > 40ms" );
                }
                DebugLog.d("QBReportSDK init time({}ms), appId[{}] channel[{}] qaMode[{}], version[{}] mainProcessName[{}] isMainProcess[{}] ",
                        initTime, "", this.channel, qaMode, "1.6.1", this.mainProcessName, this.mainProcessFlag);
            }
        }

        inited = true;
    }

    public long getActivateTime() {
        // Before preInit creates the timer, this returns 0.
        return null != activateTimer ? activateTimer.getTime() : 0;
    }

    /**
     * Invoked as the InitManager callback once the init status is "1". It starts hybrid reporting
     * when startHybrid has enabled it; otherwise the start stays pending until startHybrid.
     */
    private void startInit() {
        String oaid = DeviceConfigure.getOaid();
        // The OAID is read synchronously here, and a callback also logs the value once it is
        // delivered asynchronously.
        DeviceConfigure.get("oaid", s -> logOaid(s));
        DebugLog.d("QBReportSDK#startInit 同步获取 oaid {} ", oaid);
        // 启动HyBrid事件上报
        if (hybridEnabled) {
            if (null != hybridManager) {
                hybridManager.onStart();
            }
        } else {
            // 需要DeviceConfigure初始化完成后才能开始HyBrid事件上报
            startPending = true;

            if (hybridEnabled && null != hybridManager) {
                hybridManager.onStart();
            }
        }
    }

    private static void logOaid(String oaid) {
        DebugLog.d("QBReportSDK#startInit 异步获取 oaid {} ", oaid);
    }

    /**
     * Works only where hybridManager exists, which means the main process after preInit; elsewhere
     * it only logs.
     */
    public void startHybrid(int activateDelay, Runnable runnable) {
        if (null != hybridManager) {
            String ttIdentity = Properties.getProperty("ttIdentity", "");
            String ttRoleId = Properties.getProperty("ttRoleid", "");
            String ttSecurityKey = Properties.getProperty("ttSecuritykey", "");
            String ttSiteId = Properties.getProperty("ttSiteid", "");

            // 判断：如果 参数值没有传值，抛出异常
            if (TextUtils.isEmpty(ttIdentity) ) {
                throw new NullPointerException("please Properties.setProperty(Properties.TT_IDENTITY, \"头条identity\")");
            }

            if (TextUtils.isEmpty(ttRoleId)) {
                throw new NullPointerException("please Properties.setProperty(Properties.TT_ROLEID, \"头条role_id\")");
            }

            if (TextUtils.isEmpty(ttSecurityKey)) {
                throw new NullPointerException("please Properties.setProperty(Properties.TT_SECURITYKEY, \"头条security_key\")");
            }

            if (TextUtils.isEmpty(ttSiteId)) {
                throw new NullPointerException("please Properties.setProperty(Properties.TT_SITEID, \"头条site_id\")");
            }

            hybridEnabled = true;
            // activateDelay is passed on as the manager's sample rate.
            hybridManager.setSampleRate(activateDelay);
            hybridManager.setCallback(runnable);

            // If startInit already ran, hybrid reporting starts here instead.
            if (startPending) {
                hybridManager.onStart();
            }
        } else {
            DebugLog.d("Core#OnHyBrid ttHyBridManager == null");
        }
    }

    public int getHybridMode() {
        // Returns 0 outside the main process or before preInit.
        return null != hybridManager ? hybridManager.getPayLabel() : 0;
    }

    public void updateDeviceInfo2() {
        // Requires main-process init, so that initManager and thirdPartySdk are set. Below Android
        // 10 with an empty status, this is what triggers the init callback and startInit.
        initManager.updateDeviceInfo(context);
        thirdPartySdk.updateDeviceInfo(context);
        if (null != activateTimer) {
            activateTimer.setActive(true);
        }
    }

    private void fillDeviceInfo() {
        // getAndSet returns the old value, so only the first caller fills the fields. Because the
        // flag is set first, a JSONException partway through leaves later fields missing for good.
        if (commonPropsFilled.getAndSet(true)) return;

        synchronized (commonProperties) {
            try {
                // A null manufacturer or release becomes "UNKNOWN", and an empty model does too;
                // present values are trimmed where shown.
                commonProperties.put("$manufacturer", Build.MANUFACTURER == null ? "UNKNOWN" : Build.MANUFACTURER.trim());
                if (TextUtils.isEmpty(Build.MODEL)) {
                    commonProperties.put("$model", "UNKNOWN");
                } else {
                    commonProperties.put("$model", Build.MODEL.trim());
                }

                commonProperties.put("$os", "android");
                // Read only on the first fill, so a $deviceId set later does not reach
                // commonProperties.
                commonProperties.put("$device_id", Properties.getProperty("$deviceId", ""));
                commonProperties.put("$os_version", Build.VERSION.RELEASE == null ? "UNKNOWN" : Build.VERSION.RELEASE);
                commonProperties.put("$app_version", Properties.getProperty("$appVersion", ""));
                commonProperties.put("$channel", Properties.getProperty("$channel", ""));
            } catch (JSONException e) {
                DebugLog.error(e, "");
                return;
            }

            try {
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

                // The rotation is passed along so DeviceUtils can decide which measured side is
                // width and which is height.
                int rotation = display.getRotation();
                int width = 0;
                int height = 0;
                Point point = new Point();
                // API 17 and higher report the full real size. API 13 and higher report the usable
                // size. Older devices use the deprecated getWidth and getHeight.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    display.getRealSize(point);
                    width = point.x;
                    height = point.y;
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
                    display.getSize(point);
                    width = point.x;
                    height = point.y;
                } else {
                    width = display.getWidth();
                    height = display.getHeight();
                }

                commonProperties.put("$screen_width",
                        DeviceUtils.screenWidth(rotation, width, height));
                commonProperties.put("$screen_height",
                        DeviceUtils.screenHeight(rotation, width, height));
            } catch (Exception e) {
                // Any failure above, such as a missing window service, falls back to the resource
                // DisplayMetrics.
                try {
                    if (context.getResources() != null) {
                        DisplayMetrics metric = context.getResources().getDisplayMetrics();
                        commonProperties.put("$screen_width", metric.widthPixels);
                        commonProperties.put("$screen_height", metric.heightPixels);
                    }
                } catch (JSONException jsonException) {
                    DebugLog.error(jsonException, "");
                }
            }
        }
    }

    /**
     * Compares yyyy-MM-dd strings in the default time zone: an event on the install day gives
     * true, and any later day gives false. An unknown install time, or an error while formatting
     * the event day, also gives true.
     */
    private boolean isFirstDay(long timestamp) {
        if (TextUtils.isEmpty(installDate)) {
            String appInstallTimeString = Properties.getProperty("$createTime", "");
            if (TextUtils.isEmpty(appInstallTimeString)) {
                return true;
            }

            if (dayFormat == null){
                dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            }
            // installDate is cached after the first successful format, so the install day is
            // computed only once.
            installDate = dayFormat.format(Long.parseLong(appInstallTimeString));
            if (TextUtils.isEmpty(installDate)){
                return true;
            }
        }

        try {
            if (dayFormat == null){
                dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            }
            String day = dayFormat.format(timestamp);
            return installDate.equals(day);
        } catch (Exception e) {
            DebugLog.error(e, "");
        }
        return true;
    }

    /**
     * Returns the shared object itself, not a copy, so callers see later refreshes made under the
     * same lock.
     */
    public JSONObject getCommonProperties() {
        fillDeviceInfo();
        fillCommonProperties();
        if (DebugLog.isEnabled()) {
            DebugLog.d("commonProperties {}", commonProperties.toString());
        }
        return commonProperties;
    }

    /**
     * 填充网络、用户、版本及区域等公共属性
     */
    private void fillCommonProperties() {

        // Unlike the device block, these fields are rewritten on every call, so changes to user or
        // version properties show up in the next call.
        synchronized (commonProperties) {
            try {
                commonProperties.put("$network", DeviceUtils.getNetworkType(context));

                commonProperties.put("$user_id", Properties.getProperty("$userId", ""));

                // 广告 版本号，
                commonProperties.put("$ad_version", Properties.getProperty("$adVersion", ""));
                commonProperties.put("$mon_version", Properties.getProperty("$monVersion", ""));
                // 任务 版本号，
                commonProperties.put("$task_version", Properties.getProperty("$taskVersion", ""));
                // 内容 版本号，
                commonProperties.put("$content_version", Properties.getProperty("$contentVersion", ""));
                // 国家
                commonProperties.put("$country", Properties.getProperty("$country", ""));
                // IP地址
                commonProperties.put("$ip", Properties.getProperty("$ip", ""));
                // 省份
                commonProperties.put("$province", Properties.getProperty("$province", ""));
                // 城市
                commonProperties.put("$city", Properties.getProperty("$city", ""));
            } catch (JSONException e) {
                DebugLog.error(e, "");
            }
        }
    }

    /**
     * Empty names are ignored; unlike trackIfOpen, this enqueues even when the remote config is
     * closed.
     */
    public void track(final String event, final Map<String, String> properties) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        requestRemoteConfigOnce();
        enqueueEvent(event, properties);
    }

    public void trackIfOpen(final String event, final Map<String, String> properties) {
        if (TextUtils.isEmpty(event)) {
            return;
        }

        requestRemoteConfigOnce();

        // The open flag comes from the config that requestRemoteConfigOnce has just loaded.
        if (!isRemoteOpen()) {
            DebugLog.d("QBReport onTrace not open.");
            return;
        }

        enqueueEvent(event, properties);
    }

    private void enqueueEvent(final String event, final Map<String, String> properties) {
        // Records are built on the single executor thread, so ts, is_first_day and the realtime
        // decision are evaluated when the task runs, in submission order.
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long ts = System.currentTimeMillis();

                    JSONObject data = new JSONObject();
                    // A random UUID with its dashes removed, which gives 32 hex characters.
                    data.put("id", UUID.randomUUID().toString().replace("-", ""));
                    data.put("ts", ts);

                    // event信息
                    data.put("event", event);
                    data.put("type", "event");

                    data.put("event_type", "action");

                    data.put("is_first_day", isFirstDay(ts) ? "1" : "0");

                    if (properties != null && !properties.isEmpty()) {
                        // Caller properties go under extra_props only when the map is non-empty.
                        JSONObject extra_props = new JSONObject(properties);
                        data.put("extra_props", extra_props);
                    }

                    if (DebugLog.isEnabled()) {
                        DebugLog.d("onTrace {}", data.toString());
                    }

                    // The event is sent as realtime when its name is listed in the remote config's
                    // realtime events.
                    eventSender.onEvent("", data, getRealtimeEvents().contains(event));

                } catch (JSONException e) {
                    DebugLog.error(e, "");
                }
            }
        });
    }

    public void login(final String userId, final Map<String, String> map) {

        // An empty userId is logged and ignored. Otherwise $userId is stored synchronously, so
        // later common-property fills pick it up even before this task runs.
        if (TextUtils.isEmpty(userId)) {
            DebugLog.w("QBReport onLogin userId empty.");
            return;
        }
        Properties.setProperty("$userId", userId);  // 缓存到配置文件里，

        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long ts = System.currentTimeMillis();

                    JSONObject data = new JSONObject();
                    data.put("id", UUID.randomUUID().toString().replace("-", ""));
                    data.put("ts", ts);
                    data.put("type", "user");
                    data.put("user_id", userId);

                    JSONObject extra_props = new JSONObject();

                    // Device identifiers are reported under the pId keys inside extra_props.
                    extra_props.put("pId", DeviceConfigure.getImei(context));
                    extra_props.put("pId3", DeviceConfigure.getImei2(context));
                    extra_props.put("pId2", DeviceConfigure.getAndroidID(context));
                    extra_props.put("pId1", DeviceConfigure.getOaid());

                    data.put("extra_props", extra_props);

                    // Caller entries are copied to the top level, so they can overwrite id, ts,
                    // type, user_id or extra_props.
                    if (null != map && !map.isEmpty()) {
                        Set<String> keys = map.keySet();
                        for (String key : keys) {
                            data.put(key, map.get(key));
                        }
                    }

                    // Missing action_type defaults to the integer 2. A numeric string such as "3"
                    // becomes 3, and a non-numeric value stays a string because the
                    // NumberFormatException is swallowed.
                    String actionType = data.optString("action_type", "");
                    if (TextUtils.isEmpty(actionType)) {
                        data.put("action_type", 2);
                    } else {
                        // 这里主要是判断整数
                        try {
                            data.put("action_type", Integer.valueOf(actionType));
                        } catch (Exception e) {}
                    }

                    String registerTime = data.optString("register_time", "");
                    if (!TextUtils.isEmpty(registerTime)) {
                        try {
                            // A numeric register_time string becomes a long; anything else is left
                            // as given.
                            data.put("register_time", Long.valueOf(registerTime));
                        } catch (Exception e) {

                        }
                    }

                    // Uses timeFormat, which is only touched from the executor thread.
                    data.put("last_login_time", timeFormat.format(new Date(ts)));
                    if (DebugLog.isEnabled()) {
                        DebugLog.d("onLogin {}", data.toString() );
                    }

                    // Login records are always sent with the realtime flag set.
                    eventSender.onEvent("", data, true);

                } catch (JSONException e) {
                    DebugLog.error(e, "");
                }
            }
        });
    }

    public void setHybridType(final int hybridType) {
        // 触发上报
        if (null != hybridManager) {
            // Does nothing outside the main process, where hybridManager is null.
            hybridManager.reportPayAsync(hybridType);
        }
    }

    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public String getInstallState(Context context) {
        PackageManager pm = context.getPackageManager();
        String pkgName = context.getPackageName();

        try {
            PackageInfo info = pm.getPackageInfo(pkgName, 0);
            long installTime = info.firstInstallTime;
            long updateTime = info.lastUpdateTime;

            // Equal install and update times mean the app was never updated ("0"). Different times
            // give "1", and a package lookup failure gives "-1".
            if (installTime == updateTime) {
                //安装后没更新
                return "0";
            } else {
                //安装后有更新
                return "1";
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "-1";
    }

    public boolean isMainProcess() {
        return this.mainProcessFlag;
    }

    public boolean isInited() {
        return inited;
    }

    public boolean isRemoteOpen() {
        return remoteConfig.isOpen();
    }

    /**
     * Reloads the shared config through the singleton whenever the provider URI reports a change.
     */
    private static class RemoteConfigObserver extends ContentObserver {

        public RemoteConfigObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            ReportCore.getInstance().fetchRemoteConfig();
            DebugLog.d("Core#getRemoteConfig: PersonContentObserer {}", selfChange);
        }
    }

    public static class FirstInstallTimeStore extends Properties.NewSingleStore {

        /**
         * Depends on the singleton's context; before preInit the lookup throws, the exception is
         * caught and 0 is returned.
         */
        private long getFirstInstallTime() {
            try {
                Context context = ReportCore.getInstance().getContext();
                String packageName = context.getPackageName();
                return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public String getActual() {
            try {
                long time = getFirstInstallTime();

                if (DebugLog.isEnabled()) {
                    DebugLog.d("AppInstallTimeStore FirstInstallTime {}", time);
                }
                // A time of 0 counts as unknown and becomes "", which isFirstDay treats as the
                // first day.
                if (time != 0) {
                    return String.valueOf(time);
                }
            } catch (Exception e) { }
            return "";
        }
    }



}
