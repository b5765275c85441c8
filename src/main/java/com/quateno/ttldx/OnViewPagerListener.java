package com.quateno.ttldx;

/**
 * Callbacks of {@link ViewPagerLayoutManager}. Positions are indexes into the page list.
 */
public interface OnViewPagerListener {

    /** The pager has laid out its pages (after the first layout and after its opening jump). */
    void onInitComplete();

    /** The page at {@code position} left the screen; {@code isNext} when it was left forwards. */
    void onPageRelease(boolean isNext, int position);

    /** The pager came to rest on a new page; {@code isBottom} when it is the last page. */
    void onPageSelected(int position, boolean isBottom);
}
