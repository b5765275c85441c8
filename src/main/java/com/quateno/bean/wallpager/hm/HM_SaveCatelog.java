package com.quateno.bean.wallpager.hm;

/**
 * One entry of the save-categories request body; no caller builds it yet.
 */
public class HM_SaveCatelog {
}
