// Stand-in for the newbie-guide overlay library (obfuscated b.c.a.a.e.a_2): one page of a guide: its
// highlights, its layout and whether a tap anywhere dismisses it.
package b.c.a.a.e;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    private final List<b_2> highLights = new ArrayList<>();
    private boolean everywhereCancelable = true;
    private int layoutResId;
    private int[] clickToDismissIds = new int[0];
    private int backgroundColor = 0xb2000000;

    public static a_2 k() {
        return new a_2();
    }

    public a_2 a(View view, b_2.a_2 shape, int round, int padding, c_2 options) {
        highLights.add(new b_2(view, shape, round, padding, options));
        return this;
    }

    public a_2 a(boolean everywhereCancelable) {
        this.everywhereCancelable = everywhereCancelable;
        return this;
    }

    /** The layout shown over the page; a tap on a view with one of the ids dismisses the page. */
    public a_2 a(int layoutResId, int... clickToDismissIds) {
        this.layoutResId = layoutResId;
        this.clickToDismissIds = clickToDismissIds;
        return this;
    }

    public List<b_2> getHighLights() {
        return highLights;
    }

    public boolean isEverywhereCancelable() {
        return everywhereCancelable;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    public int[] getClickToDismissIds() {
        return clickToDismissIds;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
