/*
 * Holds process-wide state in one lazily created instance: user and config beans read from JSON in
 * AppPreferences, cached ad responses, and running-app and cache-app lists. The running-app and
 * cache lists are drawn at random from the installed-app list given to initRunningApps. That call
 * stores the list, and refreshData does nothing until it has run; refreshData then builds new
 * running and cache data from the memory figures of the previous run. The memory figures come from
 * random percentages and random per-app factors, not from measuring processes. The ad maps are
 * created lazily by getResponse or putResponse, or supplied by setters, and clearAds empties them
 * without replacing them.
 */
package com.quateno.ttldx;

import android.text.TextUtils;

import com.quateno.bean.ConfigBean;
import com.quateno.bean.UserBean;
import com.quateno.bean.clean.BN_AppInfo;
import com.quateno.bean.clean.CacheAppData;
import com.quateno.bean.clean.RunningAppData;
import com.quateno.utils.AppPreferences;
import com.quateno.utils.JsonUtils;
import com.qb.adsdk.callback.AdFullVideoResponse;
import com.qb.adsdk.callback.AdInterstitialResponse;
import com.qb.adsdk.callback.AdNativeExpressResponse;
import com.qb.adsdk.callback.AdResponse;
import com.qb.adsdk.y;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppStateManager {
    private List<BN_AppInfo> appList;
    private RunningAppData runningAppData;
    private CacheAppData cacheAppData;
    private UserBean userBean;
    private ConfigBean configBean;
    /**
     * splashShown is read by App to skip the hot-start relaunch and is reset to false by App on
     * each foreground move; pendingFlag is only stored and returned here.
     */
    private boolean splashShown,pendingFlag;
    private Map<Integer,AdInterstitialResponse> interstitialMap;
    private Map<String, AdResponse> responseMap;
    private AdFullVideoResponse fullVideoResponse;

    private AdNativeExpressResponse nativeExpressResponse;

    private AppStateManager() {
    }

    public static AppStateManager getInstance() {
        return SingletonHolder.instance;
    }

    public void setNativeExpressResponse(AdNativeExpressResponse nativeExpressResponse) {
        this.nativeExpressResponse = nativeExpressResponse;
    }

    public void setPendingFlag(boolean pendingFlag) {
        this.pendingFlag = pendingFlag;
    }

    public AdFullVideoResponse getFullVideoResponse() {
        return fullVideoResponse;
    }

    public Map<Integer, AdInterstitialResponse> getInterstitialMap() {
        return interstitialMap;
    }

    public Map<String, AdResponse> getResponseMap() {
        return responseMap;
    }

    public CacheAppData getCacheAppData(){
        if (cacheAppData==null){
            cacheAppData=new CacheAppData();
        }
        return cacheAppData;
    }

    /**
     * Parses the ConfigBean JSON that setConfigBean stored. The result is cached once parsed, and
     * while nothing is stored it returns null and reads again on the next call.
     */
    public ConfigBean getConfigBean() {
        if (configBean == null) {
            String userBeanJson = AppPreferences.getInstance().getString(
                    "config_info_json_key");
            if (!TextUtils.isEmpty(userBeanJson)) {
                configBean = JsonUtils.fromJson(userBeanJson, ConfigBean.class);
            }
        }
        return configBean;
    }

    public AdNativeExpressResponse getNativeExpressResponse() {
        return nativeExpressResponse;
    }

    public RunningAppData getRunningAppData(){
        if (runningAppData==null){
            runningAppData=new RunningAppData();
        }
        return runningAppData;
    }

    /**
     * Sums memorySize over the running list and cacheSize over the cache list; a list that was
     * never built adds nothing, so before initRunningApps the result is 0.
     */
    public long getTotalSize() {
        long totalSize = 0L;
        if (runningAppData!=null&&runningAppData.mAppList!=null){
            for (BN_AppInfo app:runningAppData.mAppList){
                totalSize += app.memorySize;
            }
        }
        if (cacheAppData!=null&&cacheAppData.mCacheList!=null){
            for (BN_AppInfo app:cacheAppData.mCacheList){
                totalSize += app.cacheSize;
            }
        }
        return totalSize;
    }

    /**
     * Unlike setConfigBean, setUserBean does not write JSON, so this lazy read only finds data
     * that other code stored under the user key.
     */
    public UserBean getUserBean() {
        if (userBean == null) {
            String userBeanJson = AppPreferences.getInstance().getString(
                    "user_info_json_key");
            if (!TextUtils.isEmpty(userBeanJson)) {
                userBean = JsonUtils.fromJson(userBeanJson, UserBean.class);
            }
        }
        return userBean;
    }

    public boolean isAdReady(){
        return y.w().o();
    }
    public boolean isSplashShown() {
        return splashShown;
    }

    public boolean isSpecialDeviceGroup() {
        UserBean userBean=getUserBean();
        // Returns false while no user bean can be loaded; only deviceGroup 1 counts.
        return userBean != null&&userBean.deviceGroup==1;
    }

    /**
     * Whether a download must be unlocked first (the caller lets VIP users through): by purchase
     * for the paying group, otherwise by an ad, which needs the ad SDK ready.
     */
    public boolean isDownloadNeedUnlock() {
        return isSpecialDeviceGroup() || isAdReady();
    }

    public boolean isPendingFlag() {
        return pendingFlag;
    }

    public void setSplashShown(boolean splashShown) {
        this.splashShown = splashShown;
    }

    /**
     * Does nothing before initRunningApps has set appList and runningAppData.
     */
    public void refreshData() {
        if (appList!=null){
            // The first argument is the used memory from the last run, not the total, and it
            // becomes the base of the new percentage.
            initMemoryData(runningAppData.mUsedMemorySize,runningAppData.mCleanMemorySize,getCacheAppData().mCleanSize);
        }
    }

    public void removeResponse(String sdkInfo) {
        if (responseMap == null) {
            return;
        }
        responseMap.remove(sdkInfo);
    }

    public void setInterstitialMap(Map<Integer,AdInterstitialResponse> interstitialMap) {
        this.interstitialMap = interstitialMap;
    }

    public void setFullVideoResponse(AdFullVideoResponse fullVideoResponse) {
        this.fullVideoResponse = fullVideoResponse;
    }

    public void setRunningAppData(RunningAppData runningAppData){
        this.runningAppData = runningAppData;
    }

    public void addCacheApp(BN_AppInfo appInfo) {
        if (cacheAppData==null){
            cacheAppData=new CacheAppData();
        }
        cacheAppData.mCacheList.add(appInfo);
    }

    public void setResponseMap(Map<String, AdResponse> responseMap) {
        this.responseMap = responseMap;
    }

    /**
     * Creates the map on first use, so a later putResponse writes into the same map that
     * setResponseMap or this call installed.
     */
    public AdResponse getResponse(String sdkInfo) {
        if (responseMap == null) {
            responseMap = new HashMap<>();
        }
        return responseMap.get(sdkInfo);
    }

    public void initRunningApps(List<BN_AppInfo> appInfoList,long totalMemory,long cleanMemory) {
        this.appList=appInfoList;
        int minRandomInt=6;
        int maxRandomInt=12;
        // startRandom is 0 to 11 and endRandom is at least 6, giving 6 to 11 running apps; with
        // fewer apps than that, endRandom becomes 1 to appCount-1. The list needs at least two
        // entries, because Random.nextInt throws on a bound of 0.
        int startRandom=new Random().nextInt(maxRandomInt);
        int endRandom=Math.max(minRandomInt,startRandom);
        int appCount=appInfoList.size();
        if (endRandom>=appCount){
            endRandom=Math.max(1,new Random().nextInt(appCount));
        }
        // randomStart is at most appCount-endRandom-1, so randomStart+endRandom stays below
        // appCount and subAppList's size check always passes; example: 20 apps and endRandom 6
        // give a start from 0 to 13.
        int randomStart=new Random().nextInt(appCount-endRandom);
       RunningAppData runningAppData= new RunningAppData();
        runningAppData.mInstalledIndex=randomStart;
        runningAppData.mRunningAppSize=endRandom;
        runningAppData.mAppList=subAppList(randomStart,randomStart+endRandom);
        // The percentage is 0.20 to 0.29. Example: total 8000 and clean 3000 give used 5000; at
        // 0.25 that is 1250, and split across 6 apps the average is 208.
        float random=(new Random().nextInt(10) + 20)/100.0f;
        long usedMemory=totalMemory-cleanMemory;
        long totalApk = (long)(usedMemory*random);
        long average=totalApk/endRandom;
        runningAppData.mMemorySize=totalApk;
        runningAppData.mTotalMemorySize=totalMemory;
        runningAppData.mMemoryPercent=random;
        runningAppData.mUsedMemorySize=usedMemory;
        runningAppData.mCleanMemorySize=cleanMemory;
        for (int i=0;i<runningAppData.mAppList.size();i++){
            // Each app gets 0.5 to 1.5 times the average, 104 to 312 in the example, so the
            // per-app sizes do not sum exactly to mMemorySize. The slice holds the same BN_AppInfo
            // objects as appList, so these writes change those shared entries.
            float magnify=0.5f+new Random().nextFloat();
            long size=(long)(magnify*average);
            BN_AppInfo runApp=runningAppData.mAppList.get(i);
            runApp.memorySize=size;
        }
        setRunningAppData(runningAppData);
    }

    /**
     * Uses the same random slice rule as initRunningApps, but applies the percentage straight to
     * the passed memory value. It copies mTotalMemorySize from the previous runningAppData, so it
     * must run before that field is replaced.
     */
    private void initMemoryData(long totalMemory,long cleanMemory,long cleanSize) {
        int size=12;
        int random=new Random().nextInt(size);
        int endRandom=Math.max(6,random);
        int appCount=appList.size();
        if (endRandom>=appCount){
            endRandom=Math.max(1,new Random().nextInt(appCount));
        }
        int randomStart=new Random().nextInt(appCount-endRandom);
       RunningAppData appData= new RunningAppData();
        appData.mInstalledIndex=randomStart;
        appData.mRunningAppSize=endRandom;
        appData.mAppList=subAppList(randomStart,randomStart+endRandom);
        float per=(new Random().nextInt(10) + 20)/100.0f;
        long totalApk = (long)(totalMemory*per);
        long average=totalApk/endRandom;
        appData.mMemorySize=totalApk;
        appData.mMemoryPercent=per;
        appData.mUsedMemorySize=totalMemory;
        appData.mCleanMemorySize=cleanMemory;
        appData.mTotalMemorySize=runningAppData.mTotalMemorySize;
        for (int i=0;i<appData.mAppList.size();i++){
            float magnify=0.5f+new Random().nextFloat();
            long memorySize=(long)(magnify*average);
            BN_AppInfo runningApp=appData.mAppList.get(i);
            runningApp.memorySize=memorySize;
        }
        setRunningAppData(appData);

        int number=5;
        int sn=new Random().nextInt(number);
        // minCount is 5 to 9, capped at size-1; cacheStart is below size-minCount, so the slice
        // always fits. Example: 20 apps and sn 2 give 7 entries starting at 0 to 12.
        int minCount=Math.min(sn + number,appList.size()-1);
        // Replaces the whole cache data, so apps added through addCacheApp since the last refresh
        // are dropped and only cleanSize is carried over.
        cacheAppData = new CacheAppData();
        cacheAppData.mCleanSize=cleanSize;
        int cacheStart=new Random().nextInt(appList.size()-minCount);
        cacheAppData.mCacheList=subAppList(cacheStart,cacheStart+minCount);
    }

    private List<BN_AppInfo> subAppList(int start,int end) {
        List<BN_AppInfo> subList = new ArrayList<>();
        // Returns an empty list unless start < end < appList.size(); the end index is excluded.
        if (appList!=null&&appList.size()>end&&end>start){
            for(int i=start;i<end;i++){
                subList.add(appList.get(i));
            }
        }
        return subList;
    }

    public boolean hasResponse(String key) {
        return getResponse(key) != null;
    }

    public void putResponse(String key,AdResponse response) {
        if (responseMap == null) {
            responseMap = new HashMap<>();
        }
        responseMap.put(key, response);
    }

    public void removeInterstitial(int key) {
        if (interstitialMap == null) {
            return;
        }
        interstitialMap.remove(key);
    }

    public void setUserBean(UserBean userBean){
        this.userBean = userBean;
    }

    public void setConfigBean(ConfigBean configBean) {
        this.configBean = configBean;
        AppPreferences.getInstance().putString("config_info_json_key", JsonUtils.toJson(configBean));
    }

    /**
     * The maps are emptied in place, so code that kept a reference from a getter sees them empty;
     * the full-video and native-express responses are dropped.
     */
    public void clearAds() {
        if (interstitialMap != null) {
            interstitialMap.clear();
        }
        if (responseMap != null) {
            responseMap.clear();
        }
        if (nativeExpressResponse != null) {
            nativeExpressResponse = null;
        }
        if (fullVideoResponse != null) {
            fullVideoResponse = null;
        }
    }

    /**
     * The JVM initializes the holder class once, on the first getInstance call, which creates the
     * single instance at that point.
     */
    private static class SingletonHolder {
        private static   AppStateManager instance = new AppStateManager();
    }
}
