/*
 * Starts at home through BrowseSteps.start, opens the city picker from the home tab and picks the
 * second opened city. It then checks the choice three ways: the home label, the name and id saved
 * in preferences, and the stylists a category shows afterwards.
 */
package com.fenronix.unicorn;

import static com.fenronix.unicorn.BrowseSteps.category;
import static com.fenronix.unicorn.BrowseSteps.list;
import static com.fenronix.unicorn.BrowseSteps.start;
import static com.fenronix.unicorn.BrowseSteps.tap;
import static com.fenronix.unicorn.BrowseSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.fenronix.unicorn.utils.SharedPreferenceUtils;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choose the service city; the choice is shown, kept, and the lists then come from that city. */
@RunWith(RobolectricTestRunner.class)
public class BrowseCityTest {
    /**
     * Set at the start of the test; close() would fail on a null host.
     */
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void chosenCityIsShownKeptAndUsed() throws Exception {
        host = new AppHost(false);
        Activity home = start(host);
        TextView city = (TextView) home.findViewById(R.id.bt_fragment_unicorn_pitch);
        assertEquals("北京市", city.getText().toString());
        tap(home.findViewById(R.id.rl_activitymain_pitch));
        Activity select = host.run(100);
        assertEquals("CitySelectActivity", select.getClass().getSimpleName());
        assertEquals("北京市", ((TextView) select.findViewById(R.id.tv_gps_city)).getText().toString());
        // The plan list holds two entries, and the open list names both cities in order, so
        // position 1 below is Shanghai.
        assertEquals(2, ((ListView) select.findViewById(R.id.lv_plancity)).getAdapter().getCount());
        ListView open = (ListView) select.findViewById(R.id.lv_opencity);
        assertEquals(Arrays.asList("北京市", "上海市"), texts(open, R.id.tv_listview_city_city));
        // A real 520 ms pause clears the app's 500 ms tap guard before the item click.
        Thread.sleep(520);
        open.performItemClick(null, 1, 0);
        // The picker closes and the same home activity is back on top.
        assertEquals(home, host.run(100));
        assertEquals("上海市", city.getText().toString());
        assertEquals("上海市", SharedPreferenceUtils.getString("user_choice_city", ""));
        // The chosen city's id is stored next to its name.
        assertEquals("310100", SharedPreferenceUtils.getString("user_chioce_city_id", ""));

        Activity details = category(host, home, 0, 0);
        tap(details.findViewById(R.id.toggle));
        // After the toggle, the stylist list must settle on exactly one stylist, Jason, from the
        // chosen city.
        assertTrue("Shanghai's stylists", host.runUntil(() -> texts(list(details, R.id.lv_man), R.id.tv_product_name).equals(Arrays.asList("Jason")), 5000));
    }
}
