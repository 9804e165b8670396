package com.ralsania.wearchargingwidget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ralsania.wearchargingwidget.display.ChargingActivity;
import com.ralsania.wearchargingwidget.display.activity.MainActivity;
import com.ralsania.wearchargingwidget.framework.broadcastreciever.PowerConnectionReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SmokeTest extends AppTestBase {
    @Test
    public void starts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        new PowerConnectionReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println(next);
        next = shadowOf(app).getNextStartedActivity();
        System.out.println(next);
        ChargingActivity c = Robolectric.buildActivity(ChargingActivity.class, next).setup().get();
        System.out.println(((TextView) c.findViewById(R.id.time)).getText());
    }
}
