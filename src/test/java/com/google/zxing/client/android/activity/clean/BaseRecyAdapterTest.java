/*
 * Tests BaseRecyAdapter's mapping between adapter positions and data indices when a header and
 * footer are present or removed, using a subclass that writes the data index and item into a title
 * view. A second test lays out a RecyclerView with RandomFunctionAdapter holding one function
 * item. It then clicks the row and checks that the item's screen is started and the host activity
 * finishes.
 */
package com.google.zxing.client.android.activity.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.client.android.activity.clean.base.BaseRecyAdapter;
import com.google.zxing.client.android.activity.clean.base.BaseViewHolder;
import com.google.zxing.client.android.activity.clean.bean.clean.FunctionItem;
import com.google.zxing.client.android.activity.clean.boost.PhoneBoostActivity;
import com.google.zxing.client.android.activity.clean.result.RandomFunctionAdapter;
import com.library_zxing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseRecyAdapterTest {

    /** Binds each item's text into the item layout's title. */
    static class TextAdapter extends BaseRecyAdapter<String> {
        TextAdapter(Activity context, List<String> data) {
            // The list is passed straight to the base, which keeps the data items.
            super(context, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, String s, int position) {
            // Writes the position convert receives, not the adapter position, so the text shows
            // which index the base passes: binding adapter position 3 with a header gives "2:c".
            holder.setText2(R.id.tv_fun_title, position + ":" + s);
        }

        @Override
        protected int createItemView(ViewGroup parent, int viewType) {
            // Returns the layout id to inflate for every normal row; this layout holds
            // tv_fun_title.
            return R.layout.function_module_layout;
        }
    }

    @Test
    public void headerAndFooterFramePositionsOfTheData() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextAdapter adapter = new TextAdapter(activity, new ArrayList<>(Arrays.asList("a", "b", "c")));
        adapter.addHeader(new View(activity));
        adapter.addFooter(new View(activity));

        // Three data items plus one header and one footer give 5 rows.
        assertEquals(5, adapter.getItemCount());
        assertEquals(BaseRecyAdapter.ITEM_TYPE_HEADER, adapter.getItemViewType(0));
        // With the header at 0, adapter position 3 is data index 2.
        assertEquals(BaseRecyAdapter.ITEM_TYPE_NORMAL, adapter.getItemViewType(3));
        assertEquals(BaseRecyAdapter.ITEM_TYPE_FOOTER, adapter.getItemViewType(4));
        // getItem takes an adapter position, so 1 is data index 0, "a".
        assertEquals("a", adapter.getItem(1));

        FrameLayout parent = new FrameLayout(activity);
        // The holder is created for a normal row directly, without a RecyclerView.
        BaseViewHolder holder = adapter.onCreateViewHolder(parent, BaseRecyAdapter.ITEM_TYPE_NORMAL);
        adapter.onBindViewHolder(holder, 3);
        assertEquals("2:c", ((TextView) holder.getView(R.id.tv_fun_title)).getText().toString());

        adapter.removeHeader();
        // Removing the header shifts every row up one: the footer moves from 4 to 3 and "a" from 1
        // to 0.
        assertEquals(BaseRecyAdapter.ITEM_TYPE_FOOTER, adapter.getItemViewType(3));
        assertEquals("a", adapter.getItem(0));
        adapter.removeFooter();
        // With both removed, only the three data rows remain.
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    public void functionRowOpensItsScreenAndClosesTheHost() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<FunctionItem> items = new ArrayList<>();
        items.add(new FunctionItem(121, R.drawable.ic_clean, "一键加速", "内存占用70%", "去加速"));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RandomFunctionAdapter(activity, items, "一键清理结果页"));
        activity.setContentView(list);
        // Measuring and laying out by hand creates the row views at once, so getChildAt(0) returns
        // the only row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        View row = list.getChildAt(0);
        assertEquals("去加速", ((TextView) row.findViewById(R.id.tv_go_function)).getText().toString());
        // The click is sent to the row's root layout, which is where the adapter's click action is
        // expected.
        row.findViewById(R.id.ll_root).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The function item leads to the phone boost screen.
        assertEquals(PhoneBoostActivity.class.getName(), next.getComponent().getClassName());
        // The host activity finishes once it has started the next screen.
        assertTrue(activity.isFinishing());
    }
}
