package com.ralsania.wearchargingwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;

import com.google.android.gms.wearable.WearableListenerService;
import com.ralsania.wearchargingwidget.framework.managers.LocationManager;
import com.ralsania.wearchargingwidget.framework.managers.PeriodicUpdateManager;
import com.ralsania.wearchargingwidget.framework.service.alarmService;
import com.ralsania.wearchargingwidget.framework.wear.DataLayerListenerService;
import com.ralsania.wearchargingwidget.framework.weather.WeatherFetch;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host's part for the app under Robolectric: hands bindService the alarm service's
 * binder, runs the data layer's started listener services, and clears the process-wide
 * singletons between tests as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        // bindService for alarmService then connects to this instance's binder; without it the
        // bind would get no service under Robolectric.
        alarmService service = Robolectric.setupService(alarmService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, alarmService.class), service.onBind(null));
        // Every test starts at 50 % battery.
        setBattery(50);
    }

    /** The platform's sticky battery broadcast, which the charging screen reads. */
    protected void setBattery(int percent) {
        // Sticky, so a receiver registered later still gets the last level. A scale of 100 makes
        // the level a percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @After
    public void clearSingletons() throws Exception {
        // These are private static fields, hence reflection. WeatherFetch.getInstance builds a
        // fresh instance once its field is null.
        clear(PeriodicUpdateManager.class, "mInstanceOfPeriodicUpdateManager");
        clear(LocationManager.class, "mLocationManager");
        clear(WeatherFetch.class, "mInstanceOfWeatherFetch");
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs every listener service the data layer started (bindService records the alarm service too), as the platform would; returns the items' paths. */
    protected List<String> deliverDataItems() {
        List<String> paths = new ArrayList<>();
        Intent intent;
        // Drains the queue. The alarm service's bind intent has no EXTRA_PATH and is skipped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.hasExtra(WearableListenerService.EXTRA_PATH)) {
                paths.add(intent.getStringExtra(WearableListenerService.EXTRA_PATH));
                Robolectric.buildService(DataLayerListenerService.class, intent).create().startCommand(0, 1);
            }
        }
        return paths;
    }
}
