package com.common.android.library_common.util_ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the app's screens (a FragmentActivity).
 */
public class AC_Base extends AppCompatActivity {
}
