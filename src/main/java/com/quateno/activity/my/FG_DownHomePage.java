/*
 * Reuses the collected-list page with only its title and data source changed; loading, paging and
 * opening the detail screen all come from FG_CollectHomePage.
 */
package com.quateno.activity.my;

import com.common.android.library_common.callback.ResponseCallback;
import com.quateno.activity.wallpager.FG_CollectHomePage;
import com.quateno.bean.wallpager.BN_Wallpager;
import com.zigan.ttdtbz.R;

import java.util.List;

import app.HttpApiBase;

/**
 * The user's download log from the server: the wallpapers downloaded, newest first.
 */
public class FG_DownHomePage extends FG_CollectHomePage {

    @Override
    protected int getTitleRes() {
        return R.string.mine_download_title;
    }

    @Override
    protected void fetchPage(int page, ResponseCallback<List<BN_Wallpager>> callback) {
        // page is the 1-based number the inherited loadPage passes; BodyCallback unwraps the paged
        // body into the plain list that loadPage appends.
        HttpApiBase.listDownloadLog(getActivity(), page, PAGE_SIZE, new BodyCallback(callback), false, mLifeCycleEvents);
    }
}
