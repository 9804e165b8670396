/*
 * Seeds a last known GPS location and starts MainActivity, waiting until a weather value has been
 * saved, then prints its screen. It then simulates a charger plugged in at 87% battery and builds
 * each ChargingActivity the app starts, printing that screen too. Output is plain text on standard
 * output, with no assertions. The two print methods walk the view tree depth-first, and an
 * invisible view hides its whole subtree.
 */
package com.ralsania.wearchargingwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsania.wearchargingwidget.display.ChargingActivity;
import com.ralsania.wearchargingwidget.display.activity.MainActivity;
import com.ralsania.wearchargingwidget.framework.managers.preferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/**
 * The start command (see README): runs the app with Robolectric as its host and the stand-in
 * server, and prints what each screen shows. Not part of the test run.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // Fixed port 8765 with two canned records for the stub to serve. The stub is stopped in
        // finally so the port is freed.
        StubServer server = StubServer.start(8765, "48.85,2.35,-3,5", "40.71,-74.01,21,1");
        try {
            Location here = new Location("gps");
            here.setLatitude(48.85);
            here.setLongitude(2.35);
            // Sets the last known location for the "gps" provider, so a location lookup by the app
            // returns it without waiting for a fix.
            shadowOf((android.location.LocationManager) app.getSystemService(Activity.LOCATION_SERVICE))
                    .setLastKnownLocation("gps", here);

            Activity phone = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Polls up to 100 times every 50 ms, about 5 s, until a nonzero "weather" preference
            // appears. Each pass idles the looper and delivers data items so the result can
            // arrive.
            for (int i = 0; i < 100 && preferenceManager.getInstance().getIntPreference("weather", 0) == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                deliverDataItems();
            }
            print("Phone: settings screen (display.activity.MainActivity)", phone);

            // The battery level is set before the broadcast, so the charging screen reads 87.
            setBattery(87);
            app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            // Drains every activity started on the app and builds only the ChargingActivity ones.
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (ChargingActivity.class.getName().equals(intent.getComponent().getClassName())) {
                    Activity watch = Robolectric.buildActivity(ChargingActivity.class, intent).setup().get();
                    shadowOf(Looper.getMainLooper()).idle();
                    print("Watch: charging screen (display.ChargingActivity)", watch);
                }
            }
        } finally {
            server.stop();
        }
    }

    private static void print(String title, Activity activity) {
        System.out.println("==== " + title);
        print(activity.getWindow().getDecorView(), activity);
    }

    private static void print(View view, Activity activity) {
        // Both GONE and INVISIBLE views stop here, so their children are never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without a positive id print an empty name instead of calling getResourceEntryName.
        String id = view.getId() > 0 ? activity.getResources().getResourceEntryName(view.getId()) : "";
        // CompoundButton is checked first because it is also a TextView. It prints its checked
        // state and label instead of an id.
        if (view instanceof CompoundButton) {
            System.out.println("  [" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + id + ": " + ((TextView) view).getText());
        } else if (view instanceof ProgressBar) {
            System.out.println("  " + id + ": " + ((ProgressBar) view).getProgress() + " of " + ((ProgressBar) view).getMax());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println("  " + id + ": image (rotation " + (int) view.getRotation() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }
}
