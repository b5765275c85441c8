// Stand-in for the newbie-guide overlay library: the controller of a shown guide. Its pages are shown one
// after another over the activity's window; remove() removes the guide. The listener hears when it is shown
// and when it is removed. A guide with a label shows once per install (the labels shown are kept in the
// preference file "NewbieGuide").
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.model.GuidePage;

import java.util.List;

public class Controller {
    private final Activity activity;
    private final List<GuidePage> pages;
    private final OnGuideChangedListener listener;
    private final String label;
    private GuideLayout current;
    private int index = -1;

    Controller(Builder builder) {
        this.activity = builder.activity;
        this.pages = builder.pages;
        this.listener = builder.listener;
        this.label = builder.label;
    }

    void show() {
        if (activity == null || activity.isFinishing() || pages.isEmpty()) {
            return;
        }
        if (label != null) {
            SharedPreferences shown = activity.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
            if (shown.getBoolean(label, false)) {
                return;
            }
            shown.edit().putBoolean(label, true).apply();
        }
        showPage(0);
        if (listener != null) {
            listener.onShowed(this);
        }
    }

    private void showPage(int page) {
        index = page;
        current = new GuideLayout(activity, pages.get(page), this);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(current,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Dismisses the current page: the next one shows, or after the last the guide is removed. */
    void next() {
        if (index + 1 < pages.size()) {
            detach();
            showPage(index + 1);
        } else {
            remove();
        }
    }

    /** Removes the guide. */
    public void remove() {
        if (current == null) {
            return;
        }
        detach();
        if (listener != null) {
            listener.onRemoved(this);
        }
    }

    private void detach() {
        ViewGroup parent = (ViewGroup) current.getParent();
        if (parent != null) {
            parent.removeView(current);
        }
        current = null;
    }
}
