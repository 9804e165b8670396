/*
 * Drives the phone screens, the watch charging screen and the data-layer listener together in one
 * Robolectric process, checking what each phone action sends and how the watch screens react. Each
 * test triggers an action and then calls deliver. deliver runs the main looper, hands the started
 * listener services their items through AppTestBase, then runs the looper again, so both sides
 * have acted before the asserts. open takes the next started activity of a given class off the
 * recorded queue and builds it.
 */
package com.ralsania.wearchargingwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralsania.wearchargingwidget.display.ChargingActivity;
import com.ralsania.wearchargingwidget.display.activity.MainActivity;
import com.ralsania.wearchargingwidget.framework.managers.dataManager;
import com.ralsania.wearchargingwidget.framework.managers.preferenceManager;
import com.todddavies.components.progressbar.ProgressWheel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

public class DataLayerTest extends AppTestBase {

    private List<String> deliver() {
        // The first idle lets work posted by the action run; the second runs what the listener
        // services posted back.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> paths = deliverDataItems();
        shadowOf(Looper.getMainLooper()).idle();
        return paths;
    }

    private <T extends Activity> T open(Class<T> type) {
        Intent i;
        // Started activities of other classes are removed from the queue and skipped; null means
        // no activity of the wanted class was started.
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (type.getName().equals(i.getComponent().getClassName())) {
                return Robolectric.buildActivity(type, i).setup().get();
            }
        }
        return null;
    }

    @Test
    public void tryOnWatchOpensDemoAndLeavingClosesItUnlessPlugged() {
        // The demo screen closes when the phone pauses only while unplugged; after a
        // power-connected broadcast, a second demo survives the pause.
        ActivityController<MainActivity> phone = Robolectric.buildActivity(MainActivity.class).setup();
        phone.get().findViewById(R.id.try_on_watch).performClick();
        deliver();
        ChargingActivity demo = open(ChargingActivity.class);
        assertTrue(dataManager.getInstance().demoMode);
        phone.pause();
        deliver();
        assertTrue(demo.isFinishing());

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // Takes any charging screen started by plugging in off the queue, so the next open returns
        // the one the second click starts.
        open(ChargingActivity.class);
        phone.resume();
        phone.get().findViewById(R.id.try_on_watch).performClick();
        deliver();
        ChargingActivity plugged = open(ChargingActivity.class);
        assertTrue(dataManager.getInstance().demoMode && dataManager.getInstance().isPlugged);
        phone.pause();
        deliver();
        assertFalse(plugged.isFinishing());
    }

    @Test
    public void activationIsRetriedUntilTheWatchConfirms() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs 3010 ms of main-looper time; the assertion below expects two activation items by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3010));
        // Drops the activities started so far, so open below finds only those started by the
        // delivered items.
        shadowOf(app).clearNextStartedActivities();
        assertEquals(List.of("/wcw_activated", "/wcw_activated"), deliver());

        // From here, resources resolve with the watch qualifier, so the watch MainActivity below
        // is built from its watch resources.
        RuntimeEnvironment.setQualifiers("watch");
        Activity watch = open(com.ralsania.wearchargingwidget.display.MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.activated_long), ((TextView) watch.findViewById(R.id.activate)).getText().toString());
        // The watch's own record is in the phone's process here; the phone's copy must come from the confirmation.
        dataManager.getInstance().isActivated = 0;
        preferenceManager.getInstance().setIntPreference("isActivated", 0);
        // Delivering the watch's confirmation must restore both the field and the saved value to
        // 1.
        assertEquals(List.of("/wcw_activated_confirmation"), deliver());
        assertEquals(1, dataManager.getInstance().isActivated);
        assertEquals(1, preferenceManager.getInstance().getIntPreference("isActivated", 0));

        // Four more seconds without new items shows that the retries stop once the watch has
        // confirmed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(List.of(), deliver());
    }

    @Test
    public void phoneSettingsChangeTheOpenChargingScreen() {
        ChargingActivity watch = Robolectric.buildActivity(ChargingActivity.class).setup().get();
        MainActivity phone = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProgressWheel ring = watch.findViewById(R.id.charge_progress);
        TextView date = watch.findViewById(R.id.date);
        String date1 = date.getText().toString();
        assertEquals(0xFF0097D6, ring.getBarColor());

        phone.findViewById(R.id.next_theme).performClick();
        deliver();
        assertEquals(0xFFF5280F, ring.getBarColor());
        phone.findViewById(R.id.rotation_right).performClick();
        phone.findViewById(R.id.date_mode2).performClick();
        // The weather text asserted below, "-3°", comes from this value.
        dataManager.getInstance().connection.sendData("/wcw_weather", -3105);
        // The receiving side is expected to save this brightness of 2 and give the black overlay
        // an alpha of 0.5.
        dataManager.getInstance().connection.sendData("/wcw_brightness_in_dim_mode", 2);
        deliver();
        assertEquals(90f, watch.outer_screen.getRotation(), 0f);
        assertNotEquals(date1, date.getText().toString());
        assertEquals("-3°", ((TextView) watch.findViewById(R.id.weather)).getText().toString());
        assertEquals(2, preferenceManager.getInstance().getIntPreference("brightnessInDimMode", 0));
        assertEquals(0.5f, watch.black_overlay.getAlpha(), 0.01f);
    }

    @Test
    public void fullChargeIsSentOnceAndNotifiesOnlyWhenOn() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // At 99 % the charging screen is expected to send exactly one full-charge item and post
        // one notification.
        setBattery(99);
        Robolectric.buildActivity(ChargingActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(List.of("/wcw_fullCharge"), deliver());
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        nm.cancelAll();
        // With toastFullCharge at 0, the same item must arrive without a notification.
        dataManager.getInstance().toastFullCharge = 0;
        dataManager.getInstance().connection.sendData("/wcw_fullCharge", 99);
        deliver();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
