// Stand-in for the newbie-guide overlay library (obfuscated b.c.a.a.e.c_2): a highlight's options; a_2
// builds them. The click listener runs when the highlighted area is tapped.
package b.c.a.a.e;

import android.view.View;

public class c_2 {
    private final View.OnClickListener onClickListener;

    c_2(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public static class a_2 {
        private View.OnClickListener onClickListener;

        public a_2 a(View.OnClickListener listener) {
            onClickListener = listener;
            return this;
        }

        public c_2 a() {
            return new c_2(onClickListener);
        }
    }
}
