// Stand-in for the IRecyclerView library (no registry serves it): a RecyclerView whose setAdapter wraps
// the adapter with two rows before the data (refresh header, header container) and two after (footer
// container, load-more footer), so getAdapter() returns the wrapper. When a scroll comes to rest on the
// load-more footer it calls onLoadMore; setRefreshing(true), or a pull down past 80 dp at the top,
// calls onRefresh. No refresh header is drawn. Layout attributes: refreshEnabled, loadMoreEnabled,
// loadMoreFooterLayout.
package com.aspsine.irecyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class IRecyclerView extends RecyclerView {
    private boolean refreshEnabled;
    private boolean loadMoreEnabled;
    private boolean refreshing;
    private View loadMoreFooterView;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private final float pullDistance;
    private float downY;

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IRecyclerView, defStyle, 0);
        refreshEnabled = a.getBoolean(R.styleable.IRecyclerView_refreshEnabled, false);
        loadMoreEnabled = a.getBoolean(R.styleable.IRecyclerView_loadMoreEnabled, false);
        int footerLayout = a.getResourceId(R.styleable.IRecyclerView_loadMoreFooterLayout, 0);
        a.recycle();
        if (footerLayout != 0) {
            setLoadMoreFooterView(LayoutInflater.from(context).inflate(footerLayout, new FrameLayout(context), false));
        }
        // A pull here moves nothing on screen and counts only on release, unlike the library,
        // which drags a refresh header with the finger.
        pullDistance = 80 * context.getResources().getDisplayMetrics().density;
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE && canLoadMore()) {
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    private boolean canLoadMore() {
        LayoutManager layoutManager = getLayoutManager();
        Adapter<?> adapter = getAdapter();
        if (!loadMoreEnabled || refreshing || onLoadMoreListener == null || layoutManager == null || adapter == null
                || layoutManager.getChildCount() == 0) {
            return false;
        }
        View last = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
        return getChildLayoutPosition(last) == adapter.getItemCount() - 1;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new WrapperAdapter(adapter, this));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP
                && e.getY() - downY > pullDistance && !canScrollVertically(-1)) {
            setRefreshing(true);
        }
        return super.dispatchTouchEvent(e);
    }

    public void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            // Ending a refresh only clears the flag in this stub; the library also moves its
            // refresh header back out of view.
            this.refreshing = false;
        } else if (refreshEnabled && !this.refreshing) {
            this.refreshing = true;
            if (onRefreshListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        onRefreshListener.onRefresh();
                    }
                });
            }
        }
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setLoadMoreFooterView(View footerView) {
        loadMoreFooterView = footerView;
    }

    public View getLoadMoreFooterView() {
        return loadMoreFooterView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }
}
