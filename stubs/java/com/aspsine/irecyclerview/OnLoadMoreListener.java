// Stand-in for the IRecyclerView library (no registry serves it): end-of-list callback.
package com.aspsine.irecyclerview;

public interface OnLoadMoreListener {
    void onLoadMore();
}
