// Stand-in for the newbie-guide overlay library: one highlighted view, its shape, corner radius, padding
// and options.
package com.app.hubert.guide.model;

import android.graphics.RectF;
import android.view.View;

public class HighLight {
    public enum Shape {
        CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE
    }

    private final View view;
    private final Shape shape;
    private final int round;
    private final int padding;
    private final HighlightOptions options;

    HighLight(View view, Shape shape, int round, int padding, HighlightOptions options) {
        this.view = view;
        this.shape = shape;
        this.round = round;
        this.padding = padding;
        this.options = options;
    }

    /** The highlighted area in the coordinates of target (the overlay). */
    public RectF getRectF(View target) {
        int[] viewAt = new int[2];
        int[] targetAt = new int[2];
        view.getLocationInWindow(viewAt);
        target.getLocationInWindow(targetAt);
        float left = viewAt[0] - targetAt[0];
        float top = viewAt[1] - targetAt[1];
        return new RectF(left - padding, top - padding, left + view.getWidth() + padding, top + view.getHeight() + padding);
    }

    public View getView() {
        return view;
    }

    public Shape getShape() {
        return shape;
    }

    public int getRound() {
        return round;
    }

    public HighlightOptions getOptions() {
        return options;
    }
}
