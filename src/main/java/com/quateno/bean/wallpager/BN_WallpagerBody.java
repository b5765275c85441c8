/*
 * Holds one page of wallpapers as the server's list answer delivers it.
 */
package com.quateno.bean.wallpager;

import java.util.List;

/**
 * One page of wallpapers.
 */
public class BN_WallpagerBody {
    private List<BN_Wallpager> list;

    public List<BN_Wallpager> getList() {
        return list;
    }
}
