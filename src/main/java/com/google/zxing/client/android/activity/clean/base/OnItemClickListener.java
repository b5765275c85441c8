package com.google.zxing.client.android.activity.clean.base;

import android.view.View;

/**
 * Item click callback of {@link BaseRecyAdapter}; position is the adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
