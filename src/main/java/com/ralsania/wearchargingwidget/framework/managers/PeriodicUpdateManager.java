package com.ralsania.wearchargingwidget.framework.managers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;

import com.ralsania.wearchargingwidget.Constants;
import com.ralsania.wearchargingwidget.framework.events.LocationEvents;
import com.ralsania.wearchargingwidget.framework.events.WeatherEvents;
import com.ralsania.wearchargingwidget.framework.service.alarmService;
import com.ralsania.wearchargingwidget.framework.weather.WeatherFetch;

import java.util.Calendar;
import java.util.Date;

/**
 * Singleton that drives the weather refresh cycle. An alarm wakes the phone, a location is
 * fetched, weather is fetched if the old reading is stale or the device has moved, and the result
 * is sent to the wear device. The isUpdating flag is saved in preferences so the cycle restarts
 * when the manager is rebuilt.
 */
public class PeriodicUpdateManager implements LocationEvents, WeatherEvents {

	private static PeriodicUpdateManager mInstanceOfPeriodicUpdateManager = null;
	private Context mApplicationContext;
	private String TAG = "periodicUpdateManager";

	private boolean isUpdating = false;
	private Location lastLocation;
	private Date lastDateWeather;

	private alarmService mAlarmService;

	// data
	private int LOCATION_UPDATE_INTERVAL_DAY = 60 * 60; // in seconds
	/**
	 * Day alarms are every 3600 s (one hour); night alarms are every 10800 s (three hours).
	 */
	private int LOCATION_UPDATE_INTERVAL_NIGHT = 60 * 60 * 3; // in seconds

	/**
	 * 60 * 40 = 2400 s, so weather older than 40 minutes is fetched again.
	 */
	private int WEATHER_OBSOLESCENCE = 60 * 40; // in seconds


	/** Flag indicating whether we have called bind on the service. */
	private boolean mIsBound = false;

	public static PeriodicUpdateManager getInstance() {
		return mInstanceOfPeriodicUpdateManager;
	}

	public static PeriodicUpdateManager getInstance(
			final Context ApplicationContext) {
		if (mInstanceOfPeriodicUpdateManager == null) {
			mInstanceOfPeriodicUpdateManager = new PeriodicUpdateManager(
					ApplicationContext);
		}

		return mInstanceOfPeriodicUpdateManager;
	}

	/**
	 * The LocationManager singleton must exist before startPeriodicUpdates runs, because later
	 * calls use the no-argument getInstance. The preferenceManager singleton must also already
	 * exist.
	 */
	public PeriodicUpdateManager(final Context applicationContext) {
		mApplicationContext = applicationContext;

		LocationManager.getInstance(mApplicationContext);

		// if we was updating before then we start !
		if (preferenceManager.getInstance().getBooleanPreference("isUpdating",
				false)) {
			logManager.getInstance().trace(TAG,
					"start periodic updates because we need to...");
			startPeriodicUpdates();
		}

	}

	/**
	 * Calling this again while running does nothing. The first call runs an update straight away,
	 * and that update also arms the first alarm.
	 */
	public void startPeriodicUpdates() {
		if (!isUpdating) {
			logManager.getInstance().trace(TAG, "startPeriodicUpdates");
			isUpdating = true;
			preferenceManager.getInstance().setBooleanPreference("isUpdating",
					true);

			// set first alarm
			onPeriodicUpdate();

		}
	}

	/**
	 * Called when a new update happen
	 */
	public void onPeriodicUpdate() {

		if (!isUpdating) {
			logManager.getInstance().trace(TAG,
					"onPeriodicUpdate : We are not on periodic update !");

		} else {

			logManager.getInstance().trace(TAG, "onPeriodicUpdate");

			if(dataManager.getInstance() != null)
			{
				dataManager.getInstance().wakeUpPhone();
				// Gives the fetch 45 s before the wake lock is released. A quicker path replaces
				// this with a 1 s release.
				releaseWakeLock(45000);
			}
			
			// set next alarm
			setNextAlarm();

			// and update weather if needed (time elapsed)
			updateNowIfNeeded();

		}
	}

