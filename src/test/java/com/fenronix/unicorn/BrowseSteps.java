package com.fenronix.unicorn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.fenronix.unicorn.view.RefreshAndTopListView;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Server;

/** The Browse tests' shared steps of a user. */
final class BrowseSteps {

    /**
     * Starts the app as a returning user: an earlier session has kept the server's location answer. (In the host the
     * splash's 2 s pass at once, before any answer can come, so a first session's home never sees one.)
     */
    static Activity start(AppHost host) {
        SharedPreferenceUtils.saveBoolean("is_first_enter", false);
        host.launch(0);
        host.runUntil(() -> !SharedPreferenceUtils.getString("location", "").isEmpty()
                && !SharedPreferenceUtils.getString("h5_activity", "").isEmpty(), 5000);
        host.close();
        return host.launch(500);
    }

    /** Taps once the app's 500 ms guard against double taps (Tools.notClick) has passed. */
    static void tap(View v) throws InterruptedException {
        Thread.sleep(520);
        v.performClick();
    }

    /** Home tab: opens the category group and taps its item (HomeDetailsActivity). */
    static Activity category(AppHost host, Activity home, int group, int item) throws InterruptedException {
        ExpandableListView elv = (ExpandableListView) home.findViewById(R.id.elv_fragment_unicorn_elist);
        host.runUntil(() -> elv.getExpandableListAdapter() != null && elv.getExpandableListAdapter().getGroupCount() > group, 5000);
        elv.expandGroup(group);
        host.run(100);
        Thread.sleep(520);
        elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, item)), 0);
        return host.run(100);
    }

    static ListView list(Activity a, int id) {
        return list(a.getWindow().getDecorView(), id);
    }

    static ListView list(View root, int id) {
        View v = root.findViewById(id);
        return v instanceof RefreshAndTopListView ? ((RefreshAndTopListView) v).getListView() : (ListView) v;
    }

    /** The text of the view textId in each row of the list, headers and footers left out. */
    static List<String> texts(ListView l, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = l == null ? 0 : l.getHeaderViewsCount(); l != null && l.getAdapter() != null && i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
            TextView t = (TextView) l.getAdapter().getView(i, null, l).findViewById(textId);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** Waits for the product list of the screen to show, and gives its names. */
    static List<String> products(AppHost host, Activity a) {
        host.runUntil(() -> !texts(list(a, R.id.lv_product), R.id.tv_product_name).isEmpty(), 5000);
        return texts(list(a, R.id.lv_product), R.id.tv_product_name);
    }

    /** 筛选: opens the drawer, picks the option of the group and confirms. The host draws no frames, so they are drawn here. */
    static void filter(AppHost host, Activity a, int group, String option) throws InterruptedException {
        tap(a.findViewById(R.id.rl_sub_3));
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.dl_home);
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60 && !drawer.isDrawerOpen(Gravity.RIGHT); i++) {
            host.run(0);
            a.getWindow().getDecorView().draw(canvas);
        }
        ((ListView) a.findViewById(R.id.lv_drawer_menu)).performItemClick(null, group, 0);
        ListView options = (ListView) a.findViewById(R.id.lv_drawer);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            TextView o = (TextView) options.getAdapter().getView(i, null, options).findViewById(R.id.tv_menu_option);
            if (o.getText().toString().contains(option)) o.performClick();
        }
        a.findViewById(R.id.tv_sure).performClick();
        host.run(100);
    }

    /** Logs in with an SMS code on the LoginActivity the app opened; tells whether it closed. */
    static boolean logIn(AppHost host, Activity login, String phone) throws InterruptedException {
        ((EditText) login.findViewById(R.id.et_activity_login_phone)).setText(phone);
        tap(login.findViewById(R.id.bt_activity_login_vrcode));
        host.runUntil(() -> Server.lastCode(phone) != null, 5000);
        ((EditText) login.findViewById(R.id.et_activity_login_vrcode)).setText(Server.lastCode(phone));
        login.findViewById(R.id.bt_activity_login_confirm).performClick();
        return host.runUntil(login::isDestroyed, 5000);
    }
}
