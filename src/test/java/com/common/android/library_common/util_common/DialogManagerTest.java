/*
 * Checks that a dialog built by DialogManager shows the given content view, hides the title when
 * none is given and paints the root with the background colour from the manager's style.
 */
package com.common.android.library_common.util_common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.common.android.library_common.util_ui.AC_Base;
import com.common.android.library_custom_dialog.CustomDialog;
import com.zigan.ttdtbz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {

    @Test
    public void dialogShowsContentViewInStyle() {
        AC_Base activity = Robolectric.buildActivity(AC_Base.class).setup().get();
        // The style takes a colour resource id, not a colour value; it is resolved against the
        // activity when the dialog is drawn.
        DialogManager.getInstance(activity).setStyle(new DialogStyle.Builder(activity)
                .backgroundColor(android.R.color.holo_blue_dark).build());
        TextView content = new TextView(activity);
        content.setText("退出?");

        // Every argument is null except the content view, which is passed sixth.
        CustomDialog dialog = DialogManager.getInstance(activity)
                .createDialog(null, null, null, null, null, content, null, null);
        dialog.show();

        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(content.isShown());
        // No title was passed, so the title view is GONE rather than blank.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_dialog_title).getVisibility());
        // The root background must be a ColorDrawable holding the resolved colour of the resource.
        assertEquals(activity.getColor(android.R.color.holo_blue_dark),
                ((ColorDrawable) dialog.findViewById(R.id.ll_dialog_root).getBackground()).getColor());
    }
}
