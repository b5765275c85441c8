// Stand-in for the newbie-guide overlay library (obfuscated package b.c.a.a is its root; b_2 its entry
// class): a(fragment) starts a guide over the fragment's activity.
package b.c.a.a;

import androidx.fragment.app.Fragment;

import com.app.hubert.guide.core.Builder;

public final class b_2 {
    private b_2() {
    }

    public static Builder a(Fragment fragment) {
        return new Builder(fragment.getActivity());
    }
}
