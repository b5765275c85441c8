package com.quateno.activity.wallpager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.callback.ResponseCallback;
import com.common.android.library_common.fragment.FG_BtCommonBase;
import com.common.android.library_common.fragment.utils.Constants;
import com.common.android.library_common.http.bean.BN_Exception;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.common.android.library_common.util_common.ToastUtil;
import com.common.android.library_common.util_ui.AC_ContainFGBase;
import com.common.android.library_imageloader.ImageLoaderManager;
import com.quateno.bean.wallpager.BN_Wallpager;
import com.quateno.bean.wallpager.BN_WallpagerBody;
import com.quateno.utils.JsonUtils;
import com.zigan.ttdtbz.R;

import java.util.ArrayList;
import java.util.List;

import app.HttpApiBase;

/**
 * The user's collected wallpapers from the server, page by page, in a grid; a tap opens the
 * wallpaper detail screen on the loaded list. The download and purchase lists are the same page
 * with another source (loadPage) and title.
 */
public class FG_CollectHomePage extends FG_BtCommonBase {
    protected static final int PAGE_SIZE = 15;
    private static final int SPAN_COUNT = 3;

    private final List<BN_Wallpager> wallpagers = new ArrayList<>();
    private RecyclerView listRv;
    private TextView emptyTv;
    private int currentPage;
    private boolean loading;
    private boolean hasMore = true;

    protected int getTitleRes() {
        return R.string.mine_collect_title;
    }

    /** Fetches page (from 1) and hands it to showPage. */
    protected void loadPage(final int page) {
        HttpApiBase.listCollectWallpapers(getActivity(), page, PAGE_SIZE, new PageCallback(page), false, mLifeCycleEvents);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = bindView(R.layout.fg_wallpager_list, container);
        listRv = view.findViewById(R.id.wallpager_list_rv);
        emptyTv = view.findViewById(R.id.wallpager_list_empty_tv);
        listRv.setLayoutManager(new GridLayoutManager(getActivity(), SPAN_COUNT));
        listRv.setAdapter(new GridAdapter());
        listRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (!recyclerView.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
        loadMore();
        return addChildView(view, getString(getTitleRes()));
    }

    private void loadMore() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        loadPage(currentPage + 1);
    }

    /** Appends a loaded page; hasMore tells whether a next page may follow. */
    protected void showPage(int page, List<BN_Wallpager> list, boolean hasMore) {
        loading = false;
        currentPage = page;
        this.hasMore = hasMore;
        if (list != null) {
            wallpagers.addAll(list);
        }
        listRv.getAdapter().notifyDataSetChanged();
        emptyTv.setVisibility(wallpagers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    protected void showError(BN_Exception e) {
        loading = false;
        emptyTv.setVisibility(wallpagers.isEmpty() ? View.VISIBLE : View.GONE);
        ToastUtil.show(BaseApplication.getContext(), e.getErrorDesc());
    }

    /** The detail screen reads the list it opens on from "sugarBean". */
    private void openDetail(int position) {
        new SPreferenceManager(BaseApplication.getContext(), "sugarBean")
                .put(Constants.KEY_CACHED_WALLPAPER_LIST, JsonUtils.toJson(wallpagers));
        startActivity(AC_ContainFGBase.createIntent(getActivity(), FG_Wallpager_Detail_Recycle.class.getName(), "",
                FG_Wallpager_Detail_Recycle.createArguments(position, currentPage, "")));
    }

    /** Hands a BN_WallpagerBody page to showPage. */
    protected class PageCallback extends ResponseCallback<BN_WallpagerBody> {
        private final int page;

        public PageCallback(int page) {
            super(getActivity());
            this.page = page;
        }

        @Override
        protected void onSuccess(BN_WallpagerBody body) {
            List<BN_Wallpager> list = body == null ? null : body.getList();
            showPage(page, list, list != null && list.size() >= PAGE_SIZE);
        }

        @Override
        protected void onFailure(BN_Exception e) {
            showError(e);
        }
    }

    private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            int size = parent.getResources().getDisplayMetrics().widthPixels / SPAN_COUNT;
            imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size * 16 / 9));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            ImageLoaderManager.getInstance().getLoader().loadImage(getActivity(), wallpagers.get(position).getSmallUrl(),
                    (ImageView) holder.itemView, R.color.color_05);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return wallpagers.size();
        }
    }
}
