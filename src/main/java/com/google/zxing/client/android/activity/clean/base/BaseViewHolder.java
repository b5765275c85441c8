/*
 * Wraps one item view for RecyclerView adapters and offers chained setters that find a child by
 * id, change it and return the holder. Lookups go through getView, which keeps found views in a
 * SparseArray so repeat lookups of an id skip findViewById.
 */
package com.google.zxing.client.android.activity.clean.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * des  base 的ViewHolder
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * 存放所有的view的容器
     */
    private SparseArray<View> views;
    private Context context;
    private View rootView;

    public BaseViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        rootView = itemView;
        // views is always null at this point, so each holder gets its own cache.
        if (views == null) {
            views = new SparseArray<>();
        }
    }

    /**
     * create a new one instance of {@link BaseViewHolder}
     */
    public static BaseViewHolder create(Context context, ViewGroup parent, int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated against parent for its layout params but not attached, since RecyclerView
        // attaches it.
        View view = inflater.inflate(layoutId, parent, false);
        return new BaseViewHolder(view, context);
    }

    //=================== 设置文本==============

    /***
     * set textView
     * @return baseviewholder
     */
    public BaseViewHolder setText2(int resId, String text) {
        // A null text leaves the previous text in place, which on a recycled holder is an earlier
        // item's text.
        if (text != null) {
            TextView view = getView(resId);
            view.setText(text);
        }
        return this;
    }


    public BaseViewHolder setBackgroundRes(int viewId, int resId) {
        // The view must be a TextView, or the cast fails.
        TextView view = getView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }


    /**
     * set the textView's textColor
     *
     * @return baseviewholder
     */
    public BaseViewHolder setTextColor2(int resId, int textColor) {
        TextView view = getView(resId);
        // textColor is a color resource id, resolved here, not a color value.
        view.setTextColor(context.getResources().getColor(textColor));
        return this;
    }

    /**
     * set the textView's textsize
     *
     * @return baseviewholder
     */
    public BaseViewHolder setTextSize2(int resId, int textSize) {
        TextView view = getView(resId);
        // The int is taken as scaled pixels, the default unit of TextView.setTextSize.
        view.setTextSize(textSize);
        return this;
    }

    /**
     * setVisibility from BaseViewholder
     *
     * @return the baseviewholder to do the next function
     */
    public BaseViewHolder setVisibility2(int resId, int visible) {
        View view = getView(resId);
        view.setVisibility(visible);
        return this;
    }

    /**
     * 根据资源Id获取View
     *
     * @return view
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int resId) {
        // The cast to T is unchecked, so a wrong type fails with ClassCastException where the
        // result is assigned.
        View view = views.get(resId);
        if (view == null) {
            view = rootView.findViewById(resId);
            views.put(resId, view);
        }
        return (T) view;
    }

    /**
     * setImage
     *
     * @return baseviewholder
     */
    public BaseViewHolder setImageResource2(int resId, int imageId) {
        ImageView imageView = getView(resId);
        imageView.setImageResource(imageId);
        return this;
    }

    public BaseViewHolder setTag2(int resId, boolean value) {
        View view = getView(resId);
        // Stores the boolean, boxed, as the view's tag, replacing any earlier tag.
        view.setTag(value);
        return this;
    }

    public BaseViewHolder setImageString(int resId, String url) {
        ImageView view = getView(resId);
        return this;
    }

    public BaseViewHolder setOnClickListener2(int resId, View.OnClickListener listener) {
        View view = getView(resId);
        view.setOnClickListener(listener);
        return this;
    }


    /**
     * 设置背景的透明度
     * 0-255
     */
    public BaseViewHolder setBackgroundAlpha(int resId, int alpha) {
        View view = getView(resId);
        // mutate gives this view its own drawable state, so the alpha does not spread to other
        // views sharing the same background. The view must have a background.
        view.getBackground().mutate().setAlpha(alpha);
        return this;
    }

    //设置是否选中  CheckBox
    public BaseViewHolder setChecked2(int resid, boolean checked) {
        CheckBox checkBox = getView(resid);
        checkBox.setChecked(checked);
        return this;
    }

}
