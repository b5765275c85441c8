/*
 * Binds rows that pair an installed package with a byte count into item_clean_app views, showing
 * the package's icon, its label and the count formatted as a file size. The static userApps
 * supplies the candidate packages that the boost and clean screens match against.
 */
package com.google.zxing.client.android.activity.clean.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.Formatter;
import android.view.ViewGroup;

import com.library_zxing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of apps with a size (memory or cache) for the boost and clean screens.
 */
public class AppListAdapter extends BaseRecyAdapter<AppListAdapter.Row> {

    /**
     * Immutable pair of a package and its byte count: memory for boost rows, cache for clean rows.
     */
    public static class Row {
        public final PackageInfo app;
        public final long size;

        public Row(PackageInfo app, long size) {
            this.app = app;
            this.size = size;
        }
    }

    public AppListAdapter(Context context, List<Row> rows) {
        super(context, rows);
    }

    /** The installed apps that are not part of the system, in the package manager's order. */
    public static List<PackageInfo> userApps(PackageManager pm) {
        List<PackageInfo> apps = new ArrayList<>();
        for (PackageInfo p : pm.getInstalledPackages(0)) {
            // A package without applicationInfo is skipped, because convert needs it for the icon
            // and label. A set FLAG_SYSTEM bit marks a system app.
            if (p.applicationInfo != null && (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(p);
            }
        }
        return apps;
    }

    @Override
    protected void convert(BaseViewHolder holder, Row row, int position) {
        PackageManager pm = context.getPackageManager();
        holder.<android.widget.ImageView>getView(R.id.app_icon)
                .setImageDrawable(pm.getApplicationIcon(row.app.applicationInfo));
        // The units in row.size's text come from Formatter.formatFileSize, so they follow the
        // device's locale and platform.
        holder.setText2(R.id.app_name, pm.getApplicationLabel(row.app.applicationInfo).toString())
                .setText2(R.id.app_size, Formatter.formatFileSize(context, row.size));
    }

    @Override
    protected int createItemView(ViewGroup parent, int viewType) {
        // Every row uses the same layout, whatever the viewType.
        return R.layout.item_clean_app;
    }
}
