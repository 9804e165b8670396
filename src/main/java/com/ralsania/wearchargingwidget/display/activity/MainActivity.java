/*
 * Settings screen that loads the current values from the shared dataManager singleton into its
 * controls and pushes each user change back out. onCreate registers this activity as the click,
 * touch and seek-bar listener for every control. Most setting changes go through a manage or
 * rotate method that updates the dataManager field, sends the value over mDataManager.connection
 * and saves it through preferenceManager. Three Handler/Runnable pairs schedule delayed work: a
 * check task after each resume, a debounce for the dim-mode brightness bar, and a retry loop that
 * keeps sending an activated flag until dataManager.isActivated becomes nonzero.
 */
package com.ralsania.wearchargingwidget.display.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralsania.wearchargingwidget.Constants;
import com.ralsania.wearchargingwidget.R;
import com.ralsania.wearchargingwidget.framework.data.theme;
import com.ralsania.wearchargingwidget.framework.managers.PeriodicUpdateManager;
import com.ralsania.wearchargingwidget.framework.managers.dataManager;
import com.ralsania.wearchargingwidget.framework.managers.preferenceManager;
import com.ralsania.wearchargingwidget.framework.tools.ErrorReporter;
import com.ralsania.wearchargingwidget.framework.weather.WeatherFetch;

import java.util.ArrayList;

