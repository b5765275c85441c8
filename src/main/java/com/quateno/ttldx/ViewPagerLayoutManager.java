package com.quateno.ttldx;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.irecyclerview.IRecyclerView;

/**
 * Vertical pager over a RecyclerView: one full-height page at a time, a swipe snaps to the
 * neighbouring page, and the page after the current one is laid out ahead.
 * <p>
 * Every position this manager takes or reports (findViewByPosition, scrollToPosition,
 * smoothScrollToPosition, the listener) is an index into the page list: the rows that
 * IRecyclerView puts before the data (refresh header and header container) are not counted.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {

    /** Rows IRecyclerView's adapter places before the data. */
    private static final int IRECYCLERVIEW_LEADING_ROWS = 2;

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OnViewPagerListener listener;
    private int leadingRows;
    /** Greater than 0 while RecyclerView's own code runs, which works in adapter positions. */
    private int internalCalls;
    private int selected = RecyclerView.NO_POSITION;
    private int initLayouts;
    private boolean jumpPending;

    public ViewPagerLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        leadingRows = view instanceof IRecyclerView ? IRECYCLERVIEW_LEADING_ROWS : 0;
        if (view.getOnFlingListener() == null) {
            snapHelper.attachToRecyclerView(view);
        }
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        snapHelper.attachToRecyclerView(null);
        super.onDetachedFromWindow(view, recycler);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        internalCalls++;
        try {
            super.onLayoutChildren(recycler, state);
        } finally {
            internalCalls--;
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        int page = currentPage();
        if (page == RecyclerView.NO_POSITION) {
            return;
        }
        // Init is reported after the first layout with pages and once more after the opening jump.
        if ((initLayouts == 0 || (initLayouts == 1 && jumpPending)) && listener != null) {
            initLayouts++;
            jumpPending = false;
            selected = page;
            listener.onInitComplete();
        }
    }

    @Override
    protected void calculateExtraLayoutSpace(@NonNull RecyclerView.State state, @NonNull int[] extraLayoutSpace) {
        // One page beyond the screen in the scroll direction is laid out ahead.
        extraLayoutSpace[0] = 0;
        extraLayoutSpace[1] = getHeight();
    }

    @Override
    public void startSmoothScroll(RecyclerView.SmoothScroller smoothScroller) {
        internalCalls++;
        try {
            super.startSmoothScroll(smoothScroller);
        } finally {
            internalCalls--;
        }
    }

    @Override
    public View findViewByPosition(int position) {
        return super.findViewByPosition(internalCalls > 0 ? position : position + leadingRows);
    }

    @Override
    public void scrollToPosition(int position) {
        // A jump made by the caller: the caller already knows the new page, so it is not reported.
        jumpPending = true;
        selected = position;
        super.scrollToPosition(position + leadingRows);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        super.smoothScrollToPosition(recyclerView, state, position + leadingRows);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != RecyclerView.SCROLL_STATE_IDLE || listener == null) {
            return;
        }
        int page = currentPage();
        if (page == RecyclerView.NO_POSITION || page == selected) {
            return;
        }
        int previous = selected;
        selected = page;
        if (previous != RecyclerView.NO_POSITION) {
            listener.onPageRelease(page > previous, previous);
        }
        listener.onPageSelected(page, page == pageCount() - 1);
    }

    /** The page nearest the middle of the screen, or NO_POSITION when no page is laid out. */
    private int currentPage() {
        View snap = snapHelper.findSnapView(this);
        if (snap == null) {
            return RecyclerView.NO_POSITION;
        }
        int page = getPosition(snap) - leadingRows;
        return page >= 0 && page < pageCount() ? page : RecyclerView.NO_POSITION;
    }

    private int pageCount() {
        // IRecyclerView adds as many rows after the data as before it.
        return getItemCount() - 2 * leadingRows;
    }
}
