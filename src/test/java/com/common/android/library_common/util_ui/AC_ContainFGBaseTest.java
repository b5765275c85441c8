/*
 * Checks that AC_ContainFGBase builds its fragment from the class name in the intent, passes the
 * bundle on as the fragment's arguments, and uses the intent's title. It then checks that a back
 * key press goes to the fragment that registered as the activity's key listener, and that the
 * activity does not finish on its own.
 */
package com.common.android.library_common.util_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AC_ContainFGBaseTest {

    /** Registers for keys the way the detail screens do. */
    public static class KeyFragment extends Fragment implements OnKeyDownListener {
        /**
         * Key codes received through onKeyDown, in order.
         */
        final List<Integer> keys = new ArrayList<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The fragment is attached by now, so getActivity returns the hosting AC_ContainFGBase
            // for the listener to be set on.
            super.onCreate(savedInstanceState);
            ((AC_ContainFGBase) getActivity()).setOnKeyDownListener(this);
        }

        @Override
        public void onKeyDown(int keyCode, KeyEvent event) {
            keys.add(keyCode);
        }
    }

    @Test
    public void showsNamedFragmentWithArgumentsAndForwardsKeys() {
        Bundle args = new Bundle();
        args.putString("cateId", "7");
        // The intent carries the fragment class name, a title and an arguments bundle.
        Intent intent = AC_ContainFGBase.createIntent(RuntimeEnvironment.getApplication(),
                KeyFragment.class.getName(), "Title", args);
        // setup runs the activity up to resumed, so the fragment is resumed too.
        AC_ContainFGBase activity = Robolectric.buildActivity(AC_ContainFGBase.class, intent).setup().get();

        // The fragment is tagged with the class name passed in the intent.
        KeyFragment fragment = (KeyFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(KeyFragment.class.getName());
        assertEquals("7", fragment.getArguments().getString("cateId"));
        assertTrue(fragment.isResumed());
        assertEquals("Title", activity.getTitle().toString());

        // Back goes to the fragment only: it decides when the activity ends.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The fragment got the back key code exactly as the activity received it.
        assertEquals(KeyEvent.KEYCODE_BACK, (int) fragment.keys.get(0));
        assertFalse(activity.isFinishing());
    }
}
