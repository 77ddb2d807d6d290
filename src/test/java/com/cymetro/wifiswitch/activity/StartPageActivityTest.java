/*
 * Robolectric tests of the start page, which creates weather.db during setup, finishes within 2000
 * ms of main-looper time and starts the next screen, the intent startAndWait returns. The first
 * run goes to the three-page guide, whose last page opens login. Later runs go straight to login,
 * so the second test calls startAndWait twice in the same app to reach that case.
 */
package com.cymetro.wifiswitch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cymetro.wifiswitch.AppTest;
import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.weather.WeatherDBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class StartPageActivityTest extends AppTest {

    private Intent startAndWait() {
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        // The weather database must already exist right after setup, before any looper time
        // passes.
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("weather.db").exists());
        // Advances the main looper 2000 ms, long enough for the start page's delayed switch to
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(start.isFinishing());
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsGuideWhoseLastPageOpensLogin() {
        Intent next = startAndWait();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide_page);
        // The guide has three pages, indexes 0 to 2.
        assertEquals(3, pager.getAdapter().getCount());
        // The pager keeps neighbouring pages as children, so the start button is chosen by
        // visibility rather than by child index.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        View button = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.btn_start);
            if (b.getVisibility() == View.VISIBLE) button = b;
        }
        button.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterRunGoesStraightToLoginWithWeatherData() {
        // The first start uses up the first run, so the second start takes the later path.
        startAndWait();
        Intent next = startAndWait();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The later run must find rows in YahooInfo.
        assertTrue(new WeatherDBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("select * from YahooInfo", null).getCount() > 0);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.et_idInput_login).isShown());
    }
}
