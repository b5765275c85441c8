package com.quateno.activity.wallpager;

import com.common.android.library_common.callback.ResponseCallback;
import com.common.android.library_common.http.bean.BN_Exception;
import com.quateno.bean.wallpager.BN_Wallpager;
import com.zigan.ttdtbz.R;

import java.util.List;

import app.HttpApiBase;

/**
 * The wallpapers the user has bought (the server answers the whole list at once).
 */
public class FG_MinePayHomePage extends FG_CollectHomePage {

    @Override
    protected int getTitleRes() {
        return R.string.mine_pay_title;
    }

    @Override
    protected void loadPage(final int page) {
        HttpApiBase.listOrderWallpapers(getActivity(), new ResponseCallback<List<BN_Wallpager>>(getActivity()) {
            @Override
            protected void onSuccess(List<BN_Wallpager> list) {
                showPage(page, list, false);
            }

            @Override
            protected void onFailure(BN_Exception e) {
                showError(e);
            }
        }, false, mLifeCycleEvents);
    }
}
