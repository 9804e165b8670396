/*
 * Records activation the first time it runs and shows the current activation state. When
 * dataManager reports isActivated as 0, onCreate stores the new state, tells the phone, vibrates,
 * sets window flags to wake the screen and queues mTaskLater. That task shows a success
 * confirmation, drops the flags and only then builds the layout; otherwise the layout is built
 * right away. The text views come from a WatchViewStub callback, so onResume has to cope with them
 * not existing yet, and the quit button closes the activity.
 */
package com.ralsania.wearchargingwidget.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralsania.wearchargingwidget.Constants;
import com.ralsania.wearchargingwidget.R;
import com.ralsania.wearchargingwidget.framework.managers.dataManager;
import com.ralsania.wearchargingwidget.framework.managers.logManager;
import com.ralsania.wearchargingwidget.framework.managers.preferenceManager;

public class MainActivity extends Activity implements View.OnClickListener
{
    /**
     * Shared singleton whose isActivated value is read by onCreate, onResume and the layout
     * callback.
     */
    private dataManager mDataManager;

    private String TAG = "MainActivity";
    private TextView activateTextView;
    private TextView manualTextView;


    /*
          Delayed task run once the watch has been woken up
       */
    private Handler mHandlerLater = new Handler();
    /**
     * Runs once after the wake-up delay; until it calls onCreateScreen, the activity has no
     * content view.
     */
    private Runnable mTaskLater = new Runnable()
    {
        @Override
        public void run()
        {
            mHandlerLater.removeCallbacks(mTaskLater);

            displayConfirmation();
            // clear the flags
            clearWindowFlags();
            // Create the screen
            onCreateScreen();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mDataManager = dataManager.getInstance();

        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);

        logManager.getInstance().trace(TAG, "powerManager.isInteractive() " + powerManager.isInteractive());

        // The activation path runs only when isActivated is 0; the value is set to 1 both in
        // memory and in preferences before it is sent to the phone.
        if (mDataManager.isActivated == 0)
        {
            preferenceManager.getInstance().setBooleanPreference("displayConfirmActivity", true);
            mDataManager.isActivated = 1;
            preferenceManager.getInstance().setIntPreference("isActivated", mDataManager.isActivated);
            // send to the phone
            dataManager.getInstance().connection.sendData(Constants.ACTIVATED_CONFIRMATION_PATH, mDataManager.isActivated);

            // VIBRATE
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Start without a delay
            // Each element then alternates between vibrate, sleep, vibrate, sleep...
            long[] pattern = {0, 100, 100, 100, 100};
            // Vibrate the device
            v.vibrate(pattern, -1);

            // These flags let the activity show over the lock screen, turn the screen on and keep
            // it on until mTaskLater clears them.
            setWindowFlags();
            // wake up the watch
            mHandlerLater.removeCallbacks(mTaskLater);
            // An already interactive screen needs no wake-up time, so the task runs after 10 ms;
            // otherwise it waits 1500 ms after asking for the screen to turn on.
            if (powerManager.isInteractive())
                mHandlerLater.postDelayed(mTaskLater, 10);
            else
                mHandlerLater.postDelayed(mTaskLater, 1500);
        }
        else
        {
            // create the layout
            onCreateScreen();
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // activateTextView stays null until the stub has inflated; before that, the inflation
        // callback sets the text instead.
        if (activateTextView != null)
        {
            if (mDataManager.isActivated == 1)
                activateTextView.setText(R.string.activated_long);
            else
                activateTextView.setText(R.string.deactivated_long);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Removes a pending mTaskLater so it cannot start the confirmation or set the layout after
        // the activity is destroyed.
        mHandlerLater.removeCallbacks(mTaskLater);
        super.onDestroy();
    }

    private void onCreateScreen()
    {
        setContentView(R.layout.activity_main);

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        // The views are looked up in this callback because the stub's chosen layout is only
        // available once it has been inflated.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                activateTextView = (TextView) stub.findViewById(R.id.activate);
                manualTextView = (TextView) stub.findViewById(R.id.manual);

                if (mDataManager.isActivated == 1)
                    activateTextView.setText(R.string.activated_long);
                else
                    activateTextView.setText(R.string.deactivated_long);

                Button button = (Button)stub.findViewById(R.id.quit);
                button.setOnClickListener(MainActivity.this);
            }
        });
    }

    private void displayConfirmation()
    {
        // Show the messge
        Intent viewIntent = new Intent(this, ConfirmationActivity.class);
        viewIntent .putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.SUCCESS_ANIMATION);
        viewIntent .putExtra(ConfirmationActivity.EXTRA_MESSAGE, getString(R.string.activated));
        startActivity(viewIntent );
    }

    private void setWindowFlags()
    {
        final Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Clears exactly the three flags added by setWindowFlags, so the screen can sleep normally
     * again.
     */
    private void clearWindowFlags()
    {
        final Window win = getWindow();
        win.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        win.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onClick(View v)
    {
        // Every click sent to this listener, which in this file is only the quit button, closes
        // the activity.
        finish();
    }
}
