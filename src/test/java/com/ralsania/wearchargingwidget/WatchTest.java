/*
 * Drives the watch's charging and activation screens under Robolectric with real broadcasts and
 * preference changes, then reads back the views and the window. Helpers shift the default time
 * zone so the hour of day is known, and idle the main looper for simulated time so timed dimming
 * and demo timeouts fire. They also pick ChargingActivity out of the activities the app started.
 * Preferences are written through preferenceManager, and the activity is then paused and resumed
 * so the screen shows them. The zone is restored after each test.
 */
package com.ralsania.wearchargingwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.wearable.activity.ConfirmationActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.wearable.WearableListenerService;
import com.ralsania.wearchargingwidget.display.ChargingActivity;
import com.ralsania.wearchargingwidget.display.MainActivity;
import com.ralsania.wearchargingwidget.framework.managers.dataManager;
import com.ralsania.wearchargingwidget.framework.managers.preferenceManager;
import com.todddavies.components.progressbar.ProgressWheel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WatchTest extends AppTestBase {

    /**
     * The zone in force before the test. It is put back afterwards because hour() replaces the
     * JVM-wide default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static void pref(String key, int value) {
        preferenceManager.getInstance().setIntPreference(key, value);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Picks the default time zone in which the hour of day is now h. */
    private static void hour(int h) {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is the target hour minus the current UTC hour, wrapped into 0..23. At 10 UTC,
        // h = 15 gives GMT+05:00 and h = 0 gives GMT+14:00. Whole-hour offsets leave the minute
        // unchanged, which assertTime relies on.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:00", (h - utc + 24) % 24)));
    }

    private ActivityController<ChargingActivity> started() {
        // Runs the pending power broadcast so its receiver can start the screen. Started
        // activities that are not ChargingActivity are skipped and dropped from the queue.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i;
        do i = shadowOf(app).getNextStartedActivity();
        while (!ChargingActivity.class.getName().equals(i.getComponent().getClassName()));
        // Builds the activity from the intent the app sent, so its extras reach onCreate, and
        // takes it through create, start and resume.
        return Robolectric.buildActivity(ChargingActivity.class, i).setup();
    }

    private ChargingActivity plugIn() {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        return started().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ProgressWheel ring(Activity a) {
        return (ProgressWheel) a.findViewById(R.id.charge_progress);
    }

    private static void assertTime(Activity a, int h) {
        String t = text(a, R.id.time);
        int m = Calendar.getInstance().get(Calendar.MINUTE);
        // The minute can tick between drawing and checking, so the previous minute is accepted
        // too. At m = 0, (0 + 59) % 60 also allows :59.
        assertTrue(t, t.equals(String.format("%d:%02d", h, m)) || t.equals(String.format("%d:%02d", h, (m + 59) % 60)));
    }

    private static void assertDate(Activity a, String pattern) {
        // The expected date uses English names and the given pattern, including its surrounding
        // spaces.
        assertEquals(new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date()), text(a, R.id.date));
    }

    private static void assertWeather(Activity a, String text, int icon) {
        assertEquals(text, text(a, R.id.weather));
        ImageView v = (ImageView) a.findViewById(R.id.weather_icon);
        // getCreatedFromResId tells which drawable resource the icon was loaded from.
        assertEquals(icon, shadowOf(v.getDrawable()).getCreatedFromResId());
    }

    private static void assertDim(ChargingActivity a, float alpha, float brightness) {
        // Overlay alpha 0 leaves the clock visible, and the blackout sets it to 1. Brightness is
        // the window's own level in 0..1, where 1f is full.
        assertEquals(alpha, a.black_overlay.getAlpha(), 1e-3);
        assertEquals(brightness, a.getWindow().getAttributes().screenBrightness, 1e-3);
    }

    @Test
    public void powerConnectedOpensChargingScreenAndDisconnectedClosesIt() {
        dataManager dm = dataManager.getInstance();
        // Set beforehand so the test shows that plugging in turns demo mode off.
        dm.demoMode = true;
        setBattery(80);
        hour(15);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        ActivityController<ChargingActivity> c = started();
        ChargingActivity a = c.get();
        assertTrue(dm.isPlugged);
        assertFalse(dm.demoMode);
        // With the default clock mode, hour 15 reads 3, so the clock is 12-hour.
        assertTime(a, 3);
        assertDate(a, " EEEE, MMMM d ");
        assertEquals("80%", text(a, R.id.battery));
        // The ring's full scale is 320, so 80% is 80 * 320 / 100 = 256.
        assertEquals(80 * 320 / 100, ring(a).getProgress());
        // With no weather preference set yet, the screen shows 9° and icon weather_9.
        assertWeather(a, "9°", R.drawable.weather_9);
        assertEquals(0xFF0097D6, ring(a).getBarColor());
        // The default theme leaves the outer screen with no background.
        assertNull(a.outer_screen.getBackground());

        // clockMode 2 gives a 24-hour clock and dateMode 2 puts the day before the month. Weather
        // -12305 shows as -12° with icon 5, and theme 3 brings a white ring and the theme1
        // background.
        pref("clockMode", 2);
        pref("dateMode", 2);
        pref("weather", -12305);
        pref("theme", 3);
        c.pause().resume();
        assertTime(a, 15);
        assertDate(a, " EEEE, d MMMM ");
        assertWeather(a, "-12°", R.drawable.weather_5);
        assertEquals(0xFFFFFFFF, ring(a).getBarColor());
        assertEquals(R.drawable.theme1, shadowOf(a.outer_screen.getBackground()).getCreatedFromResId());

        hour(0);
        pref("clockMode", 1);
        c.pause().resume();
        // In clockMode 1, hour 0 reads 12.
        assertTime(a, 12);

        // After ten idle seconds, the delay after which the dimming test sees the screen dim, the
        // ring turns 0xFF00C6F1 and a plain black background replaces the theme image.
        idle(10000);
        assertEquals(0xFF00C6F1, ring(a).getBarColor());
        assertEquals(0xFF000000, ((ColorDrawable) a.outer_screen.getBackground()).getColor());

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // Runs the disconnect broadcast, after which the plug flag is cleared and the screen is
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dm.isPlugged);
        assertTrue(a.isFinishing());
    }

    /** Where the point (x, y) of v lands in the window, after each parent's offset and rotation. */
    private static float[] inWindow(View v, float x, float y) {
        float[] p = {x, y};
        // Each step applies the view's own transform matrix (rotation, scale and translation about
        // its pivot), then its left and top within the parent. The walk stops at the first parent
        // that is not a View, the window root. Scroll offsets are not subtracted.
        for (View at = v; at.getParent() instanceof View; at = (View) at.getParent()) {
            at.getMatrix().mapPoints(p);
            p[0] += at.getLeft();
            p[1] += at.getTop();
        }
        return p;
    }

    @Test
    public void ringIsCentredWithItsGapUnderTheBatteryOnBothSizes() {
        // The clock is turned a quarter turn, so the geometry is checked after rotation rather
        // than in layout coordinates.
        pref("rotationClock", 90);
        for (int size : new int[] {320, 280}) {
            // Square screens of 320 and 280 dp. Each size gets a fresh screen because the
            // disconnect at the end of the loop closes the previous one.
            RuntimeEnvironment.setQualifiers("w" + size + "dp-h" + size + "dp");
            ChargingActivity a = plugIn();
            idle(100);
            // The real wheel and charge_progress_fake must both line up the same way.
            for (int id : new int[] {R.id.charge_progress, R.id.charge_progress_fake}) {
                View ring = a.findViewById(id);
                float r = ring.getWidth() / 2f;
                float[] centre = inWindow(ring, r, r);
                assertEquals(size / 2f, centre[0], 1);
                assertEquals(size / 2f, centre[1], 1);
                // The wheel draws clockwise from 12 o'clock, so its gap is centred at 250 degrees.
                double gapAngle = Math.toRadians(250);
                // A point on the circle at 250 degrees, in view coordinates where y grows
                // downward, mapped into the window through the rotation.
                float[] gap = inWindow(ring, r + r * (float) Math.cos(gapAngle), r + r * (float) Math.sin(gapAngle));
                View battery = a.findViewById(R.id.battery);
                float[] text = inWindow(battery, battery.getWidth() / 2f, battery.getHeight() / 2f);
                double towardsText = Math.atan2(text[1] - centre[1], text[0] - centre[0]);
                // The cosine of the angle between the gap direction and the battery-text direction
                // must be within 0.002 of 1, so the two differ by at most about 3.6 degrees.
                assertEquals(1, Math.cos(towardsText - Math.atan2(gap[1] - centre[1], gap[0] - centre[0])), 0.002);
            }
            app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void screenDimsBySettingBlacksOutOnLongPressRestoresOnTapAndDemoTimesOut() {
        // Dim level 9 becomes brightness 65/255 once the screen dims after ten idle seconds.
        pref("brightnessInDimMode", 9);
        pref("rotationClock", 90);
        ChargingActivity a = plugIn();
        // rotationClock is applied as the outer screen's rotation.
        assertEquals(90f, a.outer_screen.getRotation(), 0);
        assertDim(a, 0f, 1f);
        idle(10000);
        assertDim(a, 0f, 65 / 255f);
        // A tap cancels the dimming and brings back full brightness.
        a.black_overlay.performClick();
        assertDim(a, 0f, 1f);
        // The level is changed after the tap, so it is read when the next dim happens. Level 3
        // gives a 0.4 overlay and 18/255, the low end of the 18..255 range checked in
        // WatchRulesTest.
        pref("brightnessInDimMode", 3);
        idle(5000);
        assertDim(a, 0.4f, 18 / 255f);
        // A long press blacks out the screen with a fully opaque overlay, keeps the dim brightness
        // and sets hidedMode until the next tap.
        a.black_overlay.performLongClick();
        assertTrue(a.hidedMode);
        assertDim(a, 1f, 18 / 255f);
        a.black_overlay.performClick();
        assertFalse(a.hidedMode);
        assertDim(a, 0f, 1f);

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // With power off, a message on OPEN_RECEIVED_PATH opens the screen in demo mode.
        // deliverDataItems hands the message to the app's listener.
        dataManager.getInstance().connection.sendData(Constants.OPEN_RECEIVED_PATH, 1);
        deliverDataItems();
        ChargingActivity demo = started().get();
        // The demo screen is still up at 9.9 seconds and finishing at 10. The 100 ms step pins the
        // timeout between the two.
        idle(9900);
        assertFalse(demo.isFinishing());
        idle(100);
        assertTrue(demo.isFinishing());
    }

    @Test
    @Config(qualifiers = "watch")
    public void watchActivationRecordsTellsPhoneConfirmsThenShowsActivatedAndQuits() {
        // On a watch-qualified device, the first launch activates after 1.5 s of idle time. It
        // sets the flag in dataManager and in preferences, messages the phone on
        // /wcw_activated_confirmation, and opens a ConfirmationActivity with the activated text.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1500);
        assertEquals(1, dataManager.getInstance().isActivated);
        assertEquals(1, preferenceManager.getInstance().getIntPreference("isActivated", 0));
        // The message goes out as a started service whose intent carries the path in
        // WearableListenerService.EXTRA_PATH.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals("/wcw_activated_confirmation", sent.getStringExtra(WearableListenerService.EXTRA_PATH));
        Intent confirm = shadowOf(first).getNextStartedActivity();
        assertEquals(ConfirmationActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(app.getString(R.string.activated), confirm.getStringExtra(ConfirmationActivity.EXTRA_MESSAGE));

        // A launch after activation sends nothing and opens no confirmation. It shows
        // activated_long on the activate button, and quit closes it.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1500);
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(later).getNextStartedActivity());
        assertEquals(app.getString(R.string.activated_long), text(later, R.id.activate));
        later.findViewById(R.id.quit).performClick();
        assertTrue(later.isFinishing());
    }
}
