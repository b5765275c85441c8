package com.quateno.activity.my;

import com.quateno.activity.wallpager.FG_CollectHomePage;
import com.zigan.ttdtbz.R;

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
    protected void loadPage(int page) {
        HttpApiBase.listDownloadLog(getActivity(), page, PAGE_SIZE, new PageCallback(page), false, mLifeCycleEvents);
    }
}
