/*
 * Narrows the home grid to the avatar category with shorter 110 dp cells and opens the avatar
 * detail screen instead of the wallpaper one.
 */
package com.quateno.activity.wallpager;

import android.os.Bundle;

import com.common.android.library_common.fragment.utils.Constants;
import com.common.android.library_common.util_ui.AC_ContainFGBase;
import com.quateno.utils.JsonUtils;

/**
 * The avatar tab: the avatars' grid, opening the avatar detail screen.
 */
public class FG_AvatorHomePager extends FG_WallpagerHomePage {

    /** The server's category value. */
    public static final String CATE_AVATAR = "avatar";

    @Override
    protected String getCateId() {
        return CATE_AVATAR;
    }

    @Override
    protected int getItemHeightDp() {
        return 110;
    }

    @Override
    protected void openDetail(int position) {
        // The list is cached as JSON before the screen starts, so the detail screen sees every
        // item loaded so far. loadedPage + 1 is the next page to fetch, e.g. after pages 1 and 2
        // it passes 3, along with the tapped item's category name.
        appSharedPreferences.put(Constants.KEY_CACHED_WALLPAPER_LIST, JsonUtils.toJson(wallpapers));
        Bundle args = FG_Avator_Detail_Recycle.newArguments(position, loadedPage + 1, getCateId(),
                wallpapers.get(position).getCategoryName());
        startActivity(AC_ContainFGBase.createIntent(getActivity(), FG_Avator_Detail_Recycle.class.getName(), "", args));
    }
}
