package com.common.android.library_common.util_ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.common.android.library_common.util_common.ActivityMgr;

/**
 * Base activity of the app's screens (a FragmentActivity); each one is known to ActivityMgr, so
 * leaving the app finishes it.
 */
public class AC_Base extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMgr.getInstance().addActivity(this);
    }
}
