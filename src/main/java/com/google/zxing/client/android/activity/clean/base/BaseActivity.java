/*
 * Base for these screens: each subclass supplies a layout id and an initView hook. onCreate
 * inflates the layout, binds ButterKnife views, registers with EventRegister and ActivityMgr, then
 * calls initView. onDestroy unbinds the views and unregisters the events.
 */
package com.google.zxing.client.android.activity.clean.base;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.common.android.library_common.util_common.ActivityMgr;
import com.library_zxing.R;

import com.common.android.library_common.util_common.eventtype.EventRegister;

public abstract class BaseActivity extends FragmentActivity {
    public Context context;

    protected abstract int getLayoutId();

    public boolean isActive() {
        return !isFinishing() && !isDestroyed();
    }

    private Unbinder unbinder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call is paired with EventRegister.unregister(this) in onDestroy; keep the two together.
        EventRegister.register(this);
        // The content must be set before ButterKnife.bind, which looks its views up in it.
        setContentView(getLayoutId());
        //覆盖动画
        overridePendingTransition(R.anim.page_in_right, R.anim.no_anim);
        unbinder = ButterKnife.bind(this);
        context = this;
        ActivityMgr.getInstance().addActivity(this);
        // Runs last, so subclasses see bound views and a set context.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        EventRegister.unregister(this);
    }

    protected abstract void initView();
}