	/**
	 * Update the weather now
	 */
	public void updateNow() {
		logManager.getInstance().trace(TAG, "updateNow");

		// Clearing the date makes the next location callback treat the weather as stale, so a
		// fetch is forced.
		lastDateWeather = null;
		updateNowIfNeeded();
	}

	/**
	 * Update the weather now if needed
	 */
	public void updateNowIfNeeded() {
		logManager.getInstance().trace(TAG, "updateNowIfNeeded");
		LocationManager.getInstance().getLocation(this);

	}

	public void stopPeriodicUpdates() {
		if (isUpdating) {
			logManager.getInstance().trace(TAG, "stopPeriodicUpdates");
			isUpdating = false;

			preferenceManager.getInstance().setBooleanPreference("isUpdating",
					false);

			cancelServiceAlarm();

			// stop update location
			LocationManager.getInstance().disconnect();

		}
	}

	/**
	 * When the service is not bound yet, this only starts the bind. onServiceConnected then calls
	 * back here, and the alarm is set on that second pass.
	 */
	public void setNextAlarm() {
		if (mIsBound && mAlarmService != null) {


			logManager.getInstance().trace(TAG, "setNextAlarm");
			// cancel last alarm
			cancelServiceAlarm();

			// get current hour
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			// Hours 6 to 21 use the day interval; hours 22 to 5 use the night interval.
			if (hour < 22 && hour > 5) {
				setServiceAlarm(LOCATION_UPDATE_INTERVAL_DAY);
			} else {
				setServiceAlarm(LOCATION_UPDATE_INTERVAL_NIGHT);
			}
		} else {
			logManager.getInstance().trace(TAG,
					"///////////// SET NEXT ALARM //////////////");
			logManager.getInstance().trace(TAG,
					"I must first init the service !");
			mIsBound = false;
			// start the alarm service
			initAlarmService();
		}
	}

