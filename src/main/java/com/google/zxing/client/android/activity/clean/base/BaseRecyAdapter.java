/*
 * Adapts a list of T to a RecyclerView, with an optional header view before the items and an
 * optional footer view after them. A header shifts every item down one adapter position, and
 * getItemViewType, onBindViewHolder, getItem and removeFooter all apply that offset. Subclasses
 * give an item layout id through createItemView and fill each row in convert, which receives the
 * data index rather than the adapter position.
 */
package com.google.zxing.client.android.activity.clean.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * @描述 抽取带有头部和尾部的RecyclerView的Adapter, 可以使用单布局,可以通过viewtype来实现多布局的recyclerview
 */
public abstract class BaseRecyAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    //viewtypes
    public static final int ITEM_TYPE_NORMAL = 0X1111;
    public static final int ITEM_TYPE_HEADER = 0X1112;
    public static final int ITEM_TYPE_FOOTER = 0X1113;

    public Context context;
    //数据
    public List<T> dataList;
    //头部和尾部
    private View headerView;
    private View footerView;
    /**
     * The add and remove methods keep these flags in step with the views. getItemCount tests the
     * views, while the other methods test these flags.
     */
    private boolean hasHeader;
    private boolean hasFooter;

    public BaseRecyAdapter(Context context, List<T> dataList) {
        this.context = context;
        // The list is kept, not copied, so addData, replaceAll, resetData and clearData change the
        // caller's list too.
        this.dataList = dataList;
    }

    public OnItemClickListener onItemClickListener;

    //增加数据
    public void addData(List<T> list) {
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public void replaceAll(List<T> list) {
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Same effect as replaceAll.
     */
    public void resetData(List<T> list) {
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 添加尾部
     */
    public void addFooter(View view) {
        footerView = view;
        hasFooter = true;
        // Notifies a full refresh rather than an insert, unlike addHeader.
        notifyDataSetChanged();
    }

    /**
     * 添加头部
     */
    public void addHeader(View view) {
        headerView = view;
        hasHeader = true;
        notifyItemInserted(0);

    }

    /**
     * 清空数据
     */
    public void clearData() {
        dataList.clear();
        notifyDataSetChanged();
    }

    /**
     * 获取长度
     */
    @Override
    public int getItemCount() {
        // Example: five items with both a header and a footer give 7; with neither, 5.
        int count = dataList.size();
        if (headerView != null) {
            count++;
        }
        if (footerView != null) {
            count++;
        }
        return count;
    }

    /**
     * 绑定不同的类型
     */
    @Override
    public int getItemViewType(int position) {

        if (hasHeader && position == 0) {
            return ITEM_TYPE_HEADER;
        }

        // With a header, the footer sits after the shifted items at size plus one. With three
        // items that is position 4, and without a header it is position 3.
        if (hasHeader && hasFooter && position == dataList.size() + 1) {
            return ITEM_TYPE_FOOTER;
        }

        if (!hasHeader && hasFooter && position == dataList.size()) {
            return ITEM_TYPE_FOOTER;
        }
        return ITEM_TYPE_NORMAL;
    }

    /**
     * 创建不同的ViewHolder
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        BaseViewHolder holder = null;
        if (viewType == ITEM_TYPE_HEADER) {
            holder = new BaseViewHolder(headerView, context);
        } else if (viewType == ITEM_TYPE_FOOTER) {
            holder = new BaseViewHolder(footerView, context);
        } else {
            // Only normal rows are inflated. Header and footer holders wrap the very views given
            // to addHeader and addFooter.
            holder = BaseViewHolder.create(context, parent, createItemView(parent, viewType));
        }
        return holder;
    }

    /**
     * Bind View
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The four flag cases are exclusive, so at most one convert runs. Header and footer
        // positions return before binding, and the adapter position is turned into a data index.
        if (hasHeader && hasFooter) {
            if (position == 0 || position == (dataList.size() + 1)) {
                return;
            }
            // Example: with a header, a footer and three items, position 2 binds dataList.get(1)
            // as index 1.
            convert(holder, dataList.get(position - 1), position - 1);
        }
        if (position != 0 && hasHeader && !hasFooter) {
            //如果有头部并且没有尾部
            convert(holder, dataList.get(position - 1), position - 1);
        }
        if (!hasHeader && hasFooter) {
            //如果没有头部 有尾部
            if (position == dataList.size()) {
                return;
            }
            convert(holder, dataList.get(position), position);
        }
        if (!hasHeader && !hasFooter) {
            //如果什么都没有
            convert(holder, dataList.get(position), position);
        }
    }

    /**
     * 实现该方法对item设置数据
     */
    protected abstract void convert(BaseViewHolder holder, T t, int position);

    /**
     * 子类实现该方法返回layoutid
     */
    protected abstract int createItemView(ViewGroup parent, int viewType);

    /**
     * 获取某个位置的数据
     */
    public T getItem(int position) {
        // Takes an adapter position, not a data index. With a header, position 0 is the header and
        // has no item.
        if (hasHeader) {
            return dataList.get(position - 1);
        }
        return dataList.get(position);
    }

    public List<T> getDataList() {
        return dataList;
    }

    public boolean isFooterEnabled() {
        return hasFooter;
    }

    public boolean isHeaderEnabled() {
        return hasHeader;
    }

    /**
     * 移除尾部
     */
    public void removeFooter() {
        if (hasFooter) {
            // The position is worked out before the flag is cleared, since it depends on hasHeader
            // and the current size.
            int footerPosition = hasHeader ? dataList.size() + 1 : dataList.size();
            footerView = null;
            hasFooter = false;
            notifyItemRemoved(footerPosition);
        }

    }

    /**
     * 移除头部
     */
    public void removeHeader() {
        if (hasHeader) {
            headerView = null;
            hasHeader = false;
            // Every later row moves up one position.
            notifyItemRemoved(0);
        }
    }

    /**
     * 设置条目点击事件
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 对数据进行局部刷新，
     * 如果需要请在子类进行完善
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // The payloads are ignored. The row is bound in full, with the same position mapping as
        // the two-argument version.
        if (hasHeader && hasFooter) {
            if (position == 0 || position == (dataList.size() + 1)) {
                return;
            }
            convert(holder, dataList.get(position - 1), position - 1);
        }
        if (position != 0 && hasHeader && !hasFooter) {
            //如果有头部并且没有尾部
            convert(holder, dataList.get(position - 1), position - 1);
        }
        if (!hasHeader && hasFooter) {
            //如果没有头部 有尾部
            if (position == dataList.size()) {
                return;
            }
            convert(holder, dataList.get(position), position);
        }
        if (!hasHeader && !hasFooter) {
            //如果什么都没有
            convert(holder, dataList.get(position), position);
        }
    }
}
