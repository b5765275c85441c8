/*
 * Binds the FG_Outer_Video fragment's layout views to its fields and sends clicks on four of them
 * to its one onViewClicked handler. The constructor finds each view by id in source, casts it into
 * the target field and sets a debouncing click listener. It keeps a reference to each clicked view
 * so that unbind can detach the listeners later. unbind may run only once; afterwards the target's
 * fields are null and none of the four views has a listener.
 */
package com.quateno.activity.hint;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.zigan.ttdtbz.R;

public class FG_Outer_Video_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, and that null is what marks the binding as already cleared.
     */
    private FG_Outer_Video target;

    /**
     * This view and the next three are kept only so unbind can clear their click listeners; iv_bg
     * has no listener and therefore no field here.
     */
    private View videoView;

    private View closeView;

    private View innerView;

    private View playView;

    @UiThread
    public FG_Outer_Video_ViewBinding(final FG_Outer_Video target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from source, and the description text names
        // the field and method in that error.
        view = Utils.findRequiredView(source, R.id.videoview, "field 'mTXCloudVideoView' and method 'onViewClicked'");
        target.mTXCloudVideoView = Utils.castView(view, R.id.videoview, "field 'mTXCloudVideoView'", TXCloudVideoView.class);
        videoView = view;
        // DebouncingOnClickListener ignores repeat clicks that arrive before the first one has
        // been handled, so a fast double tap calls onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_close, "field 'iv_close' and method 'onViewClicked'");
        target.iv_close = Utils.castView(view, R.id.iv_close, "field 'iv_close'", ImageView.class);
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_inner, "field 'tv_inner' and method 'onViewClicked'");
        target.tv_inner = Utils.castView(view, R.id.tv_inner, "field 'tv_inner'", TextView.class);
        innerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_play, "field 'iv_play' and method 'onViewClicked'");
        target.iv_play = Utils.castView(view, R.id.iv_play, "field 'iv_play'", ImageView.class);
        playView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // iv_bg is only bound, with no click listener, so unbind has no listener to remove for it.
        target.iv_bg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'iv_bg'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FG_Outer_Video target = this.target;
        if (target == null) {
            // A second unbind call fails here instead of passing silently.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The field is cleared before the cleanup below, so any later call hits the check above.
        this.target = null;

        target.mTXCloudVideoView = null;
        target.iv_close = null;
        target.tv_inner = null;
        target.iv_play = null;
        target.iv_bg = null;

        // Removing the listeners drops the anonymous classes' reference to target, so these views
        // no longer hold on to the fragment.
        videoView.setOnClickListener(null);
        videoView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        innerView.setOnClickListener(null);
        innerView = null;
        playView.setOnClickListener(null);
        playView = null;
    }
}
