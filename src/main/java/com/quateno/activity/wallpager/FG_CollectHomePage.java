/*
 * Replaces the home grid's category request with fetchPage, which subclasses override with another
 * endpoint, and passes the view to addChildView with a title. loadPage asks fetchPage for a page,
 * appends the result and redraws the whole adapter. BodyCallback turns a paged BN_WallpagerBody
 * answer into the plain list that loadPage handles.
 */
package com.quateno.activity.wallpager;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.common.android.library_common.callback.ResponseCallback;
import com.common.android.library_common.http.bean.BN_Exception;
import com.common.android.library_common.util_common.ToastUtil;
import com.common.android.library_common.util_common.recycleview.footer.LoadMoreFooterView;
import com.quateno.bean.wallpager.BN_Wallpager;
import com.quateno.bean.wallpager.BN_WallpagerBody;
import com.zigan.ttdtbz.R;

import java.util.ArrayList;
import java.util.List;

import app.HttpApiBase;

/**
 * The user's collected wallpapers from the server: the home tab's grid (load-more, a tap opens the
 * detail screen on the loaded list) over another source. The download and purchase lists are this
 * page with their own source (fetchPage) and title.
 */
public class FG_CollectHomePage extends FG_WallpagerHomePage {

    /**
     * Subclasses override this together with fetchPage to give the same page another list.
     */
    protected int getTitleRes() {
        return R.string.mine_collect_title;
    }

    /** Answers page (from 1) of the list to callback. */
    protected void fetchPage(int page, ResponseCallback<List<BN_Wallpager>> callback) {
        HttpApiBase.listCollectWallpapers(getActivity(), page, PAGE_SIZE, new BodyCallback(callback), false, mLifeCycleEvents);
    }

    /** These lists span every category. */
    @Override
    protected String getCateId() {
        return "";
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // super.initView sets up the grid and its load-more listener before the view goes to
        // addChildView with the title.
        addChildView(view, getString(getTitleRes()));
    }

    @Override
    protected void loadPage(final int page) {
        // Looked up through getView on every call because the superclass keeps its recycler and
        // adapter in private fields.
        IRecyclerView recyclerView = getView().findViewById(R.id.irv_home_list);
        final RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        final LoadMoreFooterView footer = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        // canLoadMore false skips the call, so a page already in flight or a list that reached its
        // end is not requested again.
        if (!footer.canLoadMore()) {
            return;
        }
        footer.setStatus(LoadMoreFooterView.Status.LOADING);
        fetchPage(page, new ResponseCallback<List<BN_Wallpager>>(getActivity()) {
            @Override
            protected void onSuccess(List<BN_Wallpager> list) {
                // fetchPage implementations and BodyCallback can deliver null; it is handled as an
                // empty page, which ends the list.
                if (list == null) {
                    list = new ArrayList<>();
                }
                loadedPage = page;
                wallpapers.addAll(list);
                // Redraws every row, unlike the superclass, which notifies only the inserted
                // range.
                adapter.notifyDataSetChanged();
                // A short page ends the list: with PAGE_SIZE 15, a page of 15 hides the footer so
                // load-more can ask again, while a page of 7 sets THE_END.
                footer.setStatus(list.size() < PAGE_SIZE ? LoadMoreFooterView.Status.THE_END : LoadMoreFooterView.Status.GONE);
            }

            @Override
            protected void onFailure(BN_Exception exception) {
                // loadedPage is left unchanged, so the next load-more asks for the same page
                // again.
                footer.setStatus(LoadMoreFooterView.Status.GONE);
                ToastUtil.show(context, exception.getErrorDesc());
            }
        });
    }

    /** Hands the list of a BN_WallpagerBody page on. */
    protected class BodyCallback extends ResponseCallback<BN_WallpagerBody> {
        private final ResponseCallback<List<BN_Wallpager>> callback;

        public BodyCallback(ResponseCallback<List<BN_Wallpager>> callback) {
            super(getActivity());
            this.callback = callback;
        }

        @Override
        protected void onSuccess(BN_WallpagerBody body) {
            // A null body passes null on, which loadPage handles as an empty page.
            callback.deliverSuccess(body == null ? null : body.getList());
        }

        @Override
        protected void onFailure(BN_Exception exception) {
            // Forwards the failure unchanged, so loadPage's onFailure resets the footer and shows
            // the error.
            callback.deliverFailure(exception);
        }
    }
}
