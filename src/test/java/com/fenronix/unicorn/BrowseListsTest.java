/*
 * Robolectric tests that drive the home screen's browsing lists through the BrowseSteps helpers.
 * They cover opening a category's product list, sorting the project tab by price, narrowing it
 * with the drawer filter, and switching to the stylist list with the toggle. Each test creates its
 * own AppHost in its body, and the @After method closes it. Lists are read back as row texts. Each
 * wait goes through host.runUntil with a 5000 ms limit, so that answers from the server can arrive
 * first.
 */
package com.fenronix.unicorn;

import static com.fenronix.unicorn.BrowseSteps.category;
import static com.fenronix.unicorn.BrowseSteps.filter;
import static com.fenronix.unicorn.BrowseSteps.list;
import static com.fenronix.unicorn.BrowseSteps.products;
import static com.fenronix.unicorn.BrowseSteps.start;
import static com.fenronix.unicorn.BrowseSteps.tap;
import static com.fenronix.unicorn.BrowseSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Browse categories, products and stylists, and filter (home categories, tab 1). */
@RunWith(RobolectricTestRunner.class)
public class BrowseListsTest {
    private AppHost host;

    @After
    public void close() {
        host.close();
    }

    @Test
    public void categoryShowsItsProductsAndTheDrawerAndSwitchChangeTheList() throws Exception {
        host = new AppHost(false);
        Activity details = category(host, start(host), 0, 2); // 美发 / 染发
        assertEquals("HomeDetailsActivity", details.getClass().getSimpleName());
        assertEquals(Arrays.asList("潮色挑染"), products(host, details));
        filter(host, details, 0, "不限");
        // Picking the group-0 option that contains the given text widens the list from the single
        // product to four. runUntil polls because the reloaded list arrives asynchronously.
        assertTrue(host.runUntil(() -> products(host, details).size() == 4, 5000));
        tap(details.findViewById(R.id.toggle));
        // The toggle swaps the product list for the stylist list lv_man, whose rows reuse
        // tv_product_name for the name.
        assertTrue("stylists of Beijing", host.runUntil(() -> texts(list(details, R.id.lv_man), R.id.tv_product_name).size() == 5, 5000));
    }

    @Test
    public void projectTabSortsByPriceFiltersAndSwitchesToStylists() throws Exception {
        host = new AppHost(false);
        Activity home = start(host);
        home.findViewById(R.id.home_project).performClick();
        assertEquals(Arrays.asList("男士精剪造型", "日系空气烫", "潮色挑染", "深层修护套餐"), products(host, home));
        tap(home.findViewById(R.id.rl_sub_2));
        // The first tap on rl_sub_2 sorts one way and the second tap reverses it, as the next
        // assertion's reversed order shows.
        assertTrue(host.runUntil(() -> products(host, home).equals(Arrays.asList("男士精剪造型", "深层修护套餐", "日系空气烫", "潮色挑染")), 5000));
        tap(home.findViewById(R.id.rl_sub_2));
        assertTrue(host.runUntil(() -> products(host, home).equals(Arrays.asList("潮色挑染", "日系空气烫", "深层修护套餐", "男士精剪造型")), 5000));
        filter(host, home, 1, "男士");
        assertTrue(host.runUntil(() -> products(host, home).equals(Arrays.asList("深层修护套餐", "男士精剪造型")), 5000));
        tap(home.findViewById(R.id.toggle));
        assertTrue(host.runUntil(() -> texts(list(home, R.id.lv_man), R.id.tv_product_name).size() == 5, 5000));
    }

    /** A category the server has no product for shows the "no data" picture. */
    @Test
    public void categoryWithoutProductsShowsNoData() throws Exception {
        host = new AppHost(false);
        Activity details = category(host, start(host), 1, 1); // 美甲 / 彩绘美甲
        assertTrue(host.runUntil(() -> details.findViewById(R.id.iv_none_data).getVisibility() == View.VISIBLE, 5000));
        assertEquals(0, texts(list(details, R.id.lv_product), R.id.tv_product_name).size());
    }
}
