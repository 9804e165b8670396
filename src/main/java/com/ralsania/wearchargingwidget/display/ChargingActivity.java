/*
 * Shows a charging screen with a clock, date, battery percentage drawn on an arc, and weather, on
 * top of AntiBurnActivity, whose hooks it overrides and chains to through super. While resumed, a
 * handler task redraws everything once per minute. Four broadcast receivers refresh the time,
 * date, weather or theme when their action arrives, turning the light on first. updateScreen
 * gathers the time, date, battery and weather updates, and initTheme picks colours from a list
 * built in onCreate using the stored theme index and the inherited ambientMode flag. Clock mode,
 * date mode, theme and a packed weather value are all read from preferenceManager.
 */
package com.ralsania.wearchargingwidget.display;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.todddavies.components.progressbar.ProgressWheel;
import com.ralsania.wearchargingwidget.Constants;
import com.ralsania.wearchargingwidget.R;
import com.ralsania.wearchargingwidget.Theme;
import com.ralsania.wearchargingwidget.framework.managers.dataManager;
import com.ralsania.wearchargingwidget.framework.managers.logManager;
import com.ralsania.wearchargingwidget.framework.managers.preferenceManager;
import com.ralsania.wearchargingwidget.framework.tools.tools;

import java.util.ArrayList;
import java.util.Calendar;

public class ChargingActivity extends AntiBurnActivity implements View.OnClickListener
{

    private String TAG = "ChargingActivity";


    /**
     * Half of the unused part of the arc: the wheels are rotated by 180 + 20 and the track spans
     * 360 - 20 - 20 = 320, so 40 of the 360 are left empty.
     */
    private int progress_angle = 20;
    /**
     * Cleared once updateBattery has sent the full-charge message so it goes out a single time,
     * and set again in onResume when the level is under 98.
     */
    private boolean canNotifyPhoneOnFullCharge = true;


    /*
        TIME
     */
    private TextView time;
    private Handler mHandlerTime = new Handler();
    /**
     * Reschedules itself to fire just after each minute boundary: at 12:03:42 seconds is 42, so
     * the next run is (60 - 42) * 1000 + 250 = 18250 ms later, about 250 ms into 12:04.
     */
    private Runnable mTaskTime  = new Runnable() {
        @Override
        public void run () {
            // Drops any queued copy so a tick never stacks on top of one already waiting, since
            // onResume also posts this task.
            mHandlerTime.removeCallbacks(mTaskTime);
            // Display current time
            updateScreen();
            // Trigger the task at the next minute and 250ms
            int seconds = Calendar.getInstance().get(Calendar.SECOND);
            logManager.getInstance().trace(TAG, "UPDATE next time in " + ((60 - seconds) * 1000 + 250));
            mHandlerTime.postDelayed(mTaskTime, (60 - seconds) * 1000 + 250);
        }
    };


    /*
        Date
     */
    private TextView date;

    /*
        BATTERY
     */
    private int batteryLevel = 0;
    private TextView battery;
    private ProgressWheel charge_progress;
    private ProgressWheel charge_progress_fake;

    /*
        WEATHER
     */
    private TextView weather;
    private ImageView weatherIcon;

    /*
    Theme
     */
    private ArrayList<Theme> themes;


    /*
        Layout
     */
    private int marginTop = 48;
    private int marginCircle = 0;


    /*
    BROADCAST
    */

    private BroadcastReceiver timeFormatReceiver;
    private IntentFilter timeFormatIntentFilter;
    private BroadcastReceiver dateFormatReceiver;
    private IntentFilter dateFormatIntentFilter;
    private BroadcastReceiver weatherReceiver;
    private IntentFilter weatherIntentFilter;
    private BroadcastReceiver themeReceiver;
    private IntentFilter themeIntentFilter;


