package com.quateno.customview.indicator;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * The app's tab-strip line: MagicIndicator's line indicator (mode, line width and height, round
 * radius), the base of the app's coloured lines.
 */
public class LinePagerIndicatorEx extends LinePagerIndicator {

    public LinePagerIndicatorEx(Context context) {
        super(context);
    }
}
