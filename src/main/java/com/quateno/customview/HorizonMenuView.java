/*
 * Builds a settings row entirely in code. The constructor adds the title, content and arrow views
 * in that order, then fills them from the menuTitle, menuContent and menuArrow attributes.
 * Afterwards callers change or restyle the content through setContent or getContent, and swap or
 * hide the arrow with setArrow.
 */
package com.quateno.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.common.android.library_common.util_common.DensityUtil;
import com.zigan.ttdtbz.R;

/**
 * One row of a settings menu: a title on the left, a content text and an arrow icon on the right.
 * Layout attributes menuTitle, menuContent and menuArrow; no arrow when none is given.
 */
public class HorizonMenuView extends LinearLayout {

    private final TextView titleView;
    private final TextView contentView;
    private final ImageView arrowView;

    public HorizonMenuView(Context context) {
        // Delegates with null attributes, which leaves the title and content empty and the arrow
        // hidden.
        this(context, null);
    }

    public HorizonMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtil.dip2px(context, 16);
        setPadding(padding, 0, padding, 0);

        titleView = new TextView(context);
        // Text sizes are in sp, the default unit of setTextSize.
        titleView.setTextSize(15);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.color_01));
        // Zero width with weight 1 lets the title take all spare width, which pushes the content
        // and arrow to the right edge.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        contentView = new TextView(context);
        contentView.setTextSize(13);
        contentView.setTextColor(ContextCompat.getColor(context, R.color.color_03));
        addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        arrowView = new ImageView(context);
        LayoutParams arrowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        arrowParams.leftMargin = DensityUtil.dip2px(context, 8);
        addView(arrowView, arrowParams);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizonMenuView);
        titleView.setText(a.getString(R.styleable.HorizonMenuView_menuTitle));
        contentView.setText(a.getString(R.styleable.HorizonMenuView_menuContent));
        // Goes through setArrow so the attribute and later calls follow one show-or-hide rule.
        setArrow(a.getResourceId(R.styleable.HorizonMenuView_menuArrow, 0));
        // Returns the TypedArray to the framework's pool; it must not be read after this.
        a.recycle();
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * Exposes the TextView itself so callers can restyle the content, not only set its text.
     */
    public TextView getContent() {
        return contentView;
    }

    /** Shows the drawable resId as the arrow; 0 hides it. */
    public void setArrow(int resId) {
        if (resId == 0) {
            arrowView.setVisibility(View.GONE);
        } else {
            arrowView.setImageResource(resId);
            arrowView.setVisibility(View.VISIBLE);
        }
    }
}
