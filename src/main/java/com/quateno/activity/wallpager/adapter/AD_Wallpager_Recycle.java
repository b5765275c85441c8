/*
 * Feeds the wallpaper detail pager from a list the caller owns, in which ad rows and wallpaper
 * rows are mixed. getItemViewType picks the row kind from the ad fields. onCreateViewHolder builds
 * either a bare full-size container for an ad or an inflated wallpaper layout. onBindViewHolder
 * then either fills the container with the row's ad or lets WallpaperHolder rebind every view.
 * WallpaperHolder turns button taps into events that carry the row's current index in the list,
 * and unlockDismissed is read only during a bind.
 */
package com.quateno.activity.wallpager.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.common.android.library_common.util_ui.AC_Base;
import com.common.android.library_imageloader.ImageLoaderManager;
import com.quateno.bean.eventtypes.ET_WallpagerSpecialLogic;
import com.quateno.bean.wallpager.BN_Wallpager;
import com.zigan.ttdtbz.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Rows of the wallpaper detail screen: full-screen wallpapers with their buttons, and ad rows
 * (an express or a draw ad rendered into the row). A button posts an ET_WallpagerSpecialLogic
 * event with the row's index in the list and the page identity of the screen that owns it.
 */
public class AD_Wallpager_Recycle extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_WALLPAPER = 0;
    private static final int TYPE_AD = 1;

    private final AC_Base activity;
    private final List<BN_Wallpager> data;
    private final int pageIdentity;
    /**
     * Read only by bind, so a change reaches rows already on screen only after the caller has them
     * rebound, for example with notifyDataSetChanged.
     */
    private boolean unlockDismissed;

    public AD_Wallpager_Recycle(AC_Base activity, List<BN_Wallpager> data, int pageIdentity) {
        this.activity = activity;
        this.data = data;
        this.pageIdentity = pageIdentity;
    }

    /** The list the rows show (the caller's own list, changed in place). */
    public List<BN_Wallpager> getData() {
        return data;
    }

    /** After the user closed an unlock prompt, the set button offers the unlock instead. */
    public void setUnlockDismissed(boolean unlockDismissed) {
        this.unlockDismissed = unlockDismissed;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        BN_Wallpager item = data.get(position);
        // A row with either ad object set is an ad row, whatever its wallpaper fields hold; any
        // other row is a wallpaper row.
        return item.mExpressAd != null || item.mDrawVideoAd != null ? TYPE_AD : TYPE_WALLPAPER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            // Built in code rather than inflated, and sized to match its parent so the ad fills
            // the whole page.
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // ViewHolder is abstract, hence the empty anonymous subclass; the ad row needs no view
            // references.
            return new RecyclerView.ViewHolder(container) {
            };
        }
        return new WallpaperHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpager_recycle, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BN_Wallpager item = data.get(position);
        if (holder instanceof WallpaperHolder) {
            ((WallpaperHolder) holder).bind(item);
        } else {
            ViewGroup container = (ViewGroup) holder.itemView;
            // Emptied first because a recycled container can still hold the views of the ad it
            // showed before.
            container.removeAllViews();
            // mExpressAd wins when both ad fields are set.
            if (item.mExpressAd != null) {
                item.mExpressAd.a(container);
            } else {
                item.mDrawVideoAd.a(container);
            }
        }
    }

    /**
     * One click handler serves all five buttons and tells them apart by view id.
     */
    private class WallpaperHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView cover;
        final View play;
        final ImageView collect;
        final TextView setWallpaper;
        final View guide;
        BN_Wallpager item;

        WallpaperHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.iv_wallpager);
            play = view.findViewById(R.id.iv_play);
            collect = view.findViewById(R.id.iv_collect);
            setWallpaper = view.findViewById(R.id.tv_set_wallpaper);
            guide = view.findViewById(R.id.rl_guide);
            setWallpaper.setOnClickListener(this);
            collect.setOnClickListener(this);
            view.findViewById(R.id.iv_download).setOnClickListener(this);
            view.findViewById(R.id.iv_share).setOnClickListener(this);
            view.findViewById(R.id.iv_next).setOnClickListener(this);
        }

        void bind(BN_Wallpager item) {
            this.item = item;
            // Resets the play icon, guide and cover visibility on every bind, so a reused holder
            // starts from the same state.
            play.setVisibility(View.GONE);
            guide.setVisibility(View.GONE);
            cover.setVisibility(View.VISIBLE);
            collect.setImageResource(item.isCollected() ? R.drawable.icon_collected : R.drawable.icon_uncollect);
            setWallpaper.setText(unlockDismissed ? "解锁设为壁纸" : "设为壁纸");
            // Dynamic items show their small image as the cover and others load the full source
            // image, with black shown until it arrives.
            String coverUrl = item.isDynamic() ? item.getSmallUrl() : item.getSourceUrl();
            ImageLoaderManager.getInstance().getLoader().loadImage(activity, coverUrl, cover, android.R.color.black);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            int taskId;
            if (id == R.id.tv_set_wallpaper) {
                taskId = ET_WallpagerSpecialLogic.TASKID_WALL_ITEM_CLICK;
            } else if (id == R.id.iv_collect) {
                taskId = ET_WallpagerSpecialLogic.TASKID_WALL_ITEM_COLLECT;
            } else if (id == R.id.iv_download) {
                taskId = ET_WallpagerSpecialLogic.TASKID_WALL_ITEM_DOWNLOAD;
            } else if (id == R.id.iv_share) {
                taskId = ET_WallpagerSpecialLogic.TASKID_WALL_ITEM_SHARE;
            } else {
                // Any other id is the next button, the only other view given this listener.
                taskId = ET_WallpagerSpecialLogic.TASKID_SHOW_NEXT_ITEM;
            }
            // The row's index is looked up at tap time, so rows inserted above it do not shift it.
            int pos = data.indexOf(item);
            // The result is -1 when the item has left the list since its bind, and the tap is then
            // dropped. indexOf compares with equals, which BN_Wallpager does not override, so the
            // match is by identity.
            if (pos < 0) {
                return;
            }
            ET_WallpagerSpecialLogic event = new ET_WallpagerSpecialLogic(taskId);
            event.pos = pos;
            event.fromPageIdentity = pageIdentity;
            EventBus.getDefault().post(event);
        }
    }
}
