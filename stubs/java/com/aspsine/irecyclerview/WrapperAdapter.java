// Stand-in for the IRecyclerView library (no registry serves it): the adapter IRecyclerView installs
// around the app's adapter: refresh header and header container before the data, footer container and
// load-more footer after it. Changes the app's adapter reports are passed on shifted by the two
// leading rows.
package com.aspsine.irecyclerview;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Under a GridLayoutManager the four extra rows take one span each in this stub, whereas the
 * library makes its header and footer rows span the full width.
 */
public class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final int REFRESH_HEADER = Integer.MIN_VALUE;
    static final int HEADER = Integer.MIN_VALUE + 1;
    static final int FOOTER = Integer.MIN_VALUE + 2;
    static final int LOAD_MORE_FOOTER = Integer.MIN_VALUE + 3;
    private static final int LEADING = 2;

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter adapter;
    private final IRecyclerView owner;

    @SuppressWarnings("rawtypes")
    WrapperAdapter(RecyclerView.Adapter adapter, IRecyclerView owner) {
        this.adapter = adapter;
        this.owner = owner;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + LEADING, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + LEADING, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + LEADING, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + LEADING, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition + LEADING, toPosition + LEADING);
            }
        });
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return REFRESH_HEADER;
        } else if (position == 1) {
            return HEADER;
        } else if (position == getItemCount() - 2) {
            return FOOTER;
        } else if (position == getItemCount() - 1) {
            return LOAD_MORE_FOOTER;
        }
        return adapter.getItemViewType(position - LEADING);
    }

    private static boolean isOwnRow(int viewType) {
        return viewType >= REFRESH_HEADER && viewType <= LOAD_MORE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (!isOwnRow(viewType)) {
            return adapter.onCreateViewHolder(parent, viewType);
        }
        View row;
        if (viewType == LOAD_MORE_FOOTER) {
            FrameLayout container = new FrameLayout(parent.getContext());
            View footer = owner.getLoadMoreFooterView();
            if (footer != null) {
                ViewParent old = footer.getParent();
                if (old instanceof ViewGroup) {
                    ((ViewGroup) old).removeView(footer);
                }
                container.addView(footer);
            }
            row = container;
        } else if (viewType == REFRESH_HEADER) {
            row = new View(parent.getContext());
        } else {
            // The header and footer containers always stay empty in this stub, which offers no way
            // to add views to them; the library fills them through IRecyclerView's addHeaderView
            // and addFooterView.
            LinearLayout container = new LinearLayout(parent.getContext());
            container.setOrientation(LinearLayout.VERTICAL);
            row = container;
        }
        int height = viewType == REFRESH_HEADER ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!isOwnRow(holder.getItemViewType())) {
            adapter.onBindViewHolder(holder, position - LEADING);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (!isOwnRow(holder.getItemViewType())) {
            adapter.onBindViewHolder(holder, position - LEADING, payloads);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (!isOwnRow(holder.getItemViewType())) {
            adapter.onViewRecycled(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (!isOwnRow(holder.getItemViewType())) {
            adapter.onViewAttachedToWindow(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (!isOwnRow(holder.getItemViewType())) {
            adapter.onViewDetachedFromWindow(holder);
        }
    }
}
