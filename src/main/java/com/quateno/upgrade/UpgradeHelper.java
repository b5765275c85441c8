package com.quateno.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.common.android.library_common.callback.ResponseCallback;
import com.common.android.library_common.http.bean.BN_Exception;
import com.common.android.library_common.util_common.DialogManager;
import com.common.android.library_common.util_common.LogUtil;
import com.common.android.library_common.util_common.ToastUtil;

import java.util.Map;

import app.request.ApiRequests;

/**
 * Version check: asks the server (ApiRequests.requestUpdate) whether a newer version than the
 * installed one exists and, when it does, tells the user in a dialog that opens the download.
 */
public class UpgradeHelper {
    private final Context context;

    private UpgradeHelper(Context context) {
        this.context = context;
    }

    /** A helper for the given screen (dialogs need an activity context). */
    public static UpgradeHelper getInstance(Context context) {
        return new UpgradeHelper(context);
    }

    /**
     * auto is true for the check on start, which stays quiet unless there is a newer version; a
     * check the user asked for also says when the app is up to date or the check failed.
     */
    public void checkUpgrade(final boolean auto) {
        ApiRequests.requestUpdate(context, versionName(), new ResponseCallback<Map<String, String>>(context) {
            @Override
            protected void onSuccess(Map<String, String> data) {
                if (data != null && "true".equals(data.get("needUpdate"))) {
                    showUpgrade(data.get("latestVersion"), data.get("desc"), data.get("url"));
                } else if (!auto) {
                    ToastUtil.show(context, "已是最新版本");
                }
            }

            @Override
            protected void onFailure(BN_Exception exception) {
                LogUtil.log("upgrade", exception.getErrorDesc());
                if (!auto) {
                    ToastUtil.show(context, exception.getErrorDesc());
                }
            }
        }, false, null);
    }

    private String versionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    private void showUpgrade(String version, String desc, final String url) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        DialogManager.getInstance(context).createDialog("发现新版本 " + version, desc, false, "立即更新", "以后再说", null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(url)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                }, null).show();
    }
}