public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	private Button weather_refresh, premium;
	private CheckBox clocks_mode_12h, clocks_mode_24h, date_mode1, date_mode2, toast_full_charge, weather_celcius, weather_fahrenheit;
	private ImageView clock;
	private ImageButton prev_theme, next_theme;
	private ImageButton rotation_left, rotation_right;
	private SeekBar dimmed_mode;
	private ArrayList<theme> themes;
	/**
	 * Index into themes of the theme being previewed. It can point at a locked theme that was
	 * shown but never saved, so the next arrow press continues from the previewed position.
	 */
	private int mCurrentTheme;
	private dataManager mDataManager;

	private ImageView wfcAdd;
	private ImageView awfAdd;
	private Handler mHandlerCheck = new Handler();
	/**
	 * Posted 400 ms after each onResume. onResume removes any pending copy first, so quick pause
	 * and resume cycles leave at most one run queued.
	 */
	private Runnable mTaskCheck = new Runnable() {
		public void run() {		
        	mDataManager.sendActivationStat(MainActivity.this);
        	mDataManager.popupTranslateIfNeeded(MainActivity.this);
        	mDataManager.popupRateIfNeeded(MainActivity.this);
        	ErrorReporter.getInstance().CheckErrorAndSendMessage(MainActivity.this);
        	
		} 
	};

	private Handler mHandlerChanged = new Handler();
	/**
	 * Applies the dim-mode seek bar value. onProgressChanged re-posts it on every change, so it
	 * only runs once the bar has been still for 500 ms.
	 */
	private Runnable mTaskChanged = new Runnable() {
		public void run() {
			mHandlerChanged.removeCallbacks(mTaskChanged);
			manageBrightnessInDimMode();
		} 
	};
	
	/**
	 * Id of the row that got ACTION_DOWN, with 0 meaning none. onClickView runs a row's action
	 * only when ACTION_UP arrives for the same id.
	 */
	private int mTouchingViewId = 0;
	private View mTouchingView = null;
	private Handler mHandlerActivated = new Handler();
	// keeps notifying the watch until the app is reported as activated
	private Runnable mTaskActivated = new Runnable() {
		public void run() {
			// Clearing before any re-post keeps at most one retry queued. onPause also removes it,
			// which stops the 3-second loop while the screen is hidden.
			mHandlerActivated.removeCallbacks(mTaskActivated);
			if(mDataManager != null)
				if(mDataManager.isActivated == 0) {
					dataManager.getInstance().connection.sendData(Constants.ACTIVATED_PATH, 1);
					mHandlerActivated.postDelayed(mTaskActivated, 3000);
				}
			
		} 
	};
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_main);
        
        mDataManager = dataManager.getInstance();
        // The fonts must be loaded before the setTypeface calls below, which read textFontLight
        // and textFontBold from the same instance.
        mDataManager.loadFonts();
        
        // Billing is set up here because manageTheme reads isPaidApplication to decide whether a
        // theme may be applied.
        mDataManager.initBillingManager();
        mDataManager.startBillingSetup();
        
        // The flag defaults to true and is cleared right after the intro starts, so the intro
        // opens only on the first launch.
        if(preferenceManager.getInstance().getBooleanPreference("introToDo", true)) {
        	startActivity(new Intent(this, IntroActivity.class));
			preferenceManager.getInstance().setBooleanPreference("introToDo", false);
        }
        	
        ((TextView) this.findViewById(R.id.brightness_in_dim_mode)).setTypeface(mDataManager.textFontLight);
        ((TextView) this.findViewById(R.id.app_name)).setTypeface(mDataManager.textFontLight);
        ((TextView) this.findViewById(R.id.weather)).setTypeface(mDataManager.textFontBold);
        ((TextView) this.findViewById(R.id.other)).setTypeface(mDataManager.textFontBold);
        ((TextView) this.findViewById(R.id.about)).setTypeface(mDataManager.textFontLight);
        ((TextView) this.findViewById(R.id.googleplus)).setTypeface(mDataManager.textFontLight);
        ((TextView) this.findViewById(R.id.get_premium)).setTypeface(mDataManager.textFontLight);
        ((TextView) this.findViewById(R.id.unlock_code)).setTypeface(mDataManager.textFontLight);
        ((TextView) this.findViewById(R.id.rate_app)).setTypeface(mDataManager.textFontLight);
        ((TextView) this.findViewById(R.id.translate_app)).setTypeface(mDataManager.textFontLight);
        ((TextView) this.findViewById(R.id.bug_report)).setTypeface(mDataManager.textFontLight);
        ((TextView) this.findViewById(R.id.glimmer)).setTypeface(mDataManager.textFontLight);
        ((TextView) this.findViewById(R.id.mfp)).setTypeface(mDataManager.textFontLight);
        
        // These rows use touch listeners instead of click listeners so that onTouch can draw the
        // pressed highlight and decide when the tap counts.
        container_about = (LinearLayout) findViewById(R.id.container_about);
        container_googleplus = (LinearLayout) findViewById(R.id.container_googleplus);
        container_get_premium = (LinearLayout) findViewById(R.id.container_get_premium);
        container_unlock_code = (LinearLayout) findViewById(R.id.container_unlock_code);
        container_rate_app = (LinearLayout) findViewById(R.id.container_rate_app);
        container_translate_app = (LinearLayout) findViewById(R.id.container_translate_app);
        container_bug_report = (LinearLayout) findViewById(R.id.container_bug_report);
        
        container_about.setOnTouchListener(this);
        container_googleplus.setOnTouchListener(this);
        container_get_premium.setOnTouchListener(this);    
        container_unlock_code.setOnTouchListener(this);    
        container_rate_app.setOnTouchListener(this);    
        container_translate_app.setOnTouchListener(this);    
        container_bug_report.setOnTouchListener(this);    
        

        ((TextView) this.findViewById(R.id.clock_orientation)).setTypeface(mDataManager.textFontLight);
        ((TextView) this.findViewById(R.id.toast_full_charge_desc)).setTypeface(mDataManager.textFontLight);
        ((TextView) this.findViewById(R.id.clocks_mode)).setTypeface(mDataManager.textFontLight);
        ((TextView) this.findViewById(R.id.date_mode)).setTypeface(mDataManager.textFontLight);
        ((TextView) this.findViewById(R.id.weather_unit)).setTypeface(mDataManager.textFontLight);
        ((TextView) this.findViewById(R.id.wear_face_collection_desc)).setTypeface(mDataManager.textFontLight);
        
        clock = (ImageView) findViewById(R.id.clock);
        dimmed_mode = (SeekBar) findViewById(R.id.dimmed_mode);
        clocks_mode_12h  = (CheckBox) findViewById(R.id.clocks_mode_12h);
        clocks_mode_24h  = (CheckBox) findViewById(R.id.clocks_mode_24h);
        date_mode1  = (CheckBox) findViewById(R.id.date_mode1);
        date_mode2  = (CheckBox) findViewById(R.id.date_mode2);
        toast_full_charge  = (CheckBox) findViewById(R.id.toast_full_charge);
        weather_celcius  = (CheckBox) findViewById(R.id.weather_celcius);
        weather_fahrenheit  = (CheckBox) findViewById(R.id.weather_fahrenheit);
        weather_refresh  = (Button) findViewById(R.id.weather_refresh);
        rotation_left = (ImageButton) findViewById(R.id.rotation_left);
        rotation_right = (ImageButton) findViewById(R.id.rotation_right);
        
        clocks_mode_12h.setTypeface(mDataManager.textFontLight);
        clocks_mode_24h.setTypeface(mDataManager.textFontLight);
        date_mode1.setTypeface(mDataManager.textFontLight);
        date_mode2.setTypeface(mDataManager.textFontLight);
        toast_full_charge.setTypeface(mDataManager.textFontLight);
        weather_celcius.setTypeface(mDataManager.textFontLight);
        weather_fahrenheit.setTypeface(mDataManager.textFontLight);
        
        findViewById(R.id.try_on_watch).setOnClickListener(this);
        
        dimmed_mode.setOnSeekBarChangeListener(this);
        
        clocks_mode_12h.setOnClickListener(this);
        clocks_mode_24h.setOnClickListener(this);
        date_mode1.setOnClickListener(this);
        date_mode2.setOnClickListener(this);
        toast_full_charge.setOnClickListener(this);
        weather_celcius.setOnClickListener(this);
        weather_fahrenheit.setOnClickListener(this);
        weather_refresh.setOnClickListener(this);
        rotation_left.setOnClickListener(this);
        rotation_right.setOnClickListener(this);

        findViewById(R.id.featured_glimmer).setOnClickListener(this);
        findViewById(R.id.featured_mfp).setOnClickListener(this);
        
        
        wfcAdd = (ImageView) findViewById(R.id.wfcAdd);
        wfcAdd.setOnClickListener(this);
        
        findViewById(R.id.google_play).setOnClickListener(this);
        
        awfAdd = (ImageView) findViewById(R.id.awfAdd);
        awfAdd.setOnClickListener(this);
        
        findViewById(R.id.google_play_awf).setOnClickListener(this);
        
        
        
        // Restores the saved clock rotation in degrees, one of 0, 90, 180 or 270 as kept by
        // rotateClock.
        clock.setRotation(mDataManager.rotationClock);
        
        prev_theme = (ImageButton) findViewById(R.id.prev_theme);
        next_theme = (ImageButton) findViewById(R.id.next_theme);
        premium = (Button) findViewById(R.id.premium);
        
        prev_theme.setOnClickListener(this);
        next_theme.setOnClickListener(this);
        premium.setOnClickListener(this);
        // Stays hidden until manageTheme previews a theme the user may not apply.
        premium.setVisibility(View.INVISIBLE);
 
        
        // initialize themes
        themes = new ArrayList<theme>();       
        // The second argument marks a theme as free. The list position is the value sent over the
        // connection and saved as mCurrentTheme, so reordering entries changes what saved indexes
        // mean.
        themes.add(new theme(R.drawable.watch_screen, true));       
        themes.add(new theme(R.drawable.watch_screen2, true));       
        themes.add(new theme(R.drawable.watch_screen3, true));       
        
        themes.add(new theme(R.drawable.theme1, false));       
        themes.add(new theme(R.drawable.theme2, false));       
        themes.add(new theme(R.drawable.theme3, false));       
        themes.add(new theme(R.drawable.theme4, false));       
        themes.add(new theme(R.drawable.theme5, false));       
        themes.add(new theme(R.drawable.theme6, false));       
        themes.add(new theme(R.drawable.theme7, false));       
        themes.add(new theme(R.drawable.theme8, false));       
        themes.add(new theme(R.drawable.theme9, false));       
        themes.add(new theme(R.drawable.theme10, false));       
        themes.add(new theme(R.drawable.theme11, false));       
        themes.add(new theme(R.drawable.theme12, false));       
        themes.add(new theme(R.drawable.theme13, false));              
              
        // set the saved theme
        mCurrentTheme = preferenceManager.getInstance().getIntPreference("mCurrentTheme", 0);
        // The index comes from the last theme that manageTheme actually applied and saved,
        // defaulting to the first theme.
        clock.setImageResource(themes.get(mCurrentTheme).resId);
        
        // setProgress fires onProgressChanged, which schedules manageBrightnessInDimMode. That
        // call sees an unchanged value and does nothing.
        dimmed_mode.setProgress(mDataManager.brightnessInDimMode);
        
        // A clockMode of 1 checks the 12h box. Any other value shows 24h.
        if(mDataManager.clockMode == 1) {
            clocks_mode_12h.setChecked(true);
            clocks_mode_24h.setChecked(false);
        	
        } else {
            clocks_mode_12h.setChecked(false);
            clocks_mode_24h.setChecked(true);
        }
    	
        // A dateMode of 1 checks the first date box. Any other value checks the second.
        if(mDataManager.dateMode == 1) {
    	 date_mode1.setChecked(true);
    	 date_mode2.setChecked(false);
    	
        } else {
    	 date_mode1.setChecked(false);
    	 date_mode2.setChecked(true);
        }
         	
        
        if(mDataManager.toastFullCharge == 1)
        	toast_full_charge.setChecked(true);
        else
        	toast_full_charge.setChecked(false);
        
        // Any unit other than metric is shown as Fahrenheit.
        if(mDataManager.weatherUnit == WeatherFetch.WEATHER_UNIT_METRIC) {
        	weather_celcius.setChecked(true);
        	weather_fahrenheit.setChecked(false);
        	
        } else {
        	weather_celcius.setChecked(false);
        	weather_fahrenheit.setChecked(true);
        }
        	
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Periodic updates are restarted on every resume, not only on the first start.
    	PeriodicUpdateManager.getInstance().startPeriodicUpdates();
        
        // rotate the promotional banners on each resume
        int banner = preferenceManager.getInstance().getIntPreference("wfcAdd", 1);
        if(banner == 1) wfcAdd.setImageResource(R.drawable.wfc_pub1);
        if(banner == 2) wfcAdd.setImageResource(R.drawable.wfc_pub2);
        if(banner == 3) wfcAdd.setImageResource(R.drawable.wfc_pub3);
        if(banner == 4) wfcAdd.setImageResource(R.drawable.wfc_pub4);
        
        // The counter cycles 1 to 4 across resumes. For example, a stored 4 shows the fourth
        // banner and then stores 1, so the next resume shows the first banner.
        banner++;
        if(banner == 5) banner = 1;
        preferenceManager.getInstance().setIntPreference("wfcAdd", banner);

        
        // The second banner keeps its own counter under a separate key, so both banners advance
        // together but are stored apart.
        banner = preferenceManager.getInstance().getIntPreference("awfAdd", 1);
        if(banner == 1) awfAdd.setImageResource(R.drawable.awf_pub1);
        if(banner == 2) awfAdd.setImageResource(R.drawable.awf_pub2);
        if(banner == 3) awfAdd.setImageResource(R.drawable.awf_pub3);
        if(banner == 4) awfAdd.setImageResource(R.drawable.awf_pub4);
        
        banner++;
        if(banner == 5) banner = 1;
        preferenceManager.getInstance().setIntPreference("awfAdd", banner);
        
        
        // sendActivated starts the retry loop only while isActivated is 0, because onPause removes
        // any pending retry.
        sendActivated();
        mHandlerCheck.removeCallbacks(mTaskCheck);
        mHandlerCheck.postDelayed(mTaskCheck, 400);
    }
    
    /**
     * The activation retry is not removed here because onPause has already removed it.
     */
    public void onDestroy() {
    	super.onDestroy();
    	container_about = null;
    	container_googleplus = null;
    	container_get_premium = null;
    	container_unlock_code = null;
    	container_rate_app = null;
    	container_translate_app = null;
    	container_bug_report = null;
    	mHandlerCheck.removeCallbacks(mTaskCheck);
    	mHandlerChanged.removeCallbacks(mTaskChanged);
        mDataManager = null;
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.next_theme:
			manageTheme(1);
			break;	
		case R.id.prev_theme:
			manageTheme(-1);
			break;	
		case R.id.premium:
			mDataManager.aboutTheDevelopper(this);
			break;	
		case R.id.rotation_left:
			rotateClock(-90);
			break;	
		case R.id.rotation_right:
			rotateClock(90);
			break;	
		
		// Sends the open signal with value 1. onPause sends the matching close signal.
		case R.id.try_on_watch:
    	mDataManager.connection.sendData(Constants.OPEN_RECEIVED_PATH, 1);
			break;
    	
		// The checkbox has already toggled when the click arrives, so its current state is the new
		// setting. This value is saved but not sent over the connection.
		case R.id.toast_full_charge:
			if(toast_full_charge.isChecked()) 
				mDataManager.toastFullCharge = 1;
			else
				mDataManager.toastFullCharge = 0;
			
			preferenceManager.getInstance().setIntPreference("toastFullCharge", mDataManager.toastFullCharge);
			
	    	break;
		// Each checkbox pair acts like a radio group. The manage method re-checks the clicked box
		// even if the click just unchecked it, and clears the other box.
		case R.id.clocks_mode_12h:
				manageClockMode(1);
			break;
		case R.id.clocks_mode_24h:
				manageClockMode(2);
			break;
		case R.id.date_mode1:
				manageDateMode(1);
			break;
		case R.id.date_mode2:
				manageDateMode(2);
			break;
			
		// The IMPERIAL and METRIC constants from WeatherFetch are the stored weatherUnit values.
		case R.id.weather_fahrenheit:
			manageWeatherUnit(WeatherFetch.WEATHER_UNIT_IMPERIAL);
	    	break;
		case R.id.weather_celcius:
			manageWeatherUnit(WeatherFetch.WEATHER_UNIT_METRIC);
	    	break;
			
		case R.id.weather_refresh:
	    	PeriodicUpdateManager.getInstance().updateNow();
	    	break;
	    	
	    case R.id.container_get_premium:
	    	mDataManager.aboutTheDevelopper(this);
	    	break;
	    	
	   	// The banner image and its store button share one handler. NO_HISTORY keeps the opened
	   	// store page out of the back stack, and NEW_DOCUMENT opens it as a separate document task.
	   	case R.id.wfcAdd:
    	case R.id.google_play:
    	{
    		Intent intent = new Intent(Intent.ACTION_VIEW, 
    				Uri.parse("market://details?id=com.ralsania.wearFaceCollection"));
    		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
    				Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    		startActivity(intent);
    	}
        break;
        
    	// Same handling as the first banner, for the second store listing.
    	case R.id.awfAdd:
    	case R.id.google_play_awf:
    	{
	        	Intent intent = new Intent(Intent.ACTION_VIEW, 
	    				Uri.parse("market://details?id=com.ralsania.animatedwatchfaces"));
	    		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
	    			Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
	    		startActivity(intent);
	    }
	    break;
	    
	    
	    case R.id.featured_glimmer:
	        startActivity(new Intent(this, glimmerActivity.class));
	        break;
	    case R.id.featured_mfp:
	    	startActivity(new Intent(this, mfpActivity.class));
	        break;
		default:
			break;
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		
		// This is a debounce. For example, dragging from 10 to 60 in one motion reposts the task
		// on each step, and only 60 is applied, 500 ms after the last change.
		mHandlerChanged.removeCallbacks(mTaskChanged);
		mHandlerChanged.postDelayed(mTaskChanged, 500);
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {		
		
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Sends the close signal paired with the open sent by try_on_watch, then stops the
		// activation retry until the next onResume.
		mDataManager.connection.sendData(Constants.CLOSE_RECEIVED_PATH, 1);
		mHandlerActivated.removeCallbacks(mTaskActivated);
	}
	
	private void manageBrightnessInDimMode() {
		// The compare skips the send and save when the value is unchanged, such as after the
		// setProgress call in onCreate.
		if(mDataManager.brightnessInDimMode != dimmed_mode.getProgress()) {
			mDataManager.brightnessInDimMode = dimmed_mode.getProgress();
			mDataManager.connection.sendData(Constants.BRIGHTNESS_IN_DIM_MODE_RECEIVED_PATH,
					mDataManager.brightnessInDimMode);
			preferenceManager.getInstance().setIntPreference("brightnessInDimMode",mDataManager.brightnessInDimMode);
				
		}
	}

	/**
	 * n is 1 for 12h and 2 for 24h. Both boxes are set first so the UI matches even when the value
	 * does not change.
	 */
	private void manageClockMode(int n) {
		
		if(n == 1) {
            clocks_mode_12h.setChecked(true);
            clocks_mode_24h.setChecked(false);
        	
        } else {
            clocks_mode_12h.setChecked(false);
            clocks_mode_24h.setChecked(true);
        }
    
		if(mDataManager.clockMode != n) {
			mDataManager.clockMode = n;
			mDataManager.connection.sendData(Constants.TIME_FORMAT_RECEIVED_PATH,
					mDataManager.clockMode);
			preferenceManager.getInstance().setIntPreference("clockMode",mDataManager.clockMode);
				
		}
	}
	
	private void manageWeatherUnit(int n) {	
		Log.i("toto", "n=" + n);
		if(n == WeatherFetch.WEATHER_UNIT_METRIC) {
          weather_celcius.setChecked(true);
          weather_fahrenheit.setChecked(false);
      	
      } else {
    	  weather_celcius.setChecked(false);
    	  weather_fahrenheit.setChecked(true);
      }
       
		// The unit is not sent over the connection here. Instead the new unit is saved and handed
		// to WeatherFetch.convertUnit.
		if(mDataManager.weatherUnit != n) {
			mDataManager.weatherUnit = n;
			preferenceManager.getInstance().setIntPreference("weatherUnit",mDataManager.weatherUnit);
			WeatherFetch.getInstance().convertUnit(mDataManager.weatherUnit);		
		}
	}
	
	/**
	 * n is 1 or 2, as for manageClockMode. The value is sent over the connection only when it
	 * differs from dataManager.dateMode.
	 */
	private void manageDateMode(int n) {
    
   	 if(n == 1) {
         date_mode1.setChecked(true);
         date_mode2.setChecked(false);
     	
     } else {
    	 date_mode1.setChecked(false);
    	 date_mode2.setChecked(true);
     }
   	
		if(mDataManager.dateMode != n) {
			mDataManager.dateMode = n;
			mDataManager.connection.sendData(Constants.DATE_FORMAT_RECEIVED_PATH,
					mDataManager.dateMode);
			preferenceManager.getInstance().setIntPreference("dateMode",mDataManager.dateMode);
				
		}
	}

	/**
	 * n is +1 or -1, and the index wraps at both ends. With 16 themes, next from 15 gives 16 and
	 * wraps to 0, while previous from 0 gives -1 and wraps to 15.
	 */
	private void manageTheme(int n) {
		mCurrentTheme += n;
       	if(mCurrentTheme == themes.size())
       		mCurrentTheme = 0;
       	
       	 if(mCurrentTheme == -1)
       		mCurrentTheme = themes.size() - 1;
       	
       	// The preview always changes, but a theme is sent and saved only if it is free or the app
       	// is paid. Otherwise the premium button appears and the saved theme stays unchanged.
       	clock.setImageResource(themes.get(mCurrentTheme).resId);
       	if(mDataManager.isPaidApplication || themes.get(mCurrentTheme).isFree) {
	       	mDataManager.connection.sendData(Constants.THEME_RECEIVED_PATH, mCurrentTheme);
           	preferenceManager.getInstance().setIntPreference("mCurrentTheme",mCurrentTheme);
	       	premium.setVisibility(View.INVISIBLE);
		} else {
			premium.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * The angle is ±90 and the result is kept in 0 to 270. For example, 270 + 90 = 360 becomes 0,
	 * and 0 - 90 = -90 becomes 270. Unlike the other settings, the result is always sent and
	 * saved, even without a compare.
	 */
	private void rotateClock(int angle) {	
		mDataManager.rotationClock += angle;

		if(mDataManager.rotationClock == 360)
			mDataManager.rotationClock = 0;	
		else if(mDataManager.rotationClock == -90)
			mDataManager.rotationClock = 270;			
		
		clock.setRotation(mDataManager.rotationClock);
		mDataManager.connection.sendData(Constants.ROTATION_CLOCK_RECEIVED_PATH,
				mDataManager.rotationClock);
		
		// set the saved rotationClock
		preferenceManager.getInstance().setIntPreference("rotationClock", mDataManager.rotationClock);
	}
	
	

	/**
	 * Tappable rows handled through onTouch. onDestroy sets them to null.
	 */
	private LinearLayout container_about;
	private LinearLayout container_googleplus;
	private LinearLayout container_get_premium;
	private LinearLayout container_unlock_code;
	private LinearLayout container_rate_app;
	private LinearLayout container_translate_app;
	private LinearLayout container_bug_report;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {	
		// Returning true consumes ACTION_DOWN, which the view needs in order to receive the later
		// ACTION_UP.
		boolean ret = true;
		
		switch(event.getAction()) {
		
		case MotionEvent.ACTION_UP:
			// The action runs only if the finger lifts on the same view it pressed. The highlight
			// and the recorded view are cleared in every case.
			ret = onClickView(v.getId());
			cancelClick();
			
			break;
			
		case MotionEvent.ACTION_DOWN:
			mTouchingViewId = v.getId();
			mTouchingView = v;
			// 0x33ffffff is white at alpha 0x33, a faint pressed tint. Spinners get no tint and
			// return false so they keep their own touch handling.
			if( !(v instanceof Spinner) )
				v.setBackgroundColor(0x33ffffff);
			else
				ret = false;
			break;
			
		// A cancelled gesture, such as a scroll taking over, clears the highlight without running
		// any action.
		case MotionEvent.ACTION_CANCEL:
			if( v instanceof Spinner)
				ret = false;
				
			cancelClick();
			break;
			
		default:
			break;
		}
		return ret;
	}
	
	private boolean onClickView(int id) {
		if(mTouchingViewId == id) {
			switch(id) {	
			case R.id.container_about:
		        startActivity(new Intent(getApplicationContext(), aboutActivity.class));
				break;
				
			case R.id.container_googleplus:
				startActivity(new Intent(Intent.ACTION_VIEW, 
						Uri.parse("https://profile.example/posts")));
				break;			
				
		    case R.id.container_get_premium:
		    	mDataManager.aboutTheDevelopper(this);
		    	break;
		    	
		    case R.id.container_unlock_code:
		    	startActivity(new Intent(getApplicationContext(), unlockActivity.class));
		    	break;
		    	
		    case R.id.container_rate_app:
		    	mDataManager.rateTheApp(this);
		    	break;
		    	
		    case R.id.container_translate_app:
		    	mDataManager.askTranslation(this);
		    	break;
		    	
		    case R.id.container_bug_report:
		    	startActivity(new Intent(getApplicationContext(), sendErrorReportActivity.class));
		    	break;
		    	   	
				
			default:
				break;
			}

		}
		// This always returns true, whether or not an action ran.
		return true;
	}
	/**
	 * Removes the tint from the pressed row and resets both tracking fields, so a later ACTION_UP
	 * without a fresh ACTION_DOWN does nothing.
	 */
	private void cancelClick() {
		if(mTouchingView != null && !(mTouchingView instanceof Spinner))
			mTouchingView.setBackgroundColor(Color.TRANSPARENT);
		mTouchingViewId = 0;
		mTouchingView = null;
			
	}
	
	private void sendActivated() {
		if(mDataManager.isActivated == 0) {
			mHandlerActivated.removeCallbacks(mTaskActivated);
			// The first send happens 10 ms after resume. The task then repeats every 3 seconds
			// while isActivated stays 0.
			mHandlerActivated.postDelayed(mTaskActivated, 10);		
		}
	}

}
