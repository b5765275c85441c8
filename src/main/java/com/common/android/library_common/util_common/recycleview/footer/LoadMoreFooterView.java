package com.common.android.library_common.util_common.recycleview.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zigan.ttdtbz.R;

/**
 * The load-more footer of the lists: hidden, loading, or the end of the list.
 */
public class LoadMoreFooterView extends FrameLayout {

    public enum Status {
        GONE, LOADING, THE_END
    }

    private final View mLoadingView;
    private final TextView mTheEndView;
    private Status mStatus;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_load_more_footer_base, this, true);
        mLoadingView = findViewById(R.id.ll_footer_loading);
        mTheEndView = findViewById(R.id.tv_footer_the_end);
        setStatus(Status.GONE);
    }

    public void setStatus(Status status) {
        mStatus = status;
        mLoadingView.setVisibility(status == Status.LOADING ? VISIBLE : GONE);
        mTheEndView.setVisibility(status == Status.THE_END ? VISIBLE : GONE);
    }

    /**
     * Only an idle footer asks for the next page: not while one loads, nor after the last one.
     */
    public boolean canLoadMore() {
        return mStatus == Status.GONE;
    }
}