	private void initAlarmService() {
		if (!mIsBound) {

			logManager.getInstance().trace(TAG, "initAlarmService");

			// Establish a connection with the service. We use an explicit
			// class name because we want a specific service implementation.
			Intent serviceIntent = new Intent(mApplicationContext,
					alarmService.class);
			// The bind completes later, on the main thread, through mServiceConnection.
			mApplicationContext.bindService(serviceIntent, mServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	public void doUnbindService() {
		if (mIsBound) {
			// Detach our existing connection.
			mApplicationContext.unbindService(mServiceConnection);
			mIsBound = false;
		}
	}

	// The connection to the alarm service

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder iservice) {
			logManager.getInstance().trace(TAG, "onServiceConnected");
			// This is called when the connection with the service has
			// been established; get the service object from the binder
			// and schedule the next alarm.
			mAlarmService = ((alarmService.ServiceBinder) iservice)
					.getService();
			// This must be set before setNextAlarm runs, or that call would start the bind again
			// instead of setting the alarm.
			mIsBound = true;

			setNextAlarm();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			logManager.getInstance().trace(TAG, "onServiceDisconnected");
			mIsBound = false;
			mAlarmService = null;
		}
	};

	private void setServiceAlarm(final int timeoutSecond) {
		logManager.getInstance().trace(TAG,
				"setServiceAlarm in " + timeoutSecond + " secs !");

		if (mIsBound && mAlarmService != null) {
			mAlarmService.setAlarm(timeoutSecond);
		} else {
			logManager.getInstance().trace(TAG,
					"setServiceAlarm can't do it : mIsBound " + mIsBound
					+ " and (mAlarmService != null) "
					+ (mAlarmService != null));
		}
	}

	private void cancelServiceAlarm() {
		logManager.getInstance().trace(TAG, "cancelServiceAlarm");
		if (mIsBound && mAlarmService != null) {
			mAlarmService.cancelAlarm();
		} else {
			logManager.getInstance().trace(TAG,
					"cancelServiceAlarm can't do it : mIsBound " + mIsBound
					+ " and (mAlarmService != null) "
					+ (mAlarmService != null));
		}
	}

	@Override
	public void onLocationUpdated(Location location) {

		logManager.getInstance().trace(
				TAG,
				"onLocationUpdated " + location.getLatitude() + " "
						+ location.getLongitude());

		boolean locationUpdated = false;
		boolean timeTooLong = false;

		// Update location if needed
		if (lastLocation == null) {
			lastLocation = location;
			locationUpdated = true;
		} else {

			// A change of more than 0.03 degrees in latitude or in longitude counts as a move.
			// Smaller drift keeps the old reference point, so slow drift can add up without ever
			// counting as a move.
			if (Math.abs(lastLocation.getLatitude() - location.getLatitude()) > 0.03f) {
				locationUpdated = true;
			} else if (Math.abs(lastLocation.getLongitude() - location.getLongitude()) > 0.03f) {
				locationUpdated = true;
			}
			if (locationUpdated) {
				lastLocation = location;
			}
		}

		// get current date
		Date now = new Date();
		if (lastDateWeather == null) {
			timeTooLong = true;
		} else {
			// too long ??
			if (now.getTime() - lastDateWeather.getTime() > WEATHER_OBSOLESCENCE * 1000) {
				timeTooLong = true;
			}
		}

		logManager.getInstance().trace(
				TAG,
				"in onLocationUpdated, locationUpdated=" + locationUpdated
				+ " timeTooLong=" + timeTooLong);

		// Should we update ??
		if (timeTooLong || locationUpdated) {
			WeatherFetch.getInstance().updateWeatherData(this, location,
					dataManager.getInstance().weatherUnit);
		} else {
			
			// With nothing new fetched, the last packed value is sent again. Only a value above
			// 100 in size is resent (negative below freezing), and 0 means nothing has been sent yet.
			if (Math.abs(lastMessage) > 100) {
				dataManager.getInstance().connection.sendData(Constants.WEATHER_RECEIVED_PATH,
						lastMessage);
			}
			// release wake lock
			releaseWakeLock(1000);
			
		}

	}

	private int lastMessage = 0;

	@Override
	public void onWeatherUpdated(int temperature, int temperatureUnit, int icon) {
		lastDateWeather = new Date();

		logManager.getInstance().trace(TAG,
				"onWeatherUpdated : " + temperature + " " + temperatureUnit
				+ "  " + icon);

		// Send new weather to the wear, packed in one number:
		// temperature in the thousands, temperatureUnit in the hundreds
		// and icon in the last two digits; the sign follows the temperature
		int message = (temperature * 1000) + temperatureUnit * 100 + icon;
		// Example: temperature -3, unit 1, icon 5 gives -(3000 + 100 + 5) = -3105. The sign covers
		// the whole value, so the other digits still read the same.
		if (temperature < 0) {
			message = ((-temperature * 1000) + temperatureUnit * 100 + icon) * -1;
		}

		// Keep last message
		lastMessage = message;

		// Send it to the wear
		dataManager.getInstance().connection.sendData(Constants.WEATHER_RECEIVED_PATH, message);

		// release wake lock
		releaseWakeLock(1000);

	}

	/**
	 * The Handler is bound to the thread that builds this manager, and the release runs on that
	 * thread.
	 */
	private Handler mHandlerRelease = new Handler();

	// The task to release wake lock
	private Runnable mTaskRelease = new Runnable() {
		@Override
		public void run() {
			mHandlerRelease.removeCallbacks(mTaskRelease);
			dataManager.getInstance().releaseWakeLock();
		}

	};

	/**
	 * Removing the pending task first leaves only one scheduled release. Each call restarts the
	 * countdown, so the latest timeout wins.
	 */
	private void releaseWakeLock(int timeOut) {
		logManager.getInstance().trace(TAG, "releaseWakeLock");
		mHandlerRelease.removeCallbacks(mTaskRelease);
		mHandlerRelease.postDelayed(mTaskRelease, timeOut);
	}
}
