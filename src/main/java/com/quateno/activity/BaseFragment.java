package com.quateno.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.android.library_common.fragment.FG_BtCommonBase;
import com.quateno.utils.ClickUtils;

/**
 * Base of the home tabs: inflates getLayoutId(), then initView, initViews and initData; the first
 * resume calls loadLazily.
 */
public abstract class BaseFragment extends FG_BtCommonBase {

    private boolean lazyLoaded;

    public abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = bindView(getLayoutId(), container);
        initView(view);
        initViews(view);
        initData();
        return view;
    }

    public void initView(View view) {
    }

    public void initViews(View view) {
    }

    public void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!lazyLoaded) {
            lazyLoaded = true;
            loadLazily();
        }
    }

    public void loadLazily() {
    }

    /** False for a tap that follows the previous one too closely. */
    protected boolean canClick() {
        return !ClickUtils.isRapidClick();
    }
}
