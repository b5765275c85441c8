/*
 * Binds products to cells and tracks one selected position. A tap only reports its position to the
 * listener; the adapter never changes the selection on its own, so a selection shows only after
 * setSelectedPosition redraws the old and new cells. Subclasses swap the cell layout through
 * getItemLayoutId.
 */
package com.quateno.activity.home.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quateno.bean.ProductBean;
import com.quateno.utils.NumberUtils;
import com.zigan.ttdtbz.R;

import java.util.List;

import app.base.listener.OnItemClickListener;

/**
 * The VIP products as a grid of cells (name, price, struck original price); one cell is selected.
 */
public class PriceAdapter extends RecyclerView.Adapter<PriceAdapter.ViewHolder> {
    private final List<ProductBean> products;
    /**
     * -1 means nothing is selected, so no cell draws as selected until setSelectedPosition is
     * called.
     */
    private int selectedPosition = -1;
    private OnItemClickListener onItemClickListener;

    public PriceAdapter(List<ProductBean> products) {
        this.products = products;
    }

    protected int getItemLayoutId() {
        return R.layout.item_vip_price;
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // Only a real old position is refreshed. Starting from -1, only the new cell redraws;
        // moving from 0 to 2 refreshes cells 0 and 2.
        if (old >= 0) {
            notifyItemChanged(old);
        }
        notifyItemChanged(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ProductBean product = products.get(position);
        holder.nameTv.setText(product.name);
        holder.sellTv.setText("¥" + NumberUtils.formatDecimal(String.valueOf(product.sellPrice), 2));
        holder.originalTv.setText("¥" + NumberUtils.formatDecimal(String.valueOf(product.originalPrice), 2));
        // The flags are replaced rather than added to, so every bind, including one on a recycled
        // holder, ends with the strike-through and anti-aliasing set.
        holder.originalTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The position is read at tap time rather than captured at bind time, so it stays
                // right after items move.
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return products == null ? 0 : products.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameTv;
        final TextView sellTv;
        final TextView originalTv;

        ViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.price_name_tv);
            sellTv = itemView.findViewById(R.id.price_sell_tv);
            originalTv = itemView.findViewById(R.id.price_original_tv);
        }
    }
}
