// Stand-in for the newbie-guide overlay library (obfuscated b.c.a.a.e.b_2): one highlighted view, its
// shape (a_2), corner radius, padding and options.
package b.c.a.a.e;

import android.graphics.RectF;
import android.view.View;

public class b_2 {
    public enum a_2 {
        CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE
    }

    private final View view;
    private final a_2 shape;
    private final int round;
    private final int padding;
    private final c_2 options;

    b_2(View view, a_2 shape, int round, int padding, c_2 options) {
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

    public a_2 getShape() {
        return shape;
    }

    public int getRound() {
        return round;
    }

    public c_2 getOptions() {
        return options;
    }
}
