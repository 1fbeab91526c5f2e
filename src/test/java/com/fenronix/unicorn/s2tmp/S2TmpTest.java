package com.fenronix.unicorn.s2tmp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.activity.*;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.*;
import java.net.*;
import java.time.Duration;
import java.util.Map;

import stubs.server.Server;

@RunWith(RobolectricTestRunner.class)
public class S2TmpTest {
    static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.app.example/api_v1/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    void idle(int ms) throws Exception {
        for (int t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void screens() throws Exception {
        Server.start();
        post("Oauth/api_get_sms", "phone=13800138000&type=login");
        String login = post("Oauth/login_with_vrcode", "phone=13800138000&vrcode=" + Server.lastCode("13800138000"));
        Map<?, ?> d = (Map<?, ?>) new Gson().fromJson(login, Map.class).get("data");
        SharedPreferenceUtils.saveString("oauth_token", (String) d.get("oauth_token"));
        SharedPreferenceUtils.saveString("oauth_token_secret", (String) d.get("oauth_token_secret"));
        SharedPreferenceUtils.saveBoolean("is_login", true);

        Activity s = Robolectric.buildActivity(StudioDetailActivity.class, new Intent().putExtra("s_id", "1")).setup().get();
        idle(1500);
        System.out.println("studio: " + text(s, R.id.tv_activity_studio_detail_name) + " | " + text(s, R.id.tv_activity_studio_detail_address)
                + " | " + text(s, R.id.tv_activity_studio_detail_craftsman_count) + " | " + text(s, R.id.tv_activity_studio_detail_evaluate)
                + " craftsmen=" + ((ViewGroup) s.findViewById(R.id.ll_activity_studio_detail_craftsman)).getChildCount());
        assertFalse(text(s, R.id.tv_activity_studio_detail_name).isEmpty());
        s.findViewById(R.id.iv_activity_studio_detail_collect).performClick();
        idle(1000);
        assertEquals(1000, shadowOf(s).getResultCode());
        Thread.sleep(600);
        s.findViewById(R.id.tv_activity_studio_detail_appoint).performClick();
        Intent next = shadowOf(s).getNextStartedActivity();
        System.out.println("studio appoint -> " + next.getComponent().getShortClassName() + " " + next.getExtras());
        Thread.sleep(600);
        s.findViewById(R.id.tv_activity_studio_detail_evaluate).performClick();
        next = shadowOf(s).getNextStartedActivity();
        System.out.println("studio evaluate -> " + next.getComponent().getShortClassName() + " " + next.getExtras());
        Thread.sleep(600);
        s.findViewById(R.id.tv_activity_studio_detail_address).performClick();
        next = shadowOf(s).getNextStartedActivity();
        System.out.println("studio map -> " + next.getComponent().getShortClassName() + " " + next.getExtras());

        Activity m = Robolectric.buildActivity(ManDetailActivity.class, new Intent().putExtra("c_id", "1").putExtra("ot_id", "1")).setup().get();
        idle(1500);
        System.out.println("man: " + text(m, R.id.tv_activity_man_detail_nickname) + " | " + text(m, R.id.tv_activity_man_detail_price) + " | "
                + text(m, R.id.tv_activity_man_detail_studio) + " | " + text(m, R.id.tv_activity_man_detail_evaluate)
                + " works=" + ((ViewGroup) m.findViewById(R.id.ll_activity_man_detail_works)).getChildCount());
        assertFalse(text(m, R.id.tv_activity_man_detail_nickname).isEmpty());
        Thread.sleep(600);
        m.findViewById(R.id.tv_activity_man_detail_appoint).performClick();
        idle(1500);
        next = shadowOf(m).getNextStartedActivity();
        System.out.println("man appoint -> " + next.getComponent().getShortClassName() + " " + next.getStringExtra("json").substring(0, 80));
        Thread.sleep(600);
        m.findViewById(R.id.tv_activity_man_detail_works).performClick();
        next = shadowOf(m).getNextStartedActivity();
        System.out.println("man works -> " + next.getComponent().getShortClassName() + " " + next.getIntExtra("C_ID", 0));
        Thread.sleep(600);
        m.findViewById(R.id.iv_activity_man_detail_collect).performClick();
        idle(1000);
        Activity m2 = Robolectric.buildActivity(ManDetailActivity.class, new Intent().putExtra("c_id", "1").putExtra("not_appoint", true)).setup().get();
        assertEquals(View.GONE, m2.findViewById(R.id.tv_activity_man_detail_appoint).getVisibility());

        Activity p = Robolectric.buildActivity(ProjectDetailActivity.class, new Intent().putExtra("goods_id", "1").putExtra("ot_id", "1")).setup().get();
        idle(1500);
        System.out.println("project: " + text(p, R.id.tv_activity_project_detail_name) + " | " + text(p, R.id.tv_activity_project_detail_price) + " | "
                + text(p, R.id.tv_activity_project_detail_hours) + " | " + text(p, R.id.tv_activity_project_detail_barber) + " | " + text(p, R.id.tv_activity_project_detail_studio));
        assertFalse(text(p, R.id.tv_activity_project_detail_name).isEmpty());
        Thread.sleep(600);
        p.findViewById(R.id.iv_activity_project_detail_collect).performClick();
        idle(1000);
        Thread.sleep(600);
        p.findViewById(R.id.tv_activity_project_detail_appoint).performClick();
        idle(1500);
        next = shadowOf(p).getNextStartedActivity();
        System.out.println("project appoint -> " + next.getComponent().getShortClassName() + " " + next.getStringExtra("json").substring(0, 80));

        Activity col = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        idle(2000);
        ListView lv = col.findViewById(R.id.ratlv_fragment_collection_project_list).findViewById(R.id.lv);
        System.out.println("collection projects rows=" + lv.getAdapter().getCount());

        Activity a = Robolectric.buildActivity(AbleDiscountActivity.class, new Intent().putExtra("money", "300.00")).setup().get();
        idle(1500);
        ListView al = a.findViewById(R.id.lv_activity_able_discount);
        System.out.println("able coupons=" + (al.getAdapter() == null ? -1 : al.getAdapter().getCount()));
        if (al.getAdapter() != null && al.getAdapter().getCount() > 0) {
            al.performItemClick(al.getChildAt(0), 0, 0);
            System.out.println("able result " + shadowOf(a).getResultCode() + " uc_id=" + shadowOf(a).getResultIntent().getStringExtra("uc_id"));
        }

        Activity e = Robolectric.buildActivity(NowEvaluateActivity.class, new Intent().putExtra("order_id", "999")).setup().get();
        idle(1000);
        System.out.println("now evaluate loaded, name=" + text(e, R.id.tv_activity_now_evaluate_studio_name));
    }
}
