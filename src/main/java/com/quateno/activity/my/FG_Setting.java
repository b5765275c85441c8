/*
 * Fills the about layout with the app name resource and the installed versionName read from the
 * PackageManager. It then passes the layout to addChildView with the setting title.
 */
package com.quateno.activity.my;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.android.library_common.fragment.FG_BtCommonBase;
import com.zigan.ttdtbz.R;

/**
 * About us: the app's name and version.
 */
public class FG_Setting extends FG_BtCommonBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = bindView(R.layout.fg_setting, container);
        ((TextView) view.findViewById(R.id.setting_app_name_tv)).setText(R.string.app_name);
        // Starts as "" so that a failed lookup still formats setting_version with an empty version
        // rather than null.
        String version = "";
        try {
            // Looks up this app's own package; NameNotFoundException is caught and logged, and the
            // version text stays empty.
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.setting_version_tv)).setText(getString(R.string.setting_version, version));
        return addChildView(view, getString(R.string.setting_title));
    }
}
