/*
 * The navigator's callbacks drive the title's size. onEnter and onLeave scale it between minScale
 * and 1 in step with the swipe, and onSelected and onDeselected snap it to the end values and
 * switch the typeface. minScale is read only inside these callbacks, so a new value takes effect
 * from the next callback.
 */
package com.quateno.customview;

import android.content.Context;
import android.graphics.Typeface;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * A tab title that blends its colour and grows from minScale to full size as it is entered, and
 * shrinks back as it is left; optionally bold while selected.
 */
public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {

    private float minScale = 0.75f;
    private boolean boldTextWhenSelected;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setScale(1f);
        if (boldTextWhenSelected) {
            setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setScale(minScale);
        // Deselecting always restores the normal typeface, even when bold was never set.
        setTypeface(Typeface.DEFAULT);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // This grows linearly from minScale at 0 to 1 at 1. With minScale 0.75 and enterPercent
        // 0.4 the scale is 0.75 + 0.25 × 0.4 = 0.85.
        setScale(minScale + (1f - minScale) * enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // This mirrors onEnter, shrinking from 1 to minScale. With minScale 0.75 and leavePercent
        // 0.4 the scale is 1 − 0.25 × 0.4 = 0.9.
        setScale(1f + (minScale - 1f) * leavePercent);
    }

    private void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setBoldTextWhenSelected(boolean boldTextWhenSelected) {
        this.boldTextWhenSelected = boldTextWhenSelected;
    }
}
