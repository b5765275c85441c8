// Stand-in for the newbie-guide overlay library: collects a guide's label, listener and pages; b()
// shows it and returns its controller.
package com.app.hubert.guide.core;

import android.app.Activity;

import b.c.a.a.e.a_2;

import java.util.ArrayList;
import java.util.List;

public class Builder {
    final Activity activity;
    final List<a_2> pages = new ArrayList<>();
    String label;
    b.c.a.a.d.b_2 listener;

    public Builder(Activity activity) {
        this.activity = activity;
    }

    public Builder a(String label) {
        this.label = label;
        return this;
    }

    public Builder a(b.c.a.a.d.b_2 listener) {
        this.listener = listener;
        return this;
    }

    public Builder a(a_2 page) {
        pages.add(page);
        return this;
    }

    public b_2 b() {
        b_2 controller = new b_2(this);
        controller.show();
        return controller;
    }
}