    @Override
    public void initReceivers()
    {
        logManager.getInstance().trace(TAG, "INIT LISTENERS");

        // The time and date receivers listen for the same action, so one such broadcast runs both
        // a full updateScreen and an extra updateDate.
        timeFormatIntentFilter = new IntentFilter("wcw_FORMAT_RECEIVED_ACTION");
        timeFormatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("wcw_FORMAT_RECEIVED_ACTION".equals(intent.getAction()))
                {
                    logManager.getInstance().trace(TAG, "RECEIVED : FORMAT_RECEIVED_ACTION");
                    // Ensure the screen is on
                    openLight(5000);
                    updateScreen();
                }
            }
        };


        dateFormatIntentFilter = new IntentFilter("wcw_FORMAT_RECEIVED_ACTION");
        dateFormatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("wcw_FORMAT_RECEIVED_ACTION".equals(intent.getAction()))
                {
                    logManager.getInstance().trace(TAG, "RECEIVED : FORMAT_RECEIVED_ACTION");
                    // Ensure the screen is on
                    openLight(5000);
                    updateDate();
                }
            }
        };


        weatherIntentFilter = new IntentFilter("wcw_WEATHER_RECEIVED_ACTION");
        weatherReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("wcw_WEATHER_RECEIVED_ACTION".equals(intent.getAction()))
                {
                    logManager.getInstance().trace(TAG, "RECEIVED : WEATHER_RECEIVED_ACTION");
                    // Ensure the screen is on
                    openLight(5000);
                    updateWeather();
                }
            }
        };


        // A theme change passes 10000 to openLight instead of the 5000 used by the other
        // receivers.
        themeIntentFilter = new IntentFilter("wcw_THEME_RECEIVED_ACTION");
        themeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("wcw_THEME_RECEIVED_ACTION".equals(intent.getAction()))
                {
                    logManager.getInstance().trace(TAG, "RECEIVED : THEME_RECEIVED_ACTION");
                    // Ensure the screen is on
                    openLight(10000);
                    initTheme();
                }
            }
        };

        // The base class runs its own receiver setup after these four are built.
        super.initReceivers();
    }

    @Override
    public void registerReceivers()
    {
        logManager.getInstance().trace(TAG, "REGISTER LISTENERS");

        // Registered on the application context, and unregisterReceivers removes them from that
        // same context; each register call here is paired with one removal there.
        getApplicationContext().registerReceiver(timeFormatReceiver, timeFormatIntentFilter);
        getApplicationContext().registerReceiver(dateFormatReceiver, dateFormatIntentFilter);
        getApplicationContext().registerReceiver(weatherReceiver, weatherIntentFilter);
        getApplicationContext().registerReceiver(themeReceiver, themeIntentFilter);

        super.registerReceivers();
    }

    @Override
    public void unregisterReceivers()
    {
        getApplicationContext().unregisterReceiver(timeFormatReceiver);
        getApplicationContext().unregisterReceiver(dateFormatReceiver);
        getApplicationContext().unregisterReceiver(weatherReceiver);
        getApplicationContext().unregisterReceiver(themeReceiver);

        super.unregisterReceivers();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        /*
         * Initialisation 
         */
        time = (TextView) findViewById(R.id.time);
        date = (TextView) findViewById(R.id.date);
        battery = (TextView) findViewById(R.id.battery);
        weather = (TextView) findViewById(R.id.weather);
        weatherIcon = (ImageView) findViewById(R.id.weather_icon);
        charge_progress = (ProgressWheel) findViewById(R.id.charge_progress);
        // Both wheels get the same rotation so the live arc starts where the background track
        // starts.
        charge_progress.setRotation(progress_angle + 180);
        charge_progress_fake = (ProgressWheel) findViewById(R.id.charge_progress_fake);
        charge_progress_fake.setRotation(progress_angle + 180);
        // The background track is drawn at full length, 360 - 20 - 20 = 320, the same span
        // updateBattery scales the battery level onto.
        charge_progress_fake.setProgress(360 - progress_angle - progress_angle);


        /*
        LOAD THEMES
         */
        themes = new ArrayList<>();

        // Order matters because the stored "theme" preference selects an entry by position:
        // entries 0–2 are plain colour themes with background 0, and 3–15 add a drawable
        // background, so reordering changes what saved indices mean.
        themes.add(new Theme(0xFF0097D6, 0x550097D6, 0xFF0097D6, 0));
        themes.add(new Theme(0xFFF5280F, 0x55F5280F, 0xFFF5280F, 0));
        themes.add(new Theme(0xFF68FC00, 0x5568FC00, 0xFF68FC00, 0));

        themes.add(new Theme(0xFFFFFFFF, 0x55FFFFFF, 0xFF00C6F1, R.drawable.theme1));
        themes.add(new Theme(0xFFFFFFFF, 0x55FFFFFF, 0xFFFF54D3, R.drawable.theme2));
        themes.add(new Theme(0xFFFFFFFF, 0x55FFFFFF, 0xFFDAEBE1, R.drawable.theme3));
        themes.add(new Theme(0xFFFFFFFF, 0x55FFFFFF, 0xFFFF3A61, R.drawable.theme4));
        themes.add(new Theme(0xFFFFFFFF, 0x55FFFFFF, 0xFF47C4FF, R.drawable.theme5));
        themes.add(new Theme(0xFFFFFFFF, 0x55FFFFFF, 0xFFE98CFE, R.drawable.theme6));
        themes.add(new Theme(0xFFFFFFFF, 0x55FFFFFF, 0xFFDAFF70, R.drawable.theme7));
        themes.add(new Theme(0xFFFFFFFF, 0x55FFFFFF, 0xFFFF3054, R.drawable.theme8));
        themes.add(new Theme(0xFFFFFFFF, 0x55FFFFFF, 0xFFFBE3B5, R.drawable.theme9));
        themes.add(new Theme(0xFFFFFFFF, 0x55FFFFFF, 0xFF8AFF00, R.drawable.theme10));
        themes.add(new Theme(0xFFFFFFFF, 0x55FFFFFF, 0xFF00FFD7, R.drawable.theme11));
        themes.add(new Theme(0xFFFFFFFF, 0x55FFFFFF, 0xFF30CA00, R.drawable.theme12));
        themes.add(new Theme(0xFFFFFFFF, 0x55FFFFFF, 0xFFFF295A, R.drawable.theme13));

        // Applied only after the list exists, since initTheme reads from it.
        initTheme();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops the minute tick while paused; onResume posts a fresh one.
        mHandlerTime.removeCallbacks(mTaskTime);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Display date and battery
        updateScreen();
        // Re-arms the full-charge message once the level just read by updateScreen is below 98, so
        // dropping to 97 and resuming lets the next reach of 99 notify again; at 98 the flag keeps
        // its previous value.
        if (batteryLevel < 98)
            canNotifyPhoneOnFullCharge = true;

        // Set a new scheduler
        mHandlerTime.removeCallbacks(mTaskTime);
        // The first tick runs after 10 ms, and that run aligns the later ticks to the minute.
        mHandlerTime.postDelayed(mTaskTime, 10);
    }

    /*
    UTILS
     */
    @Override
    public void updateScreen()
    {
        super.updateScreen();

        // date and time update
        updateTime();
        updateDate();
        updateBattery();
        updateWeather();
    }

    @Override
    public void showScreen()
    {
        super.showScreen();
        // initTheme branches on the inherited ambientMode flag, so it runs again after the base
        // class has handled the mode change.
        initTheme();
    }

    @Override
    public void dimScreen()
    {
        super.dimScreen();
        initTheme();
    }

    /*
    THEMES
     */
    private void initTheme()
    {
        // The stored index must lie in 0–15, the positions filled in onCreate; the default 0 is
        // the first plain colour theme.
        int currentTheme = preferenceManager.getInstance().getIntPreference("theme", 0);
        Theme t = themes.get(currentTheme);
        // Outside ambient mode the normal colours and the background drawable apply; in ambient
        // mode the ambient colours and a black background are used.
        if (!ambientMode)
        {

            charge_progress.setBarColor(t.color);
            charge_progress_fake.setBarColor(t.colorFake);
            outer_screen.setBackgroundResource(t.background);
        }
        else
        {
            charge_progress.setBarColor(t.colorAmbient);
            charge_progress_fake.setBarColor(t.colorAmbientFake);
            outer_screen.setBackgroundColor(Color.BLACK);
        }
        // Redraws both wheels so the new bar colours show at once.
        charge_progress.invalidate();
        charge_progress_fake.invalidate();
    }

    /*
       TIME
    */
    private void updateTime()
    {
        // Shows H:MM with no leading zero on the hour; clockMode 1, the default, gives 12-hour
        // time, and any other value keeps 0–23.
        if (time != null)
        {
            Calendar cal = Calendar.getInstance();
            // 24 or 12 hour
            int timeFormat = preferenceManager.getInstance().getIntPreference("clockMode", 1);
            int hours = cal.get(Calendar.HOUR_OF_DAY);
            if (timeFormat == 1)
            {
                // 12-hour mapping: 13 becomes 1, 0 at midnight becomes 12, and 12 stays 12.
                if (hours > 12)
                    hours -= 12;
                else if (hours == 0)
                    hours = 12;
            }

            int minutes = cal.get(Calendar.MINUTE);
            // Pads single-digit minutes so that 9 h and 5 min show as "9:05" rather than "9:5".
            if (minutes < 10)
                time.setText(hours + ":0" + minutes);
            else
                time.setText(hours + ":" + minutes);
        }
    }

    /*
      DATE
    */
    private void updateDate()
    {
        // dateMode 1, the default, gives " Weekday, Month 7 ", mode 2 gives " Weekday, 7 Month ",
        // and any other value leaves only the leading space.
        if (date != null)
        {
            Calendar cal = Calendar.getInstance();
            int dateFormat = preferenceManager.getInstance().getIntPreference("dateMode", 1);
            String dateStr = " ";

            if (dateFormat == 1)
            {
                dateStr += getWeekDay() + ", ";
                dateStr += getMonth() + " ";
                dateStr += cal.get(Calendar.DAY_OF_MONTH) + " ";
            } else if (dateFormat == 2)
            {
                dateStr += getWeekDay() + ", ";
                dateStr += cal.get(Calendar.DAY_OF_MONTH)+ " ";
                dateStr += getMonth() + " ";
            }

            // Date
            date.setText(dateStr);
        }
    }

    /*
    BATTERY
     */
    private void updateBattery()
    {
        if (battery != null)
        {
            //Battery percentage
            Intent batteryIntent = getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            // The sticky battery intent returned by registerReceiver with a null receiver carries
            // the latest level and scale without leaving a receiver registered.
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // The percentage is rounded, so level 45 of scale 50 gives 90, and 50 is used when
            // either extra is missing; the arc then gets batteryLevel * 320 / 100, so 90 % fills
            // 288 of the 320-unit track.
            if (level != -1 && scale != -1)
                batteryLevel = Math.round(((float)level / scale) * 100.0f);
            else
                batteryLevel = 50;

            // Set text value of the battery field
            battery.setText(batteryLevel + "%");

            // Update the battery progress
            charge_progress.setProgress(batteryLevel * (360 - progress_angle - progress_angle) / 100);

            // Sends the level to the phone at 99 or above, then clears the flag so later refreshes
            // stay silent until onResume re-arms it.
            if (canNotifyPhoneOnFullCharge && batteryLevel >= 99)
            {
                dataManager.getInstance().connection.sendData(Constants.FULL_CHARGE_RECEIVED_PATH, batteryLevel);
                canNotifyPhoneOnFullCharge = false;
            }
        }
    }



    /*
    WEATHER 
     */
    private void updateWeather()
    {
        Log.i(TAG, "UPDATE WEATHER ");
        if (weather != null)
        {
            // Packed value: temperature * 1000 + unit * 100 + icon, sign carries the temperature sign
            int value = preferenceManager.getInstance().getIntPreference("weather", 9109);

             boolean negativeTemperature = false;

            // The sign is stripped first so the digit arithmetic works on a positive number, then
            // put back on the temperature only: the default 9109 gives temperature 9, unit 1, icon
            // 9, and -5207 gives temperature -5, unit 2, icon 7.
            if (value < 0)
            {
                value *= -1;
                negativeTemperature = true;
            }

            int temperature = value / 1000;
            int temperatureUnit = (value - temperature * 1000) / 100;
            int icon = value - temperature * 1000 - temperatureUnit * 100;

            if (negativeTemperature)
                temperature *= -1;

            Log.i(TAG, "WEATHER = temparature : " + temperature + "  unit : " + temperatureUnit + "  icon : " + icon);

            weather.setText(temperature + "°");
            // getWeatherIcon turns the last digit into a drawable.
            weatherIcon.setImageResource(getWeatherIcon(icon));
        }
    }

    /*
    LAYOUT
     */
    @Override
    public void computeLayout()
    {
        super.computeLayout();
        // When screenSize is below 320, the wheels shrink to 87 % and the text gets smaller;
        // marginCircle becomes half the difference between innerScreenSize and the screen view's
        // width so the wheels stay centred, and otherwise it stays 0.
        if (screenSize < 320)
        {
            // Apply default global scale
            charge_progress.setScaleX(0.87f);
            charge_progress.setScaleY(0.87f);

            // Apply default global scale to the fake progress
            charge_progress_fake.setScaleX(0.87f);
            charge_progress_fake.setScaleY(0.87f);

            time.setTextSize(45);
            date.setTextSize(15);

            marginCircle = (innerScreenSize - screen.getWidth()) / 2;
        }
    }

    @Override
    public void positionWidgets()
    {
        super.positionWidgets();

        // Time, date and battery are centred across innerScreenSize; the date overlaps the time by
        // 8 px and the battery sits 5 px above the bottom edge.
        time.setX((innerScreenSize - time.getWidth()) / 2);
        time.setY(marginTop);
        date.setX((innerScreenSize - date.getWidth()) / 2);
        date.setY(time.getY() + time.getHeight() - 8);
        battery.setX((innerScreenSize - battery.getWidth()) / 2);
        battery.setY(innerScreenSize - battery.getHeight() - 5);
        // The icon ends at the centre line and the temperature starts there, so the pair sits side
        // by side across the middle, 8 px below the date.
        weatherIcon.setX(innerScreenSize / 2 - weatherIcon.getWidth());
        weatherIcon.setY(date.getY() + date.getHeight() + 8);
        weather.setX(innerScreenSize / 2);
        weather.setY(date.getY() + date.getHeight() + 8);

        // The wheels follow the screen view's position plus marginCircle.
        charge_progress.setX(screen.getX() +marginCircle);
        charge_progress.setY(screen.getY() + marginCircle);
        charge_progress_fake.setX(screen.getX() + marginCircle);
        charge_progress_fake.setY(screen.getY() + marginCircle);
    }

    @Override
    public void updateScreenRotation()
    {
        super.updateScreenRotation();
        // Adds the screen view's rotation to the fixed 180 + 20 so the arc turns with the screen.
        charge_progress.setRotation(screen.getRotation() + 180 + progress_angle);
        charge_progress_fake.setRotation(screen.getRotation() + 180 + progress_angle);
    }

    /*
   Utils
   */
    private String getWeekDay()
    {
        // DAY
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        // tools.getDayOfTheWeek converts the Calendar value into the index tested below: 0 reads
        // as Sunday through 6 as Saturday, and any other result gives an empty string.
        int day = tools.getDayOfTheWeek(dayOfWeek);

        return (day == 0) ? getString(R.string.sunday) :
                (day == 1) ? getString(R.string.monday) :
                (day == 2) ? getString(R.string.tuesday) :
                (day == 3) ? getString(R.string.wednesday) :
                (day == 4) ? getString(R.string.thursday) :
                (day == 5) ? getString(R.string.friday) :
                (day == 6) ? getString(R.string.saturday) : "";
    }

    private String getMonth()
    {
        // MONTH
        int calendarMonth = Calendar.getInstance().get(Calendar.MONTH);
        // Same pattern for months: 0 is January through 11 for December, and any other result
        // gives an empty string.
        int month = tools.getMonth(calendarMonth);

        return (month == 0) ? getString(R.string.january) :
                (month == 1) ? getString(R.string.february) :
                        (month == 2) ? getString(R.string.march) :
                                (month == 3) ? getString(R.string.april) :
                                        (month == 4) ? getString(R.string.may) :
                                                (month == 5) ? getString(R.string.june) :
                                                        (month == 6) ? getString(R.string.july) :
                                                                (month == 7) ? getString(R.string.august) :
                                                                        (month == 8) ? getString(R.string.september) :
                                                                                (month == 9) ? getString(R.string.october) :
                                                                                        (month == 10) ? getString(R.string.november) :
                                                                                                (month == 11) ? getString(R.string.december) : "";
    }


    public int getWeatherIcon(int icon)
    {
        // Icons 1–9 map to their own drawable; any other value, 0 included, keeps the weather_1
        // default.
        int resource = R.drawable.weather_1;
        if (icon == 1)
            resource = R.drawable.weather_1;
        else if (icon == 2)
            resource = R.drawable.weather_2;
        else if (icon == 3)
            resource = R.drawable.weather_3;
        else if (icon == 4)
            resource = R.drawable.weather_4;
        else if (icon == 5)
            resource = R.drawable.weather_5;
        else if (icon == 6)
            resource = R.drawable.weather_6;
        else if (icon == 7)
            resource = R.drawable.weather_7;
        else if (icon == 8)
            resource = R.drawable.weather_8;
        else if (icon == 9)
            resource = R.drawable.weather_9;

        return resource;
    }
}
