/*
 * Builds the junk clean screen. The app's own cache bytes seed CacheAppData.mCleanSize, and
 * AppStateManager selects entries from one placeholder BN_AppInfo per user app into mCacheList.
 * Each selected entry is mapped back to its package by list position and given the cache bytes the
 * system reports. The summary adds the own cache to every row's bytes. The action button deletes
 * the files in the app's own cache directories, empties the shared CacheAppData and opens the
 * result screen with act 122.
 */
package com.google.zxing.client.android.activity.clean.clean;

import android.app.ActivityManager;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Process;
import android.os.storage.StorageManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.zxing.client.android.activity.clean.base.AppListAdapter;
import com.google.zxing.client.android.activity.clean.base.BaseActivity;
import com.google.zxing.client.android.activity.clean.result.ResultActivity;
import com.google.zxing.client.android.util.clean.common.helper.CleanStateChecker;
import com.library_zxing.R;
import com.quateno.bean.clean.BN_AppInfo;
import com.quateno.bean.clean.CacheAppData;
import com.quateno.ttldx.AppStateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Junk clean: lists the cache apps AppStateManager picks from the installed apps with their cache
 * size (where the system reports it) and the app's own cache, deletes the app's own cache (the
 * only one an app may delete), empties the cache list and opens the result screen (act 122).
 */
public class PhoneCleanActivity extends BaseActivity {

    @BindView(R.id.clean_title)
    TextView titleView;
    @BindView(R.id.clean_summary)
    TextView summaryView;
    @BindView(R.id.clean_list)
    RecyclerView listView;
    @BindView(R.id.clean_action)
    TextView actionView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PhoneCleanActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_clean_list;
    }

    @Override
    protected void initView() {
        List<PackageInfo> installed = AppListAdapter.userApps(getPackageManager());
        List<BN_AppInfo> infos = new ArrayList<>();
        for (int i = 0; i < installed.size(); i++) {
            infos.add(new BN_AppInfo());
        }
        AppStateManager state = AppStateManager.getInstance();
        long ownCache = CleanStateChecker.cacheSize(getCacheDir()) + CleanStateChecker.cacheSize(getExternalCacheDir());
        // Written before the picking; the total below starts from whatever mCleanSize holds once
        // that is done.
        state.getCacheAppData().mCleanSize = ownCache;
        // refreshData picks the cache apps from the list initRunningApps keeps (two apps at least)
        if (installed.size() >= 2) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memory);
            state.initRunningApps(infos, memory.totalMem, memory.availMem);
            state.refreshData();
        } else {
            // With fewer than two apps, the shared list from an earlier visit is emptied so no old
            // rows show.
            state.getCacheAppData().mCacheList.clear();
        }
        CacheAppData cache = state.getCacheAppData();
        List<AppListAdapter.Row> rows = new ArrayList<>();
        long total = cache.mCleanSize;
        for (BN_AppInfo info : cache.mCacheList) {
            // indexOf turns each picked entry into its position in infos, which lines up index for
            // index with installed.
            PackageInfo app = installed.get(infos.indexOf(info));
            // The system's figure overwrites any cacheSize the entry had. A 0 from cacheBytes
            // still lists the row, shown as zero bytes.
            info.cacheSize = cacheBytes(app.packageName);
            // total is the own cache plus every row. For example, 2 MB of own cache plus rows of 1
            // MB and 0 gives 3 MB.
            total += info.cacheSize;
            rows.add(new AppListAdapter.Row(app, info.cacheSize));
        }
        titleView.setText("垃圾清理");
        summaryView.setText(rows.size() + "个应用有缓存，可清理" + Formatter.formatFileSize(this, total));
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new AppListAdapter(this, rows));
        actionView.setText("一键清理");
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clean();
            }
        });
    }

    /** The cache bytes the system reports for a package; 0 where it does not (no usage access). */
    private long cacheBytes(String packageName) {
        // StorageStatsManager exists only from Android O (API 26).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return 0;
        }
        try {
            // queryStatsForPackage throws without usage access or for an unknown package; both
            // cases fall through to 0.
            StorageStatsManager stats = (StorageStatsManager) getSystemService(Context.STORAGE_STATS_SERVICE);
            return stats.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName,
                    Process.myUserHandle()).getCacheBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    private void clean() {
        // Only the app's own internal and external cache directories are emptied; the directories
        // themselves stay.
        CleanStateChecker.clearDir(getCacheDir());
        CleanStateChecker.clearDir(getExternalCacheDir());
        CacheAppData cache = AppStateManager.getInstance().getCacheAppData();
        // Emptying the shared CacheAppData leaves a later screen starting from nothing until
        // refreshData runs again.
        cache.mCacheList.clear();
        cache.mCleanSize = 0;
        ResultActivity.start(this, 122);
        finish();
    }
}
