/*
 * Drives the app's custom views and dialogs under Robolectric on a plain Activity: the refresh
 * list through raw touches and footer taps, a flow layout measured at a fixed width, switch
 * clicks, an appointment-time dialog built twice from one builder, and update dialogs in two
 * modes. Listeners append strings to the calls list, and each test compares that list with the
 * expected order. JUnit makes a new instance for each test method, so calls starts empty in every
 * test.
 */
package com.fenronix.unicorn.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.bean.LocationBean;
import com.fenronix.unicorn.dialog.SelectAppointTimeDialog;
import com.fenronix.unicorn.dialog.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules the screens rely on: pull to refresh and load more, flow rows, the switch, the time picker, forced updates. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * The activity only lends a Context, resources and screen density; setup() takes it through
     * create, start and resume.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<String>();

    /**
     * Builds a one-pointer event at x 10 and calls onTouchEvent directly, skipping dispatch and
     * intercept, then recycles the event.
     */
    private void touch(View v, int action, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, 10, y, 0);
        v.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void refreshListPullsToRefreshAndLoadsMoreUntilNoMoreData() {
        RefreshListView list = new RefreshListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        list.setXListViewListener(new RefreshListView.IXListViewListener() {
            public void onRefresh() { calls.add("refresh"); }
            public void onLoadMore() { calls.add("more"); }
        });
        list.setPullLoadEnable(true);
        // Adding a header or footer wraps the adapter in a HeaderViewListAdapter; position 0 is
        // the header, and its first child is the part whose height is asserted.
        View header = ((ViewGroup) ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list)).getChildAt(0);
        // Position 3 comes after one header and the two items, so it is the footer.
        View footer = ((HeaderViewListAdapter) list.getAdapter()).getView(3, null, list);
        View more = ((ViewGroup) footer).getChildAt(0);
        // The header's open height in pixels, 60dp times density, which the assertions below
        // expect.
        int headerHeight = (int) (60 * activity.getResources().getDisplayMetrics().density);

        // A short pull (under the header height after the 1.8 damping) springs back without refreshing.
        touch(list, MotionEvent.ACTION_DOWN, 0);
        touch(list, MotionEvent.ACTION_MOVE, headerHeight);
        touch(list, MotionEvent.ACTION_UP, headerHeight);
        // The main looper is paused in tests; idleFor runs the work posted within one second, so
        // the header has settled before its height is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(calls.isEmpty());
        assertEquals(0, header.getLayoutParams().height);

        // A pull past it refreshes once and holds the header open until stopRefresh.
        touch(list, MotionEvent.ACTION_DOWN, 0);
        // Three header heights after the 1.8 damping give about 1.67 header heights, so this pull
        // passes the threshold.
        touch(list, MotionEvent.ACTION_MOVE, headerHeight * 3);
        touch(list, MotionEvent.ACTION_UP, headerHeight * 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("refresh"), calls);
        assertEquals(headerHeight, header.getLayoutParams().height);
        list.stopRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, header.getLayoutParams().height);

        // Tapping the footer loads more; after stopLoadMoreAtEnd (no more data) it does not, until loading is re-enabled.
        more.performClick();
        assertEquals(Arrays.asList("refresh", "more"), calls);
        list.stopLoadMoreAtEnd();
        more.performClick();
        // Still two, so the tap after stopLoadMoreAtEnd reached no listener.
        assertEquals(2, calls.size());
        list.setPullLoadEnable(true);
        more.performClick();
        assertEquals(Arrays.asList("refresh", "more", "more"), calls);
    }

    @Test
    public void flowLayoutWrapsChildrenIntoRows() {
        FlowLayout flow = new FlowLayout(activity);
        flow.setVerticalSpacing(7);
        // 10dp in pixels, the horizontal gap the test expects between children in a row.
        int gap = (int) (10 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < 3; i++) {
            flow.addView(new View(activity), new ViewGroup.LayoutParams(100, 20));
        }
        // A width of 200 + gap fits two 100-pixel children and one gap, so the third wraps: child
        // 1 at left 100 + gap, child 2 at top 20 + 7 = 27, and a total height of 47. UNSPECIFIED
        // lets the layout report its natural height.
        flow.measure(View.MeasureSpec.makeMeasureSpec(200 + gap, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // getTop and getLeft are set only by layout, so measuring alone would leave every child at
        // zero.
        flow.layout(0, 0, 200 + gap, flow.getMeasuredHeight());
        assertEquals(20 + 7 + 20, flow.getMeasuredHeight());
        assertEquals(0, flow.getChildAt(1).getTop());
        assertEquals(100 + gap, flow.getChildAt(1).getLeft());
        assertEquals(27, flow.getChildAt(2).getTop());
        assertEquals(0, flow.getChildAt(2).getLeft());
    }

    @Test
    public void switchButtonTogglesOnClickAndReports() {
        SwitchButton button = new SwitchButton(activity);
        // Starting checked means the first click must report false and the second true.
        button.setChecked(true);
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton b, boolean isChecked) { calls.add("checked=" + isChecked); }
        });
        button.performClick();
        button.performClick();
        assertEquals(Arrays.asList("checked=false", "checked=true"), calls);
    }

    @Test
    public void appointTimeDialogShowsDaysAndSlotsEachTimeItIsCreated() {
        // A response with one day and one hour slot, so each adapter should hold one item.
        String json = "{\"status\":\"1\",\"data\":{\"now\":\"0\",\"result\":[{\"k\":\"12-18周五\",\"v\":[{\"hour\":\"10:00\",\"status\":\"0\"}]}]}}";
        SelectAppointTimeDialog.Builder builder = new SelectAppointTimeDialog.Builder(activity, json, 0, -1, 0);
        builder.create();
        // The first dialog is discarded; the test checks that a second create from the same
        // builder still fills both lists.
        SelectAppointTimeDialog again = builder.create();
        Adapter days = ((AdapterView<?>) again.findViewById(R.id.hlv_dialog_select_appoint_time_dates)).getAdapter();
        Adapter slots = ((AdapterView<?>) again.findViewById(R.id.gv_dialog_select_appoint_time_time)).getAdapter();
        // A missing adapter counts as zero items, so the assertion fails on the count rather than
        // with a NullPointerException.
        assertEquals(1, days == null ? 0 : days.getCount());
        assertEquals(1, slots == null ? 0 : slots.getCount());
    }

    @Test
    public void updateDialogIsForcedOnlyBelowMinCode() {
        LocationBean.Version version = new LocationBean.Version();
        version.now = "2.1";
        DialogInterface.OnClickListener record = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { calls.add("which=" + which); }
        };
        // The two builders differ in the second and fourth arguments; this one is expected to be
        // forced: no cancel button, and back does not close it.
        UpdateDialog forced = new UpdateDialog.Builder(activity, 1, version, false)
                .setPositiveButton(record).setNegativeButton(record).create();
        forced.show();
        assertEquals(View.GONE, forced.findViewById(R.id.bt_dialog_update_cancel).getVisibility());
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        // Gives the first recorded entry, BUTTON_POSITIVE.
        forced.findViewById(R.id.bt_dialog_update_confirm).performClick();

        UpdateDialog optional = new UpdateDialog.Builder(activity, 0, version, true)
                .setPositiveButton(record).setNegativeButton(record).create();
        optional.show();
        optional.findViewById(R.id.bt_dialog_update_cancel).performClick();
        // Positive comes from the forced dialog's confirm and negative from the optional dialog's
        // cancel, in that order.
        assertEquals(Arrays.asList("which=" + DialogInterface.BUTTON_POSITIVE, "which=" + DialogInterface.BUTTON_NEGATIVE), calls);
        // Unlike the forced one, the optional dialog closes on back.
        optional.onBackPressed();
        assertFalse(optional.isShowing());
    }
}
