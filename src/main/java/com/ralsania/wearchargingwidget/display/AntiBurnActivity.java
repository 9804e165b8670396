/*
 * Keeps a full-screen charging display awake and moves its content around to spread wear on the
 * pixels. A tap brightens the screen for a while. A delayed task then dims it through a black
 * overlay and window brightness, and nudges the content by a random few pixels. A long press
 * blacks the screen out. Receivers registered in onCreate react to dim, rotation, unplug and close
 * actions, and onStop schedules a short delayed release of the window flags that onResume cancels.
 */
package com.ralsania.wearchargingwidget.display;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ralsania.wearchargingwidget.R;
import com.ralsania.wearchargingwidget.framework.managers.dataManager;
import com.ralsania.wearchargingwidget.framework.managers.logManager;
import com.ralsania.wearchargingwidget.framework.managers.preferenceManager;
import com.ralsania.wearchargingwidget.framework.settings.BrightnessSetting;

public class AntiBurnActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {
    public FrameLayout outer_screen;
    public FrameLayout screen;
    public FrameLayout black_overlay;

    private String TAG = "AntiBurnActivity";

    public int screenSize;
    public int innerScreenSize;

    /**
     * Set by hideScreen and dimScreen and cleared by showScreen; while true, positionWidgets adds
     * random jitter to the offset.
     */
    public boolean ambientMode = false;
    /**
     * True after a long press blacks the screen out; dimScreen then leaves the overlay and
     * brightness alone, so a dim broadcast or timer does not partly relight the screen.
     */
    public boolean hidedMode = false;

    private Handler mHandlerDelayedStop = new Handler();
    /**
     * Runs 500 ms after onStop unless onResume cancels it first, so a brief stop/resume cycle
     * keeps the screen-on and lock-screen flags; once it runs, demo mode ends and the flags are
     * cleared.
     */
    private Runnable mTaskDelayedStop = new Runnable() {
        @Override
        public void run() {
            mHandlerDelayedStop.removeCallbacks(mTaskDelayedStop);
            dataManager.getInstance().demoMode = false;
            clearWindowFlags();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.charging_activity);
        setWindowFlags();

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        screenSize = displayMetrics.widthPixels;

        // Widths under 270 px are treated as 320, so the 280/320 scaling in computeLayout applies
        // only to widths from 270 to 319.
        if (screenSize < 270) screenSize = 320;

        screen = (FrameLayout) findViewById(R.id.screen);
        outer_screen = (FrameLayout) findViewById(R.id.outer_screen);
        black_overlay = (FrameLayout) findViewById(R.id.black_overlay);

        black_overlay.setOnClickListener(this);
        black_overlay.setOnLongClickListener(this);


        initReceivers();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cancels a pending delayed stop, so coming back soon after onStop keeps the window flags
        // and demo mode.
        mHandlerDelayedStop.removeCallbacks(mTaskDelayedStop);

        updateScreenRotation();

        // Every resume starts fully lit for ten seconds before the low-light task dims the screen.
        openLight(10000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHandlerDelayedStop.removeCallbacks(mTaskDelayedStop);
        // Removing before posting leaves a single pending task even after repeated stops.
        mHandlerDelayedStop.postDelayed(mTaskDelayedStop, 500);
    }

    @Override
    public void onDestroy() {
        // The receivers are registered on the application context, so they must be unregistered
        // here or they outlive the activity.
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A tap relights the screen for five seconds; showScreen clears ambientMode, so the
        // reposition 50 ms later recentres the content without jitter.
        openLight(5000);
        updateScreen();
    }

    @Override
    public boolean onLongClick(View v) {
        hideScreen();

        // Returning true consumes the long press, so onClick does not also fire and relight the
        // screen.
        return true;
    }

    //Broadcast receiver
    private IntentFilter brightnessInDimModeIntentFilter;
    private BroadcastReceiver brightnessInDimModeReceiver;

    private IntentFilter rotationClockIntentFilter;
    private BroadcastReceiver rotationClockReceiver;

    private IntentFilter disconnectedChangedIntentFilter;
    private BroadcastReceiver disconnectedReceiver;

    private IntentFilter closeIntentFilter;

    private BroadcastReceiver closeReceiver;

    public void initReceivers() {
        brightnessInDimModeIntentFilter = new IntentFilter("wcw_BRIGHTNESS_IN_DIM_MODE_RECEIVED_ACTION");
        brightnessInDimModeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("wcw_BRIGHTNESS_IN_DIM_MODE_RECEIVED_ACTION".equals(intent.getAction())) {
                    logManager.getInstance().trace(TAG, "RECEIVED : BRIGHTNESS_IN_DIM_MODE_RECEIVED_ACTION");
                    dimScreen();
                }
            }
        };

