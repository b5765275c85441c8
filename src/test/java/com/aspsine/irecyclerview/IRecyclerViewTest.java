/*
 * Checks that an IRecyclerView calls its load-more listener only when a smooth scroll ends on the
 * last row. The test fills a 500-pixel-tall list with thirty rows of 100 pixels, plus a load-more
 * footer. It then scrolls twice, idling the main looper after each scroll so the animation can
 * finish. The listener is counted after each scroll.
 */
package com.aspsine.irecyclerview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IRecyclerViewTest {
    /**
     * Kept as a field because the listener lambda cannot assign a local variable; it counts every
     * load-more callback.
     */
    private int loadMoreCalls;

    @Test
    public void scrollEndingOnLastRowCallsLoadMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IRecyclerView list = new IRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setLoadMoreEnabled(true);
        list.setLoadMoreFooterView(new View(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // Each row is full width and 100 pixels tall, so the 500-pixel list shows about
                // five rows at a time.
                row.setLayoutParams(new RecyclerView.LayoutParams(-1, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        // Each call adds one, so the count shows both whether the listener fired and how often.
        list.setOnLoadMoreListener(() -> loadMoreCalls++);
        activity.setContentView(list, new ViewGroup.LayoutParams(-1, 500));
        shadowOf(Looper.getMainLooper()).idle();
        // The list's adapter reports four more rows than the 30 given, so the last adapter
        // position is 33, not 29.
        assertEquals(34, list.getAdapter().getItemCount());

        // Position 10 is far from the end, so this scroll must not trigger load more.
        list.smoothScrollToPosition(10);
        // Five seconds of looper time lets the smooth scroll run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, loadMoreCalls);

        // Position 33 is the last row of the wrapped adapter, so stopping here must fire the
        // listener exactly once.
        list.smoothScrollToPosition(33);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, loadMoreCalls);
    }
}
