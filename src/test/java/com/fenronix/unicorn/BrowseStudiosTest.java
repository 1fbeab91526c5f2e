/*
 * Robolectric tests of the studios tab: the studio list, a poll row mixed into it, opening a
 * studio's detail, and the favourite button when logged out. The private helpers work in order.
 * studios() opens the tab and waits for three studio rows. vote() locates the poll row with poll()
 * and answers it. poll() is checked again after a reload to see whether the poll is still offered.
 */
package com.fenronix.unicorn;

import static com.fenronix.unicorn.BrowseSteps.list;
import static com.fenronix.unicorn.BrowseSteps.logIn;
import static com.fenronix.unicorn.BrowseSteps.start;
import static com.fenronix.unicorn.BrowseSteps.tap;
import static com.fenronix.unicorn.BrowseSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenronix.unicorn.bean.Studio;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The studios tab: the city's studios, the studio poll, opening a studio. */
@RunWith(RobolectricTestRunner.class)
public class BrowseStudiosTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    /** Position of the poll row in the studio list, -1 if none. */
    private static int poll(ListView list) {
        // Scans every adapter item, not only the rows on screen. A poll row is a ResultBean whose
        // type is "0", and the first such item is returned.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof Studio.DataBean.ResultBean
                    && "0".equals(((Studio.DataBean.ResultBean) list.getAdapter().getItem(i)).type)) return i;
        return -1;
    }

    private ListView studios(Activity home) {
        home.findViewById(R.id.home_studio).performClick();
        // Waiting for exactly three names keeps the test from reading the list while the server's
        // answer is still loading.
        host.runUntil(() -> texts(list(home, R.id.rlv_fragment_studio_list), R.id.tv_item_studio1_name).size() == 3, 5000);
        return list(home, R.id.rlv_fragment_studio_list);
    }

    /** Votes for the second answer in the poll row; gives the row. */
    private View vote(ListView list) throws InterruptedException {
        // The row is built fresh from the adapter, so the buttons and result block checked below
        // belong to this view.
        View row = list.getAdapter().getView(poll(list), null, list);
        tap(row.findViewById(R.id.bt_item_studio2_vote2));
        // The vote counts as done once the row's result block turns visible.
        host.runUntil(() -> row.findViewById(R.id.rl_item_studio2_result).getVisibility() == View.VISIBLE, 5000);
        return row;
    }

    @Test
    public void studiosPollAndOpeningOne() throws Exception {
        host = new AppHost(false);
        TestUser.login(host, "13800001101");
        ListView list = studios(start(host));
        assertEquals(Arrays.asList("独角兽·国贸店", "独角兽·三里屯店", "独角兽·中关村店"), texts(list, R.id.tv_item_studio1_name));
        View row = vote(list);
        assertEquals("五道口", ((TextView) row.findViewById(R.id.tv_item_studio2_result2_text)).getText().toString());

        // Waits out the app's 500 ms double-tap guard before the row tap.
        Thread.sleep(520);
        // Position 1 opens the first listed studio, as the name checked next shows. texts() skips
        // header rows, but this position does not.
        list.performItemClick(null, 1, 0);
        Activity studio = host.run(100);
        assertTrue(host.runUntil(() -> "独角兽·国贸店".equals(((TextView) studio.findViewById(R.id.tv_activity_studio_detail_name)).getText().toString()), 5000));
        tap(studio.findViewById(R.id.iv_activity_studio_detail_collect)); // a change there reloads the list
        host.run(500);
        studio.findViewById(R.id.iv_activity_studio_detail_back).performClick();
        assertTrue("the vote counted: the poll is done", host.runUntil(() -> poll(list) == -1, 5000));
    }

    /** Logged out, a vote just shows the standing; a favourite asks to log in, after which the list reloads. */
    @Test
    public void loggedOutFavouriteAsksToLogInThenTheListReloads() throws Exception {
        host = new AppHost(false);
        ListView list = studios(start(host));
        vote(list);
        // While logged out, tapping the favourite on row 1 opens LoginActivity instead of changing
        // the favourite.
        tap(list.getAdapter().getView(1, null, list).findViewById(R.id.iv_item_studio1_collect));
        Activity login = host.run(100);
        assertEquals("LoginActivity", login.getClass().getSimpleName());
        assertTrue(logIn(host, login, "13800001102"));
        // poll(list) > 0 also requires a poll row that is not the first item. Its vote buttons
        // being visible again means the reload rebuilt the row for a user who has not voted.
        assertTrue("list reloaded, the poll offered again", host.runUntil(() -> poll(list) > 0
                && list.getAdapter().getView(poll(list), null, list).findViewById(R.id.ll_item_studio2_vote).getVisibility() == View.VISIBLE, 5000));
    }
}
