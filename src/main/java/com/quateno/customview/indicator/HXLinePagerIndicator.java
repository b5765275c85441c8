package com.quateno.customview.indicator;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.zigan.ttdtbz.R;

/**
 * The home tab strip's line, in the app's accent colour.
 */
public class HXLinePagerIndicator extends LinePagerIndicatorEx {

    public HXLinePagerIndicator(Context context) {
        super(context);
        getPaint().setColor(ContextCompat.getColor(context, R.color.color_fe4660));
    }
}
