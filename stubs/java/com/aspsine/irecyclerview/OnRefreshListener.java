// Stand-in for the IRecyclerView library (no registry serves it): pull-to-refresh callback.
package com.aspsine.irecyclerview;

public interface OnRefreshListener {
    void onRefresh();
}
