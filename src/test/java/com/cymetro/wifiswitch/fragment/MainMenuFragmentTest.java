/*
 * Logs a new account into MainActivity and checks its left menu. The weather panel must fill in
 * once a location is known and must follow the language flag, and two menu entries must open the
 * help pages and the product demo. A menu entry is reached by tapping the content's top bar,
 * idling the main looper and clicking a list position; the started intent is then built into the
 * next activity by hand. Drawables are identified by the resource id that Robolectric records when
 * each one is created.
 */
package com.cymetro.wifiswitch.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cymetro.wifiswitch.AppTest;
import com.cymetro.wifiswitch.MyApplication;
import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.activity.HelpActivity;
import com.cymetro.wifiswitch.activity.MainActivity;
import com.cymetro.wifiswitch.activity.ShowActivity;
import com.cymetro.wifiswitch.adapter.ShowFragmentAdapter;
import com.cymetro.wifiswitch.weather.WeatherDBManager;
import com.cymetro.wifiswitch.weather.WeatherHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;

/** The left menu of MainActivity: its weather panel, Help and the product demo. */
public class MainMenuFragmentTest extends AppTest {

    @After
    public void english() {
        // isEnglish is static and the weather test sets it to false, so it is put back after every
        // test.
        MyApplication.isEnglish = true;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Opens the left menu from the top bar and taps its entry at position. */
    private static Intent menuEntry(MainActivity main, int position) {
        // findViewById returns the first match, so searching inside activity_main first picks that
        // bar rather than another view with the same id.
        main.findViewById(R.id.activity_main).findViewById(R.id.layout_leftBar_topCtrlBar).performClick(); // the content's own bar
        // Idling runs the queued main-thread work, so the menu is open before isShown is checked.
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) main.findViewById(R.id.lv_menuList_mainMenuFrgmt);
        assertTrue(menu.isShown());
        shadowOf(menu).performItemClick(position);
        // The tap only records the activity it starts; callers build that activity from the
        // returned intent.
        return shadowOf(main).getNextStartedActivity();
    }

    private static int resId(ImageView v, boolean background) {
        // getCreatedFromResId gives the drawable resource that the image or background was loaded
        // from, for comparison with R.drawable ids.
        return shadowOf(background ? v.getBackground() : v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void leftMenuShowsWeatherOnceAPlaceBecomesKnown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        new WeatherDBManager(app).copyDatabase(); // as StartPageActivity does
        Field single = WeatherHelper.class.getDeclaredField("instance"); // a request of another test may be pending
        single.setAccessible(true);
        // Once the field is nulled, the next use builds a fresh helper, so no earlier answer can
        // fill this panel.
        single.set(null, null);

        MainActivity main = logIn(newAccount()); // no location yet
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(main, R.id.tv_weather_city_mainMenuFrgmt));
        Location newYork = new Location(LocationManager.GPS_PROVIDER);
        newYork.setLatitude(40.65);
        newYork.setLongitude(-73.95);
        newYork.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, newYork);
        // Pausing and resuming makes the screen look for a location again. The weather arrives
        // later, so the test polls for the city rather than idling once.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor(() -> text(main, R.id.tv_weather_city_mainMenuFrgmt).length() > 0);
        assertEquals("New York", text(main, R.id.tv_weather_city_mainMenuFrgmt));
        assertEquals("Snow", text(main, R.id.tv_weather_state_mainMenuFrgmt)); // code 16 through weather.db
        // Worked: -4 × 9/5 + 32 = 24.8 and 1 × 9/5 + 32 = 33.8, shown as 24 and 33.
        assertEquals("24℉ - 33℉", text(main, R.id.tv_weather_temperature_mainMenuFrgmt)); // -4..1 °C, truncated
        // The English date must parse as day, short month name and year in US form, and the
        // weekday shown must be that date's short name.
        LocalDate day = LocalDate.parse(text(main, R.id.tv_weather_date_mainMenuFrgmt), DateTimeFormatter.ofPattern("d MMM yyyy", Locale.US));
        assertEquals(day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US), text(main, R.id.tv_weather_week_mainMenuFrgmt));

        MyApplication.isEnglish = false;
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("雪", text(main, R.id.tv_weather_state_mainMenuFrgmt));
        assertEquals("-4℃ - 1℃", text(main, R.id.tv_weather_temperature_mainMenuFrgmt));
        // DayOfWeek ordinals start with Monday at 0, so Monday gives 星期一 and Sunday, ordinal 6,
        // gives 星期日.
        assertEquals("星期" + "一二三四五六日".charAt(day.getDayOfWeek().ordinal()), text(main, R.id.tv_weather_week_mainMenuFrgmt));
        // The Chinese date is written as digits in year-month-day order.
        assertTrue(text(main, R.id.tv_weather_date_mainMenuFrgmt).matches("\\d{4}-\\d\\d-\\d\\d"));
    }

    @Test
    public void helpFromLeftMenuMovesThroughItsPages() throws Exception {
        Intent next = menuEntry(logIn(newAccount()), 2);
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) help.findViewById(R.id.vp_guide_page);
        assertEquals(3, pager.getAdapter().getCount());
        int[] dots = { R.id.imageVIew1, R.id.imageVIew2, R.id.imageVIew3 };
        for (int page = 0; page < 3; page++) {
            // On each page, only that page's dot has the help_selected background; the other dots
            // show help_normal.
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < 3; i++)
                assertEquals(i == page ? R.drawable.help_selected : R.drawable.help_normal, resId((ImageView) help.findViewById(dots[i]), true));
        }
        // After the third page is reached, the pager's last child view shows help_03.
        assertEquals(R.drawable.help_03, resId((ImageView) pager.getChildAt(pager.getChildCount() - 1), false));
    }

    @Test
    public void demoFromLeftMenuAnimatesThePageShownAndMarksItInTheGrid() throws Exception {
        Intent next = menuEntry(logIn(newAccount()), 1);
        assertEquals(ShowActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ShowActivity> controller = Robolectric.buildActivity(ShowActivity.class, next).setup();
        ShowActivity show = controller.get();
        ViewPager pager = (ViewPager) show.findViewById(R.id.vp_show);
        GridView grid = (GridView) show.findViewById(R.id.gv_show);
        ShowFragmentAdapter pages = (ShowFragmentAdapter) pager.getAdapter();
        assertEquals(4, pages.getCount());
        int[] marked = { R.drawable.show_02, R.drawable.show_04, R.drawable.show_06, R.drawable.show_08 };
        int[] plain = { R.drawable.show_01, R.drawable.show_03, R.drawable.show_05, R.drawable.show_07 };
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page);
            if (page > 0) // the page left is reset
                assertEquals(View.GONE, ((ViewGroup) pages.getItem(page - 1).getView()).getChildAt(0).getVisibility());
            ViewGroup shown = (ViewGroup) pages.getItem(page).getView();
            // The shown page's first two children become visible only after a delay, so the test
            // polls for both.
            waitFor(() -> shown.getChildAt(0).getVisibility() == View.VISIBLE && shown.getChildAt(1).getVisibility() == View.VISIBLE);
            for (int i = 0; i < 4; i++)
                assertEquals(i == page ? marked[i] : plain[i], resId((ImageView) grid.getChildAt(i), false));
        }
        controller.pause().stop().destroy();
    }
}
