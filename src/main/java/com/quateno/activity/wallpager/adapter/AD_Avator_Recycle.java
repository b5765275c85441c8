/*
 * Binds full-screen avatar rows of a list the caller owns: a row only shows its collect icon, and
 * its collect, download and share buttons turn taps into events on the default EventBus. The
 * listeners are set once per holder and read the position stored at the holder's latest bind, so
 * each event carries that index along with the owning page's identity.
 */
package com.quateno.activity.wallpager.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.common.android.library_common.util_ui.AC_Base;
import com.quateno.bean.eventtypes.ET_WallpagerSpecialLogic;
import com.quateno.bean.wallpager.BN_Wallpager;
import com.zigan.ttdtbz.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Full-screen avatar pages. The image itself is loaded by the detail screen for the selected
 * page; a row shows the collect state and posts its collect, download and share taps as
 * ET_WallpagerSpecialLogic events with the row's position and the page that owns the list.
 */
public class AD_Avator_Recycle extends RecyclerView.Adapter<AD_Avator_Recycle.Holder> {
    private final AC_Base activity;
    private final List<BN_Wallpager> data;
    /**
     * Copied into every event so subscribers can tell which page's list sent it.
     */
    private final int pageIdentity;

    public AD_Avator_Recycle(AC_Base activity, List<BN_Wallpager> data, int pageIdentity) {
        this.activity = activity;
        this.data = data;
        this.pageIdentity = pageIdentity;
    }

    public List<BN_Wallpager> getData() {
        return data;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_avator_recycle, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Stored for the listeners, which are fixed when the holder is created and so cannot take
        // a position argument.
        holder.position = position;
        BN_Wallpager wallpager = data.get(position);
        holder.ivCollect.setImageResource(wallpager.isCollected() ? R.drawable.icon_collected : R.drawable.icon_uncollect);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Shared by all three buttons; each tap builds a new event, fills pos and fromPageIdentity,
     * and then posts it.
     */
    private void post(int taskId, int pos) {
        ET_WallpagerSpecialLogic event = new ET_WallpagerSpecialLogic(taskId);
        event.pos = pos;
        event.fromPageIdentity = pageIdentity;
        EventBus.getDefault().post(event);
    }

    /**
     * Non-static so its listeners can reach the adapter's post method and pageIdentity.
     */
    class Holder extends RecyclerView.ViewHolder {
        final ImageView ivCollect;
        int position;

        Holder(View view) {
            super(view);
            ivCollect = view.findViewById(R.id.iv_collect);
            ivCollect.setOnClickListener(v -> post(ET_WallpagerSpecialLogic.TASKID_WALL_ITEM_COLLECT, position));
            view.findViewById(R.id.iv_download).setOnClickListener(v -> post(ET_WallpagerSpecialLogic.TASKID_WALL_ITEM_DOWNLOAD, position));
            view.findViewById(R.id.iv_share).setOnClickListener(v -> post(ET_WallpagerSpecialLogic.TASKID_WALL_ITEM_SHARE, position));
        }
    }
}
