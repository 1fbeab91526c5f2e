/*
 * Checks in one test that Robolectric built the app's own Application class and that its static
 * scaling rates fit the display: WIDTH_RATE is screen width over 750, so a 480-pixel wide screen
 * gives 0.64, and FONT_SIZE_RATE is the smaller of the width and height rates. It also round-trips
 * a city id through SharedPreferenceUtils and reads the app name resource.
 */
package com.fenronix.unicorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.fenronix.unicorn.global.UnicornApplication;
import com.fenronix.unicorn.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's Application starts and scales the 750x1334 design to the screen. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void applicationScalesDesignToScreenAndKeepsSettings() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UnicornApplication);
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int width = res.getDisplayMetrics().widthPixels;
        assertEquals(width / 750f, UnicornApplication.WIDTH_RATE, 0.001f);
        assertEquals(Math.min(UnicornApplication.WIDTH_RATE, UnicornApplication.HEIGHT_RATE),
                UnicornApplication.FONT_SIZE_RATE, 0.001f);
        SharedPreferenceUtils.saveString("user_chioce_city_id", "310100");
        // The default differs from the saved value, so a match proves the save took effect.
        assertEquals("310100", SharedPreferenceUtils.getString("user_chioce_city_id", "110100"));
        assertEquals("独角兽", res.getString(R.string.app_name));
    }
}
