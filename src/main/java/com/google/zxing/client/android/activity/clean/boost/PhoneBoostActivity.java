/*
 * Builds the boost screen from a RunningAppData that AppStateManager fills from one placeholder
 * BN_AppInfo per user app, plus the device's total and available memory. It then maps the chosen
 * window back onto the installed list through mInstalledIndex. Each row carries the memorySize
 * AppStateManager gave, and the summary shows the row count and mMemorySize. The action button
 * asks the system to kill background processes for every listed package, opens the result screen
 * with act 121 and closes this activity.
 */
package com.google.zxing.client.android.activity.clean.boost;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.zxing.client.android.activity.clean.base.AppListAdapter;
import com.google.zxing.client.android.activity.clean.base.BaseActivity;
import com.google.zxing.client.android.activity.clean.result.ResultActivity;
import com.library_zxing.R;
import com.quateno.bean.clean.BN_AppInfo;
import com.quateno.bean.clean.RunningAppData;
import com.quateno.ttldx.AppStateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One-key boost: lists the running apps AppStateManager picks from the installed apps and the
 * device memory, stops their background processes and opens the result screen (act 121).
 */
public class PhoneBoostActivity extends BaseActivity {
    /**
     * Boolean extra that start writes into the intent.
     */
    static final String EXTRA_FROM_NOTIFICATION = "fromNotification";

    @BindView(R.id.clean_title)
    TextView titleView;
    @BindView(R.id.clean_summary)
    TextView summaryView;
    @BindView(R.id.clean_list)
    RecyclerView listView;
    @BindView(R.id.clean_action)
    TextView actionView;
    private final List<AppListAdapter.Row> rows = new ArrayList<>();

    public static void start(Context context, boolean fromNotification) {
        Intent intent = new Intent(context, PhoneBoostActivity.class);
        intent.putExtra(EXTRA_FROM_NOTIFICATION, fromNotification);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_clean_list;
    }

    @Override
    protected void initView() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memory);
        List<PackageInfo> installed = AppListAdapter.userApps(getPackageManager());
        List<BN_AppInfo> infos = new ArrayList<>();
        // One empty BN_AppInfo per installed app keeps infos aligned index for index with
        // installed, so a position AppStateManager picks maps back to a package.
        for (int i = 0; i < installed.size(); i++) {
            infos.add(new BN_AppInfo());
        }
        AppStateManager state = AppStateManager.getInstance();
        // AppStateManager picks a window of at least one app and needs two to pick from
        if (installed.size() >= 2) {
            state.initRunningApps(infos, memory.totalMem, memory.availMem);
        } else {
            // With fewer than two user apps, an empty RunningAppData replaces whatever an earlier
            // screen left, and the null check below covers an absent list.
            state.setRunningAppData(new RunningAppData());
        }
        RunningAppData data = state.getRunningAppData();
        if (data.mAppList != null) {
            for (int i = 0; i < data.mAppList.size(); i++) {
                // Row i uses installed[mInstalledIndex + i]. For example, mInstalledIndex 3 with
                // three entries lists installed apps 3, 4 and 5.
                rows.add(new AppListAdapter.Row(installed.get(data.mInstalledIndex + i),
                        data.mAppList.get(i).memorySize));
            }
        }
        titleView.setText("一键加速");
        summaryView.setText("发现" + rows.size() + "个运行中的应用，可释放"
                + Formatter.formatFileSize(this, data.mMemorySize));
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new AppListAdapter(this, rows));
        actionView.setText("一键加速");
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boost();
            }
        });
    }

    private void boost() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (AppListAdapter.Row row : rows) {
            // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission and only
            // affects processes the system treats as background.
            am.killBackgroundProcesses(row.app.packageName);
        }
        ResultActivity.start(this, 121);
        // Finishing after the start means Back from the result screen does not return here.
        finish();
    }
}