        rotationClockIntentFilter = new IntentFilter("wcw_ROTATION_RECEIVED_ACTION");
        rotationClockReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("wcw_ROTATION_RECEIVED_ACTION".equals(intent.getAction())) {
                    logManager.getInstance().trace(TAG, "RECEIVED : ROTATION_RECEIVED_ACTION");
                    updateScreenRotation();
                }
            }
        };

        disconnectedChangedIntentFilter = new IntentFilter("wcw_UNPLUGGED_RECEIVED_ACTION");
        disconnectedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("wcw_UNPLUGGED_RECEIVED_ACTION".equals(intent.getAction())) {
                    logManager.getInstance().trace(TAG, "RECEIVED : UNPLUGGED_RECEIVED_ACTION");
                    finish();
                    // Passing 0, 0 right after finish suppresses the closing animation.
                    overridePendingTransition(0, 0);
                }
            }
        };


        closeIntentFilter = new IntentFilter("wcw_CLOSE_RECEIVED_ACTION");
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if ("wcw_CLOSE_RECEIVED_ACTION".equals(intent.getAction())) {
                    // A close request ends the activity only in demo mode while unplugged;
                    // otherwise it is ignored.
                    if (dataManager.getInstance().demoMode && !dataManager.getInstance().isPlugged) {
                        finish();
                    }
                }
            }
        };

        registerReceivers();
    }

    /**
     * Guards against registering twice and against unregistering receivers that were never
     * registered, which would throw IllegalArgumentException.
     */
    private boolean registered = false;

    public void registerReceivers() {
        if (!registered) {
            registered = true;
            getApplicationContext().registerReceiver(brightnessInDimModeReceiver, brightnessInDimModeIntentFilter);
            getApplicationContext().registerReceiver(rotationClockReceiver, rotationClockIntentFilter);
            getApplicationContext().registerReceiver(disconnectedReceiver, disconnectedChangedIntentFilter);
            getApplicationContext().registerReceiver(closeReceiver, closeIntentFilter);
        }
    }

    public void unregisterReceivers() {
        if (registered) {
            registered = false;
            getApplicationContext().unregisterReceiver(brightnessInDimModeReceiver);
            getApplicationContext().unregisterReceiver(rotationClockReceiver);
            getApplicationContext().unregisterReceiver(disconnectedReceiver);
            getApplicationContext().unregisterReceiver(closeReceiver);
        }
    }


    private void setWindowFlags() {
        logManager.getInstance().trace(TAG, "SET WINDOW FLAGS ");
        // Keeps the display on, shows the activity over the lock screen and wakes the screen;
        // clearWindowFlags removes exactly the same set.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );
    }

    private void clearWindowFlags() {
        logManager.getInstance().trace(TAG, "CLEAR WINDOW FLAGS ");
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        );
    }


    private Handler mHandlerLowLight = new Handler();
    /**
     * Fires when a lit period ends: a demo session with no charger closes the activity; otherwise
     * the screen dims and is repositioned, with jitter because dimScreen sets ambientMode first.
     */
    private Runnable mTaskLowLight = new Runnable() {
        @Override
        public void run() {
            mHandlerLowLight.removeCallbacks(mTaskLowLight);

            if (dataManager.getInstance().demoMode && !dataManager.getInstance().isPlugged) {
                finish();
                overridePendingTransition(0, 0);
            } else {
                dimScreen();

                //Update position
                mHandlerPositionWidget.removeCallbacks(mTaskPositionWidget);
                mHandlerPositionWidget.postDelayed(mTaskPositionWidget, 50);
            }
        }
    };


    /**
     * Restores full brightness and restarts the dim countdown; calling again before it expires
     * replaces the pending timer rather than adding one.
     */
    public void openLight(int duration) {
        showScreen();
        hidedMode = false;
        closeLight(duration);
    }

    private void closeLight(int duration) {
        mHandlerLowLight.removeCallbacks(mTaskLowLight);
        mHandlerLowLight.postDelayed(mTaskLowLight, duration);
    }

    public void hideScreen() {
        hidedMode = true;
        ambientMode = true;

        logManager.getInstance().trace(TAG, "hideScreen");

        // Local brightness 0 plus an opaque overlay blacks out the display while the activity and
        // its flags stay in place.
        BrightnessSetting.getInstance().setLocalBrightness(AntiBurnActivity.this, 0);

        black_overlay.setAlpha(1f);

    }

    public void showScreen() {
        logManager.getInstance().trace(TAG, "showScreen");

        hidedMode = false;
        ambientMode = false;
        BrightnessSetting.getInstance().setLocalBrightness(AntiBurnActivity.this, 100);

        black_overlay.setAlpha(0f);
    }

    public void dimScreen() {
        ambientMode = true;
        if (!hidedMode) {
            //dim mode
            int brightnessInDimMode = preferenceManager.getInstance().getIntPreference("brightnessInDimMode", 5);
            // Overlay alpha falls by 0.1 per setting step, and window brightness rises only above
            // step 7; e.g. the default 5 gives alpha 0.2 and brightness 0, while 9 gives alpha 0
            // (clamped from -0.2) and brightness 20.
            float blackLight = 0.7f - brightnessInDimMode / 10f;
            if (blackLight < 0) blackLight = 0;
            int backlight = 0;
            if (brightnessInDimMode > 7) {
                backlight = (brightnessInDimMode - 7) * 10;
            }

            logManager.getInstance().trace(TAG, "dimScreen : black alpha=" + blackLight + "  screen br = " + backlight);


            black_overlay.setAlpha(blackLight);

            BrightnessSetting.getInstance().setLocalBrightness(AntiBurnActivity.this, backlight);
        }
    }


    // Rotation Layout
    // -----------------------------------

    public void updateScreen() {
        logManager.getInstance().trace(TAG, "UPDATE_SCREEN");

        mHandlerPositionWidget.removeCallbacks(mTaskPositionWidget);
        // Positioning waits 50 ms, and repeated calls collapse into one pending task.
        mHandlerPositionWidget.postDelayed(mTaskPositionWidget, 50);
    }

    public void updateScreenRotation() {
        // Rotates the outer container by the stored angle in degrees, default 0; the inner screen
        // keeps its own offset inside it.
        outer_screen.setRotation(preferenceManager.getInstance().getIntPreference("rotationClock", 0));
    }

    private Handler mHandlerPositionWidget = new Handler();
    private Runnable mTaskPositionWidget = new Runnable() {
        @Override
        public void run() {
            mHandlerPositionWidget.removeCallbacks(mTaskPositionWidget);
            positionWidgets();
        }
    };

    /**
     * Stays false until the inner view reports a measured width, so computeLayout retries on each
     * positioning pass until then.
     */
    private boolean layoutComputed = false;

    public void computeLayout() {
        if (!layoutComputed) {

            innerScreenSize = screen.getWidth();

            // A width of 100 px or less is taken as not yet measured; the 295 fallback is used,
            // but the result is not cached.
            if (innerScreenSize > 100) {
                layoutComputed = true;
            } else {
                // fallback while the view has not been measured yet
                innerScreenSize = 295;
            }

            if (screenSize < 320) {
                // Scales down for screens from 270 to 319 px in integer math, e.g. 295 * 280 / 320
                // = 258.
                innerScreenSize = innerScreenSize * 280 / 320;
            }
        }
    }

    public void positionWidgets() {
        logManager.getInstance().trace(TAG, "positionWidgets");

        computeLayout();

        // Centres the inner screen: with screenSize 320 and innerScreenSize 295, the spare 25 px
        // gives an offset of 12 on each axis.
        int recoverSpace = screenSize - innerScreenSize;
        int moveX = recoverSpace / 2;
        int moveY = recoverSpace / 2;

        if (ambientMode) {
            // random shift of up to 6 px to avoid burn-in
            moveX += Math.round(Math.random() * 12.0) - 6;
            moveY += Math.round(Math.random() * 12.0) - 6;
        }

        logManager.getInstance().trace(TAG, "moveX " + moveX + "  moveY " + moveY);

        screen.setX(moveX);
        screen.setY(moveY);
    }

}
