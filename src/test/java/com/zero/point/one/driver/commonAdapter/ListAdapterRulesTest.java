/*
 * Robolectric tests put a RecyclerView into a bare Activity and check the adapter behaviour the
 * screens depend on: BaseQuickAdapter's load-more cycle, click positions with a header added, and
 * CommonAdapter binding cells beyond its data. Each test sets an adapter and then calls layOut,
 * which measures and lays out the view at 480×2000 and drains the main looper, so every assertion
 * runs after the visible rows have been bound.
 */
package com.zero.point.one.driver.commonAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The list rules the paged screens and the index screen rest on: load-more asks for the next page
 * when its row shows, click positions index the data list, and an extra cell binds a null item.
 */
@RunWith(RobolectricTestRunner.class)
public class ListAdapterRulesTest {
    private Activity activity;
    private RecyclerView recyclerView;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        recyclerView = new RecyclerView(activity);
        // Without a layout manager the RecyclerView would lay out no children and no rows would
        // bind.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recyclerView);
    }

    /**
     * The view is 2000 px tall, enough for every row here, so the load-more row is on screen
     * whenever it exists; idling the main looper lets posted work finish before the test checks
     * counts.
     */
    private void layOut() {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 2000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each string is bound into the text1 view of simple_list_item_1.
     */
    private static class TextAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        TextAdapter(List<String> data) {
            super(android.R.layout.simple_list_item_1, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(android.R.id.text1, item);
        }
    }

    @Test
    public void loadMoreRowAsksOnceUntilThePageIsAnswered() {
        TextAdapter adapter = new TextAdapter(new ArrayList<>(Arrays.asList("a", "b")));
        // A one-element array lets the lambda increment a counter that the test then reads.
        int[] requests = {0};
        // With only two rows, the load-more row is already visible on the first layout, so one
        // request is made.
        adapter.setOnLoadMoreListener(() -> requests[0]++, recyclerView);
        recyclerView.setAdapter(adapter);
        layOut();
        assertEquals(1, requests[0]);

        adapter.notifyDataSetChanged();
        layOut();
        assertEquals("no second request while the first is open", 1, requests[0]);

        // addData followed by loadMoreComplete closes the open request; the next layout shows the
        // load-more row again and asks for the next page, so the count becomes 2.
        adapter.addData(Arrays.asList("c", "d"));
        adapter.loadMoreComplete();
        layOut();
        assertEquals(2, requests[0]);

        // After loadMoreEnd no further pages are requested, and the count stays at 2.
        adapter.loadMoreEnd();
        layOut();
        assertEquals(2, requests[0]);
    }

    @Test
    public void clickPositionsSkipTheHeader() {
        TextAdapter adapter = new TextAdapter(new ArrayList<>(Arrays.asList("a", "b", "c")));
        // The header takes adapter position 0, which moves "a", "b" and "c" to positions 1 to 3.
        adapter.addHeaderView(new TextView(activity));
        List<String> clicked = new ArrayList<>();
        adapter.setOnItemClickListener((a, view, position) -> clicked.add(adapter.getData().get(position)));
        recyclerView.setAdapter(adapter);
        layOut();

        // Adapter position 2 holds "b"; because the listener indexes getData() directly, the
        // position it receives has already had the header removed.
        recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(Arrays.asList("b"), clicked);
    }

    @Test
    public void cellPastTheListBindsNullAndClicksWithItsPosition() {
        final List<String> data = Arrays.asList("x", "y");
        final List<String> bound = new ArrayList<>();
        CommonAdapter<String> adapter = new CommonAdapter<String>(activity, data, android.R.layout.simple_list_item_1) {
            @Override
            public void convert(CommonViewHolder holder, String item) {
                bound.add(item);
            }

            @Override
            public int getItemCount() {
                // One more than the data size, so a third cell is bound with a null item, as the
                // assertion below expects.
                return data.size() + 1;
            }
        };
        List<Integer> clicked = new ArrayList<>();
        adapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clicked.add(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        recyclerView.setAdapter(adapter);
        layOut();

        assertEquals(Arrays.asList("x", "y", null), bound);
        // The extra cell reports its raw position, 2, since this adapter has no header to skip.
        recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(Arrays.asList(2), clicked);
    }
}
