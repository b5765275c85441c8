/*
 * Shows a row of video slots: positions below watchedCount draw as selected and hide the play
 * icon, and the rest show their 1-based number and the play icon. Taps are passed on with their
 * position, and setWatchedCount redraws every slot.
 */
package com.quateno.activity.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quateno.bean.VipVideoBean;
import com.zigan.ttdtbz.R;

import java.util.List;

import app.base.listener.OnItemClickListener;

/**
 * The N video slots of the free-VIP offer: the first watchedCount are marked watched, the others play.
 */
public class VipVideoAdapter extends RecyclerView.Adapter<VipVideoAdapter.ViewHolder> {
    private final List<VipVideoBean> list;
    /**
     * The count is not checked against the list size: a value at or above the size marks every
     * slot watched, and zero marks none.
     */
    private int watchedCount;
    private OnItemClickListener listener;

    public VipVideoAdapter(List<VipVideoBean> list, int watchedCount) {
        this.list = list;
        this.watchedCount = watchedCount;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setWatchedCount(int watchedCount) {
        this.watchedCount = watchedCount;
        notifyDataSetChanged();
    }

    public int getWatchedCount() {
        return watchedCount;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vip_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // With watchedCount 2, positions 0 and 1 show as watched, and position 2 shows the play
        // icon and the slot number 3.
        boolean watched = position < watchedCount;
        holder.itemView.setSelected(watched);
        holder.playIv.setVisibility(watched ? View.GONE : View.VISIBLE);
        holder.stateTv.setText(watched ? "已观看" : "第" + (position + 1) + "个");
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at tap time, so the reported slot matches the current
                // binding.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no slots, whatever watchedCount is.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView playIv;
        final TextView stateTv;

        ViewHolder(View itemView) {
            super(itemView);
            playIv = itemView.findViewById(R.id.vip_video_play_iv);
            stateTv = itemView.findViewById(R.id.vip_video_state_tv);
        }
    }
}
