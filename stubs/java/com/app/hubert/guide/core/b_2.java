// Stand-in for the newbie-guide overlay library (obfuscated com.app.hubert.guide.core.b_2): the
// controller of a shown guide. Its pages are shown one after another over the activity's window; b()
// removes the guide. The listener hears when it is shown and when it is removed. A guide with a label shows
// once per install (the labels shown are kept in the preference file "NewbieGuide").
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import b.c.a.a.e.a_2;

import java.util.List;

public class b_2 {
    private final Activity activity;
    private final List<a_2> pages;
    private final b.c.a.a.d.b_2 listener;
    private final String label;
    private GuideLayout current;
    private int index = -1;

    b_2(Builder builder) {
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
            listener.b(this);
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
            b();
        }
    }

    /** Removes the guide. */
    public void b() {
        if (current == null) {
            return;
        }
        detach();
        if (listener != null) {
            listener.a(this);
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
