/*
 * Robolectric tests for the phone settings screen: dataManager defaults, the intro pager, theme
 * and rotation stepping with wraparound, the delayed dim-mode bar, the clock and date checkboxes,
 * and settings surviving a restart. Each control updates the preview, saves a preference and sends
 * its value to the watch through the data layer. sent() reads those values back as services
 * started on the app, each with a path and a data map. start() assigns main, which the click,
 * boxes and image helpers then use.
 */
package com.ralsania.wearchargingwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.android.gms.wearable.WearableListenerService;
import com.ralsania.wearchargingwidget.display.activity.IntroActivity;
import com.ralsania.wearchargingwidget.display.activity.MainActivity;
import com.ralsania.wearchargingwidget.framework.managers.dataManager;
import com.ralsania.wearchargingwidget.framework.managers.preferenceManager;
import com.ralsania.wearchargingwidget.framework.weather.WeatherFetch;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class PhoneSettingsTest extends AppTestBase {

    private MainActivity main;

    private MainActivity start() {
        return main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    /** 12h, 24h, date 1, date 2, full charge: 1 where checked. */
    private String boxes() {
        // Builds a five-digit 0/1 string in a fixed order, e.g. "10101" means 12h, date 1 and full
        // charge checked.
        String s = "";
        for (int id : new int[] {R.id.clocks_mode_12h, R.id.clocks_mode_24h, R.id.date_mode1, R.id.date_mode2,
                R.id.toast_full_charge})
            s += ((CheckBox) main.findViewById(id)).isChecked() ? 1 : 0;
        return s;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int pref(String key) {
        return preferenceManager.getInstance().getIntPreference(key, -1);
    }

    private int image() {
        return shadowOf(((ImageView) main.findViewById(R.id.clock)).getDrawable()).getCreatedFromResId();
    }

    /** path=value for what the data layer carried on the paths holding part. */
    private String sent(String part) {
        StringBuilder s = new StringBuilder();
        Intent i;
        // Drains every started service intent, dropping those whose path lacks part, so a later
        // call sees only what was sent after this one.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            String path = "" + i.getStringExtra(WearableListenerService.EXTRA_PATH);
            if (path.contains(part))
                s.append(path.substring(5) + "=" + i.getBundleExtra(WearableListenerService.EXTRA_DATA_MAP).getInt("value") + " ");
        }
        return s.toString().trim();
    }

    @Test
    public void appStartsWithDefaultsAndShowsIntroOnce() {
        dataManager d = dataManager.getInstance();
        // Expected defaults: not activated, no rotation, dim brightness 5, clock and date mode 1,
        // full-charge toast on, metric units.
        assertArrayEquals(new int[] {0, 0, 5, 1, 1, 1, WeatherFetch.WEATHER_UNIT_METRIC}, new int[] {d.isActivated,
                d.rotationClock, d.brightnessInDimMode, d.clockMode, d.dateMode, d.toastFullCharge, d.weatherUnit});
        assertFalse(d.isPaidApplication);
        assertNotNull(d.connection);

        Intent next = shadowOf(start()).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        ViewPager pager = intro.findViewById(R.id.pager);
        intro.mIntro1Fragment.getView().findViewById(R.id.next).performClick();
        assertEquals(1, pager.getCurrentItem());
        intro.mIntro2Fragment.getView().findViewById(R.id.next).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Back on page 2 returns to page 1 instead of leaving the intro.
        intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, pager.getCurrentItem());
        intro.mIntro2Fragment.getView().findViewById(R.id.next).performClick();
        intro.mIntro3Fragment.getView().findViewById(R.id.finish).performClick();
        assertTrue(intro.isFinishing());

        // After the intro is finished, a second start opens nothing, so the intro is shown only
        // once.
        assertNull(shadowOf(start()).getNextStartedActivity());
    }

    @Test
    public void themeWrapsAndOnlyFreeThemesAreSentUnpaid() {
        start();
        View premium = main.findViewById(R.id.premium);
        // Previous from the first theme wraps to the last, theme13. It is paid, so premium shows
        // and nothing is sent.
        click(R.id.prev_theme);
        assertEquals(R.drawable.theme13, image());
        assertEquals(View.VISIBLE, premium.getVisibility());
        click(R.id.next_theme);
        click(R.id.next_theme);
        // Of the four forward steps, only the free themes 0, 1 and 2 reach the watch. The paid
        // ones show premium and are neither sent nor saved, so mCurrentTheme ends at 2.
        assertEquals(View.INVISIBLE, premium.getVisibility());
        click(R.id.next_theme);
        click(R.id.next_theme);
        assertEquals(R.drawable.theme1, image());
        assertEquals(View.VISIBLE, premium.getVisibility());
        assertEquals("theme=0 theme=1 theme=2", sent("theme"));
        assertEquals(2, pref("mCurrentTheme"));
    }

    @Test
    public void rotationWrapsBothWays() {
        start();
        click(R.id.rotation_left);
        // Rotation moves in 90° steps and wraps: left from 0 gives 270, then right twice gives 0
        // and 90, each of which is sent.
        assertEquals(270f, main.findViewById(R.id.clock).getRotation(), 0);
        click(R.id.rotation_right);
        click(R.id.rotation_right);
        assertEquals("rotationClock=270 rotationClock=0 rotationClock=90", sent("rotation"));
        assertEquals(90, pref("rotationClock"));
    }

    @Test
    public void leavingAtOnceLeavesNoTaskToRun() {
        // The activity is destroyed right after setup. Idling 1 s afterwards must not run a
        // delayed task that fails against it.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        idle(1000);
    }

    @Test
    public void dimModeIsSentHalfASecondAfterTheBarStops() {
        start();
        SeekBar bar = main.findViewById(R.id.dimmed_mode);
        // Each move restarts a 500 ms delay. The move at 300 ms resets it, nothing is sent 499 ms
        // later, and one more ms sends and saves 9; the value 8 is never sent.
        bar.setProgress(8);
        idle(300);
        bar.setProgress(9);
        idle(499);
        assertEquals("", sent("dim"));
        assertEquals(-1, pref("brightnessInDimMode"));
        idle(1);
        assertEquals("brightness_in_dim_mode=9", sent("dim"));
        assertEquals(9, pref("brightnessInDimMode"));
    }

    @Test
    public void formatBoxesActAsRadioPairsAndFullChargeIsSaved() {
        start();
        // Each pair acts like radio buttons: checking one box unchecks its partner. 24h and date 2
        // are sent as 2.
        click(R.id.clocks_mode_12h);
        click(R.id.date_mode1);
        assertEquals("10101", boxes());
        click(R.id.clocks_mode_24h);
        click(R.id.date_mode2);
        assertEquals("01011", boxes());
        assertEquals("time_format=2 date_format=2", sent("format"));
        assertEquals(2, pref("clockMode"));
        assertEquals(2, pref("dateMode"));

        // Full charge saves 0 when cleared and 1 when checked again; each click toggles the saved
        // value.
        click(R.id.toast_full_charge);
        assertEquals(0, pref("toastFullCharge"));
        click(R.id.toast_full_charge);
        assertEquals(1, pref("toastFullCharge"));
    }

    @Test
    public void savedSettingsShowOnTheNextStart() {
        start();
        click(R.id.next_theme);
        click(R.id.rotation_right);
        ((SeekBar) main.findViewById(R.id.dimmed_mode)).setProgress(7);
        idle(500);
        click(R.id.clocks_mode_24h);
        click(R.id.date_mode2);
        click(R.id.toast_full_charge);

        // Rerunning Application.onCreate reloads the settings from preferences before a new
        // MainActivity is built, as on a fresh process.
        app.onCreate();
        start();
        // One Next from the first theme saved theme 1, whose preview is watch_screen2; the other
        // values match what was set before the restart.
        assertEquals(R.drawable.watch_screen2, image());
        assertEquals(90f, main.findViewById(R.id.clock).getRotation(), 0);
        assertEquals(7, ((SeekBar) main.findViewById(R.id.dimmed_mode)).getProgress());
        assertEquals("01010", boxes());
    }
}
