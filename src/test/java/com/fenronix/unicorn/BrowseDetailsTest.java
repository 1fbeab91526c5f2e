/*
 * Checks the detail screens opened from the product and studio lists, and the favourites they feed
 * into the Collection screen. A logged-in user favourites one product, one stylist and one studio
 * through the favourite helper; the test then reads each Collection tab and removes the product
 * there. The second test checks that favouriting while logged out opens the login screen. The
 * explicit 520 ms sleeps before item clicks clear the app's 500 ms tap guard.
 */
package com.fenronix.unicorn;

import static com.fenronix.unicorn.BrowseSteps.list;
import static com.fenronix.unicorn.BrowseSteps.products;
import static com.fenronix.unicorn.BrowseSteps.start;
import static com.fenronix.unicorn.BrowseSteps.tap;
import static com.fenronix.unicorn.BrowseSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The product, stylist and studio details from the lists; favourites and the Collection screen. */
@RunWith(RobolectricTestRunner.class)
public class BrowseDetailsTest {
    /**
     * Set at the start of every test; close() would fail on a null host.
     */
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    /** Waits for the detail screen's text view to show the server's value, favourites it, and goes back. */
    private void favourite(Activity detail, int nameId, String name, int collectId, int backId) throws InterruptedException {
        // The name view fills only when the server's detail arrives, so the favourite is tapped on
        // a loaded item.
        assertTrue(name, host.runUntil(() -> name.equals(((TextView) detail.findViewById(nameId)).getText().toString()), 5000));
        tap(detail.findViewById(collectId));
        // Waits until the latest toast reports the favourite was saved.
        assertTrue(host.runUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Back is a plain click, and run(100) lets the detail screen close.
        detail.findViewById(backId).performClick();
        host.run(100);
    }

    @Test
    public void detailsShowTheServersDataAndFavouritesFillTheCollection() throws Exception {
        host = new AppHost(false);
        TestUser.login(host, "13800001103");
        Activity home = start(host);
        home.findViewById(R.id.home_project).performClick();
        products(host, home);
        Thread.sleep(520);
        // Clicks list position 1; the detail it opens must show 男士精剪造型.
        list(home, R.id.lv_product).performItemClick(null, 1, 0);
        favourite(host.run(100), R.id.tv_activity_project_detail_name, "男士精剪造型", R.id.iv_activity_project_detail_collect, R.id.iv_activity_project_detail_back);

        home.findViewById(R.id.home_studio).performClick();
        assertTrue(host.runUntil(() -> texts(list(home, R.id.rlv_fragment_studio_list), R.id.tv_item_studio1_name).size() > 0, 5000));
        Thread.sleep(520);
        list(home, R.id.rlv_fragment_studio_list).performItemClick(null, 1, 0);
        Activity studio = host.run(100);
        // The craftsman row fills once the studio's detail arrives; its first child opens that
        // stylist's detail.
        assertTrue(host.runUntil(() -> ((LinearLayout) studio.findViewById(R.id.ll_activity_studio_detail_craftsman)).getChildCount() > 0, 5000));
        tap(((LinearLayout) studio.findViewById(R.id.ll_activity_studio_detail_craftsman)).getChildAt(0));
        favourite(host.run(100), R.id.tv_activity_man_detail_nickname, "Tony", R.id.iv_activity_man_detail_collect, R.id.iv_activity_man_detail_back);
        // The stylist was favourited and closed first, which leaves the studio detail on top to
        // favourite next.
        favourite(studio, R.id.tv_activity_studio_detail_name, "独角兽·国贸店", R.id.iv_activity_studio_detail_collect, R.id.iv_activity_studio_detail_back);

        home.findViewById(R.id.home_my).performClick();
        tap(home.findViewById(R.id.rl_fragment_my_collection));
        Activity collection = host.run(100);
        // Kept so that it can be read again after the tab switches return to projects.
        ListView mine = list(collection, R.id.ratlv_fragment_collection_project_list);
        assertTrue(host.runUntil(() -> texts(mine, R.id.tv_product_name).equals(Arrays.asList("男士精剪造型")), 5000));
        collection.findViewById(R.id.tv_activity_collection_studio).performClick();
        assertTrue(host.runUntil(() -> texts(list(collection, R.id.ratlv_fragment_collection_studio_list), R.id.tv_item_studio1_name)
                .equals(Arrays.asList("独角兽·国贸店")), 5000));
        collection.findViewById(R.id.tv_activity_collection_man).performClick();
        // Found as the lv inside the parent of the stylist tab's empty-state image.
        View men = (View) collection.findViewById(R.id.iv_fragment_collection_man_default).getParent();
        assertTrue(host.runUntil(() -> texts(list(men, R.id.lv), R.id.tv_product_name).equals(Arrays.asList("Tony")), 5000));

        collection.findViewById(R.id.tv_activity_collection_project).performClick();
        // Taps the favourite mark on a fresh row view for position 1; the wait that follows
        // expects the list to empty and the empty-state image to show.
        tap(mine.getAdapter().getView(1, null, mine).findViewById(R.id.iv_product_collection));
        assertTrue("un-favourited", host.runUntil(() -> texts(mine, R.id.tv_product_name).equals(Collections.emptyList())
                && collection.findViewById(R.id.iv_fragment_collection_project_default).getVisibility() == View.VISIBLE, 5000));
    }

    /** Logged out, the favourite marks of the product list and of a detail ask to log in. */
    @Test
    public void loggedOutFavouriteAsksToLogIn() throws Exception {
        host = new AppHost(false);
        Activity home = start(host);
        home.findViewById(R.id.home_project).performClick();
        products(host, home);
        ListView products = list(home, R.id.lv_product);
        // Logged out, the favourite mark on a product row must open LoginActivity.
        tap(products.getAdapter().getView(1, null, products).findViewById(R.id.iv_product_collection));
        assertEquals("LoginActivity", host.run(100).getClass().getSimpleName());
        // Closing login returns to home, so the product list can be clicked next.
        host.top().finish();
        host.run(100);
        Thread.sleep(520);
        products.performItemClick(null, 1, 0);
        Activity detail = host.run(100);
        assertTrue(host.runUntil(() -> "男士精剪造型".equals(((TextView) detail.findViewById(R.id.tv_activity_project_detail_name)).getText().toString()), 5000));
        tap(detail.findViewById(R.id.iv_activity_project_detail_collect));
        // The detail screen's favourite mark also leads to LoginActivity.
        assertEquals("LoginActivity", host.run(100).getClass().getSimpleName());
    }
}
