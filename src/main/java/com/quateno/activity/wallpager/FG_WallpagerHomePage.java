package com.quateno.activity.wallpager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.common.android.library_common.callback.ResponseCallback;
import com.common.android.library_common.fragment.utils.Constants;
import com.common.android.library_common.http.bean.BN_Exception;
import com.common.android.library_common.util_common.DensityUtil;
import com.common.android.library_common.util_common.ToastUtil;
import com.common.android.library_common.util_common.recycleview.footer.LoadMoreFooterView;
import com.common.android.library_common.util_ui.AC_ContainFGBase;
import com.common.android.library_imageloader.ImageLoaderManager;
import com.quateno.activity.BaseFragment;
import com.quateno.bean.eventtypes.ET_WallpagerSpecialLogic;
import com.quateno.bean.wallpager.BN_Wallpager;
import com.quateno.bean.wallpager.BN_WallpagerBody;
import com.quateno.utils.JsonUtils;
import com.zigan.ttdtbz.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import app.HttpApiBase;

/**
 * A home tab: a grid of one category's wallpapers from the server, page by page (load-more at the
 * end of the grid). A tap opens the detail screen on that item over the loaded list.
 */
public class FG_WallpagerHomePage extends BaseFragment {

    private static final String ARG_DYNAMIC = "arg_dynamic";
    /** The server's category values. */
    public static final String CATE_DYNAMIC = "dynamic";
    public static final String CATE_STATIC = "static";
    protected static final int PAGE_SIZE = 15;

    protected final List<BN_Wallpager> wallpapers = new ArrayList<>();
    /** The last page loaded, 0 before the first. */
    protected int loadedPage;
    private IRecyclerView recyclerView;
    private ThumbAdapter adapter;

    /** true for the dynamic wallpapers, false for the static ones. */
    public static Bundle createArguments(boolean dynamic) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_DYNAMIC, dynamic);
        return bundle;
    }

    protected String getCateId() {
        return getArguments() == null || getArguments().getBoolean(ARG_DYNAMIC, true) ? CATE_DYNAMIC : CATE_STATIC;
    }

    protected int getSpanCount() {
        return 3;
    }

    protected int getItemHeightDp() {
        return 200;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNeedEventBus(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fg_wallpager_home_page;
    }

    @Override
    public void initView(View view) {
        recyclerView = view.findViewById(R.id.irv_home_list);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), getSpanCount());
        // The list's own rows (two before the items, two after) take a whole line.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int count = recyclerView.getAdapter().getItemCount();
                return position < 2 || position >= count - 2 ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ThumbAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadMoreListener(() -> loadPage(loadedPage + 1));
    }

    @Override
    public void loadLazily() {
        if (wallpapers.isEmpty()) {
            loadPage(1);
        }
    }

    /** Appends page to the grid; nothing while a page loads or after the last one. */
    protected void loadPage(final int page) {
        final LoadMoreFooterView footer = (LoadMoreFooterView) recyclerView.getLoadMoreFooterView();
        if (!footer.canLoadMore()) {
            return;
        }
        footer.setStatus(LoadMoreFooterView.Status.LOADING);
        HttpApiBase.getWallpaperList(getActivity(), getCateId(), page, PAGE_SIZE, new ResponseCallback<BN_WallpagerBody>(getActivity()) {
            @Override
            protected void onSuccess(BN_WallpagerBody body) {
                List<BN_Wallpager> list = body == null || body.getList() == null ? new ArrayList<>() : body.getList();
                loadedPage = page;
                int start = wallpapers.size();
                wallpapers.addAll(list);
                adapter.notifyItemRangeInserted(start, list.size());
                footer.setStatus(list.size() < PAGE_SIZE ? LoadMoreFooterView.Status.THE_END : LoadMoreFooterView.Status.GONE);
            }

            @Override
            protected void onFailure(BN_Exception exception) {
                footer.setStatus(LoadMoreFooterView.Status.GONE);
                ToastUtil.show(context, exception.getErrorDesc());
            }
        }, false, mLifeCycleEvents);
    }

    /**
     * Stores the loaded list where the detail screen reads it and opens the detail screen on
     * position. The detail screen keeps the page passed minus one and adds one before each
     * load-more, so the page passed is the next one to fetch.
     */
    protected void openDetail(int position) {
        appSharedPreferences.put(Constants.KEY_CACHED_WALLPAPER_LIST, JsonUtils.toJson(wallpapers));
        Bundle args = FG_Wallpager_Detail_Recycle.createArguments(position, loadedPage + 1, getCateId());
        startActivity(AC_ContainFGBase.createIntent(getActivity(), FG_Wallpager_Detail_Recycle.class.getName(), "", args));
    }

    /** A detail screen collected or uncollected a wallpaper: its thumbnail follows. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ET_WallpagerSpecialLogic event) {
        if (event.taskId != ET_WallpagerSpecialLogic.TASKID_WALL_ITEM_COLLECT_REFRESH || event.mWallpager == null) {
            return;
        }
        for (int i = 0; i < wallpapers.size(); i++) {
            BN_Wallpager wallpager = wallpapers.get(i);
            if (wallpager.getId() != null && wallpager.getId().equals(event.mWallpager.getId())) {
                wallpager.setCollected(event.mWallpager.isCollected());
                adapter.notifyItemChanged(i);
            }
        }
    }

    private class ThumbAdapter extends RecyclerView.Adapter<ThumbHolder> {
        @NonNull
        @Override
        public ThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_wallpager, parent, false);
            row.getLayoutParams().height = DensityUtil.dip2px(parent.getContext(), getItemHeightDp());
            return new ThumbHolder(row);
        }

        @Override
        public void onBindViewHolder(@NonNull ThumbHolder holder, final int position) {
            BN_Wallpager wallpager = wallpapers.get(position);
            ImageLoaderManager.getInstance().getLoader().loadImage(holder.itemView.getContext(), wallpager.getSmallUrl(),
                    holder.thumb, R.drawable.bg_thumb_placeholder);
            holder.play.setVisibility(wallpager.isDynamic() ? View.VISIBLE : View.GONE);
            holder.collected.setVisibility(wallpager.isCollected() ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> {
                // Items are only appended, so a row keeps the position it was bound at.
                if (canClick()) {
                    openDetail(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return wallpapers.size();
        }
    }

    static class ThumbHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final ImageView play;
        final ImageView collected;

        ThumbHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.iv_home_thumb);
            play = itemView.findViewById(R.id.iv_home_play);
            collected = itemView.findViewById(R.id.iv_home_collected);
        }
    }
}
