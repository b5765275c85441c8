package com.quateno.activity.wallpager;

import com.common.android.library_common.callback.ResponseCallback;
import com.quateno.bean.wallpager.BN_Wallpager;
import com.zigan.ttdtbz.R;

import java.util.ArrayList;
import java.util.List;

import app.HttpApiBase;

/**
 * The wallpapers the user has bought. The server answers the whole list at once, so it is page 1
 * and there is no page after it.
 */
public class FG_MinePayHomePage extends FG_CollectHomePage {

    @Override
    protected int getTitleRes() {
        return R.string.mine_pay_title;
    }

    @Override
    protected void fetchPage(int page, ResponseCallback<List<BN_Wallpager>> callback) {
        if (page > 1) {
            callback.deliverSuccess(new ArrayList<BN_Wallpager>());
            return;
        }
        HttpApiBase.listOrderWallpapers(getActivity(), callback, false, mLifeCycleEvents);
    }
}
