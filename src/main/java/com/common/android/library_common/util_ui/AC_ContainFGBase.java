/*
 * Container screen for a single fragment. createIntent packs the fragment's class name, an
 * optional title and optional arguments into extras. On first creation, onCreate reads them back,
 * sets the title and adds a new fragment of that class. A hosted fragment that registers through
 * setOnKeyDownListener sees every key press first, and the Back key is consumed.
 */
package com.common.android.library_common.util_ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

import com.zigan.ttdtbz.R;

/**
 * Hosts one fragment named by its class, with optional arguments, and hands key presses to the
 * fragment that registered itself as OnKeyDownListener.
 */
public class AC_ContainFGBase extends AC_Base {

    /**
     * Extra keys shared by createIntent and onCreate, so both sides must use the same names.
     */
    public static final String FRAGMENT_NAME = "fragmentName";
    public static final String TITLE = "title";
    public static final String ARGUMENTS = "arguments";

    private OnKeyDownListener mOnKeyDownListener;

    public static Intent createIntent(Context context, String fragmentName, String title) {
        return createIntent(context, fragmentName, title, null);
    }

    public static Intent createIntent(Context context, String fragmentName, String title, Bundle arguments) {
        Intent intent = new Intent(context, AC_ContainFGBase.class);
        intent.putExtra(FRAGMENT_NAME, fragmentName);
        intent.putExtra(TITLE, title);
        if (arguments != null) {
            intent.putExtra(ARGUMENTS, arguments);
        }
        // Starting an activity from a non-activity context, such as the application, needs a new
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_contain_fg_base);
        String title = getIntent().getStringExtra(TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            String fragmentName = getIntent().getStringExtra(FRAGMENT_NAME);
            // The name must be a full Fragment class name with a public no-argument constructor;
            // otherwise the factory throws.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), fragmentName);
            // This is null when no arguments were passed, so the fragment gets no arguments.
            fragment.setArguments(getIntent().getBundleExtra(ARGUMENTS));
            // The fragment is tagged with its class name, so findFragmentByTag can find it again.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_contain_fg, fragment, fragmentName)
                    .commit();
        }
    }

    public void setOnKeyDownListener(OnKeyDownListener listener) {
        mOnKeyDownListener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mOnKeyDownListener != null) {
            mOnKeyDownListener.onKeyDown(keyCode, event);
            // The listener decides when to leave (it finishes the activity itself).
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        // Keys other than Back still get the default handling after the listener has seen them;
        // without a listener, every key, Back included, behaves normally.
        return super.onKeyDown(keyCode, event);
    }
}
