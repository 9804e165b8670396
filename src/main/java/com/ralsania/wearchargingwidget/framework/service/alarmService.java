package com.ralsania.wearchargingwidget.framework.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ralsania.wearchargingwidget.framework.broadcastreciever.alarmReceiver;
import com.ralsania.wearchargingwidget.framework.managers.logManager;

/**
 * Bound service that keeps the one alarm of the periodic update cycle: when it goes off,
 * alarmReceiver gets the RESTART broadcast.
 */
public class alarmService extends Service {

	private static String TAG = "alarmService";
	private final IBinder mBinder = new ServiceBinder();

	public class ServiceBinder extends Binder {
		public alarmService getService() {
			return alarmService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Sets the alarm to go off in timeoutSecond seconds, replacing the previous one.
	 */
	public void setAlarm(int timeoutSecond) {
		logManager.getInstance().trace(TAG, "setAlarm in " + timeoutSecond + " s");
		// The 1000L keeps the product in long: from 2,147,484 s up, timeoutSecond * 1000 would
		// overflow an int. RTC_WAKEUP wakes the device when the alarm goes off.
		getAlarmManager().set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + timeoutSecond * 1000L, getRestartIntent());
	}

	public void cancelAlarm() {
		logManager.getInstance().trace(TAG, "cancelAlarm");
		getAlarmManager().cancel(getRestartIntent());
	}

	private AlarmManager getAlarmManager() {
		return (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Same component, action and request code 0 every time, so set replaces the pending alarm and
	 * cancel finds it.
	 */
	private PendingIntent getRestartIntent() {
		Intent intent = new Intent(this, alarmReceiver.class);
		intent.setAction(alarmReceiver.INTENT_RESTART);
		return PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
