package com.fenronix.unicorn;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenronix.unicorn.activity.GuideActivity;
import com.fenronix.unicorn.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: runs the app in its host (AppHost) from its launcher with the local server, and walks it
 * as a person would on a first start: through the guide to the home screen and each of its four tabs, saving a
 * picture of each screen under target/screens. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w375dp-h667dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost(true);
        Activity screen = host.launch(3000);
        if (screen instanceof GuideActivity) {
            ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_activity_guide_pages);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            host.run(500);
            screen.findViewById(R.id.bt_activity_guide_start).performClick();
            screen = host.run(5000);
        }
        if (screen instanceof HomeActivity) {
            int[] tabs = {R.id.home_unicorn, R.id.home_project, R.id.home_studio, R.id.home_my};
            String[] names = {"home", "project", "studio", "my"};
            for (int i = 0; i < tabs.length; i++) {
                View tab = screen.findViewById(tabs[i]);
                tab.performClick();
                host.run(4000);
                View guide = screen.findViewById(R.id.iv_t_guide);
                if (guide.getVisibility() == View.VISIBLE) guide.performClick();
                host.picture("HomeActivity-" + names[i]);
            }
        }
    }
}
