/*
 * Runs the phone's weather pass end to end. The location is either a last-known fix or one
 * simulated later, and a StubServer on port 8765 answers with a reading. The fetch runs on threads
 * named "weather", and the packed value lands in the watch's "weather" preference. The tests cover
 * refresh, switching units without a new fetch, the alarm that schedules the next pass by time of
 * day, and the cases with no location or no server. In the packed value, the hundreds digit
 * follows the unit and the last digits hold the icon. So -3 with icon 5 gives -3105, and after
 * switching to Fahrenheit (weatherUnit 2) it gives 27205.
 */
package com.ralsania.wearchargingwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.ralsania.wearchargingwidget.display.activity.MainActivity;
import com.ralsania.wearchargingwidget.framework.broadcastreciever.alarmReceiver;
import com.ralsania.wearchargingwidget.framework.managers.PeriodicUpdateManager;
import com.ralsania.wearchargingwidget.framework.managers.preferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.TimeZone;

import stubserver.StubServer;

public class WeatherTest extends AppTestBase {

    private void setLocation() {
        Location here = new Location("gps");
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation("gps", here);
    }

    /** Waits for the fetch threads, then hands their result to the watch; 0 when nothing came. */
    private int sentWeather() throws InterruptedException {
        // Joins every live thread named "weather", for up to ten seconds each. A pass that started
        // no such thread is not waited for.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("weather")) t.join(10000);
        // Runs what the fetch posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared first so that a nonzero result has to come from this delivery and not an earlier
        // one.
        preferenceManager.getInstance().setIntPreference("weather", 0);
        deliverDataItems();
        return preferenceManager.getInstance().getIntPreference("weather", 0);
    }

    private MainActivity phone() {
        MainActivity phone = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return phone;
    }

    /** The phone's first pass with the service up: -3 C, icon 5 reaches the watch; then the service stops. */
    private MainActivity phoneAfterFirstPass() throws Exception {
        setLocation();
        // The reply fields are latitude, longitude, temperature and icon. The finally block stops
        // the server even when the assertion fails, so port 8765 is free for the next start.
        StubServer server = StubServer.start(8765, "48.85,2.35,-3,5");
        try {
            MainActivity phone = phone();
            assertEquals(-3105, sentWeather());
            return phone;
        } finally {
            server.stop();
        }
    }

    @Test
    public void refreshFetchesAgainAndSendsThePackedWeather() throws Exception {
        MainActivity phone = phoneAfterFirstPass();
        // 4 with icon 2 packs to 4102, which proves this is a fresh fetch and not the stored -3.
        StubServer server = StubServer.start(8765, "48.85,2.35,4,2");
        try {
            phone.findViewById(R.id.weather_refresh).performClick();
            assertEquals(4102, sentWeather());
        } finally {
            server.stop();
        }
    }

    @Test
    public void unitSwitchConvertsTheFetchedReadingWithoutFetching() throws Exception {
        MainActivity phone = phoneAfterFirstPass();
        // The server is already stopped, so the -3 reading must be converted: -3 C is 26.6 F, sent
        // as 27205.
        phone.findViewById(R.id.weather_fahrenheit).performClick();
        assertEquals(2, preferenceManager.getInstance().getIntPreference("weatherUnit", 0));
        assertEquals(27205, sentWeather());
        phone.findViewById(R.id.weather_celcius).performClick();
        assertEquals(-3105, sentWeather());

        phone.findViewById(R.id.weather_fahrenheit).performClick();
        // Leaves the unit at Fahrenheit before the next fetch and drains this delivery so it
        // cannot affect the next check.
        sentWeather();
        StubServer server = StubServer.start(8765, "48.85,2.35,18.4,5");
        try {
            phone.findViewById(R.id.weather_refresh).performClick();
            // 18.4 C is 65.12 F, sent as 65205.
            assertEquals(65205, sentWeather());
        } finally {
            server.stop();
        }
        phone.findViewById(R.id.weather_celcius).performClick();
        // Celsius sends 18, yet switching back gives 65 again rather than 64 (18 C is 64.4 F). So
        // the kept reading is not the rounded 18.
        assertEquals(18105, sentWeather());
        phone.findViewById(R.id.weather_fahrenheit).performClick();
        assertEquals(65205, sentWeather());
    }

    @Test
    public void aPassSetsTheNextAlarmByDayOrNight() {
        phone();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        TimeZone zone = TimeZone.getDefault();
        try {
            // These hours sit either side of the day window. Hours 6 to 21 inclusive put the next
            // pass one hour ahead, while 5 and 22 put it three hours ahead.
            for (int hour : new int[] {5, 6, 21, 22}) {
                int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
                // The offset (hour - utc + 24) % 24 makes the local hour equal hour.
                TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:00", (hour - utc + 24) % 24)));
                PeriodicUpdateManager.getInstance().onPeriodicUpdate();
                ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
                long interval = (hour >= 6 && hour <= 21 ? 3600 : 10800) * 1000L;
                assertEquals(System.currentTimeMillis() + interval, alarm.getTriggerAtMs(), 2000);
                // The alarm's PendingIntent must broadcast INTENT_RESTART to alarmReceiver.
                Intent fired = shadowOf(alarm.operation).getSavedIntent();
                assertEquals(alarmReceiver.INTENT_RESTART, fired.getAction());
                assertEquals(alarmReceiver.class.getName(), fired.getComponent().getClassName());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theAlarmsNextPassResendsARecentReadingWithoutFetching() throws Exception {
        phoneAfterFirstPass();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The server is stopped when the alarm fires, yet the first pass's reading arrives again.
        shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
        assertEquals(-3105, sentWeather());
    }

    /** With no location known yet, the first pass waits for the next one. */
    @Test
    public void aPassWithNoLocationYetUsesTheFirstThatComes() throws Exception {
        android.location.LocationManager platform =
                (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(android.location.LocationManager.NETWORK_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        StubServer server = StubServer.start(8765, "48.85,2.35,-3,5");
        try {
            phone();
            assertEquals(0, sentWeather());
            shadowOf(platform).simulateLocation(here);
            shadowOf(Looper.getMainLooper()).idle();
            // The server stayed up, so the pass run on the new fix sends -3105.
            assertEquals(-3105, sentWeather());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailedFetchSendsNothing() throws Exception {
        setLocation();
        phone();
        // A location is known but no server is listening, so the fetch fails and the preference
        // stays 0.
        assertEquals(0, sentWeather());
    }
}
