/*
 * Keeps one app-wide instance that newInstance builds from the application context. It reads the
 * saved settings into public fields and builds the fonts and the watch connection, and screens and
 * services then read and change those fields directly through getInstance. Billing, the rate and
 * translate popups and the activation stat keep their state in preferenceManager, which the
 * constructor creates, so newInstance must run before any of them. A purchase and an owned
 * inventory item both end in setPaidApplication. wakeUpPhone and releaseWakeLock share one partial
 * wake lock.
 */
package com.ralsania.wearchargingwidget.framework.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.PowerManager;

import com.android.vending.billing.IabHelper;
import com.ralsania.wearchargingwidget.R;
import com.ralsania.wearchargingwidget.display.activity.paymentChooseActivity;
import com.ralsania.wearchargingwidget.framework.tools.ErrorReporter;
import com.ralsania.wearchargingwidget.framework.tools.htmlTools;
import com.ralsania.wearchargingwidget.framework.tools.tools;
import com.ralsania.wearchargingwidget.framework.wear.WearConnection;
import com.ralsania.wearchargingwidget.framework.weather.WeatherFetch;

import java.util.List;
import java.util.Locale;

/**
 * Singleton holding the app's state: the settings read from the preferences, the fonts, the
 * connection to the watch, billing and the popups the screens ask for.
 */
public class dataManager {

	private static String TAG = "dataManager";
	/**
	 * This is null until newInstance runs, and each newInstance call replaces it.
	 */
	private static dataManager mInstanceOfDataManager = null;

	// The in-app items that payTheApp(0, 1, 2) buys: coffee, pie and beer.
	private static final String[] ITEMS = { "wcw_coffee", "wcw_pie", "wcw_beer" };
	private static final int PURCHASE_REQUEST_CODE = 10001;
	// The rate popup comes once the app has been opened this many times.
	private static final int STARTS_BEFORE_RATE = 10;

	/**
	 * These are static, so they outlive a replaced instance; each constructor run overwrites both.
	 */
	public static String version = "";
	public static String appName = "";

	public Context mApplicationContext;
	public WearConnection connection;
	public IabHelper mHelper;
	public String server;
	/**
	 * ErrorReporter.checkErrors fills this with the saved crash reports, or sets it to empty when
	 * there are none.
	 */
	public String errorContentToSend = "";

	// settings
	public int isActivated;
	/**
	 * setPaidApplication also sets this to true when billing reports a purchase or an owned item.
	 */
	public boolean isPaidApplication;
	public int rotationClock;
	public int brightnessInDimMode;
	public int clockMode;
	public int dateMode;
	public int toastFullCharge;
	public int weatherUnit;
	public boolean demoMode = false;
	public boolean isPlugged = false;

	// fonts
	public Typeface textFontLight;
	public Typeface textFontRegular;
	public Typeface textFontBold;
	public Typeface textFontThin;

	/**
	 * Created on the first wakeUpPhone call and reused by every later call.
	 */
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Stops a second activation request from starting while one is running; it is set on the
	 * calling thread and cleared on the worker thread.
	 */
	private boolean activationStatSending = false;

	public static dataManager getInstance() {
		return mInstanceOfDataManager;
	}

	/**
	 * Replaces any earlier instance, and through the constructor the preferenceManager singleton
	 * is rebuilt too.
	 */
	public static dataManager newInstance(Context ApplicationContext) {
		mInstanceOfDataManager = new dataManager(ApplicationContext);
		// Built once the instance is set: a running update cycle resumes at once and reads it.
		PeriodicUpdateManager.getInstance(ApplicationContext);
		return mInstanceOfDataManager;
	}

	private dataManager(Context ApplicationContext) {
		mApplicationContext = ApplicationContext;
		// Runs first, so a crash during the rest of this setup is already saved as a report.
		ErrorReporter.getInstance().init(ApplicationContext);

		// Must come before the reads below and before any method that calls
		// preferenceManager.getInstance, which returns null until then.
		preferenceManager prefs = preferenceManager.newInstance(ApplicationContext);
		// On first run nothing is saved, so the defaults apply: not activated, unpaid, rotation 0,
		// dim brightness 5, clock and date mode 1, toastFullCharge 1 and metric weather.
		isActivated = prefs.getIntPreference("isActivated", 0);
		isPaidApplication = prefs.getBooleanPreference("isPaidApplication", false);
		rotationClock = prefs.getIntPreference("rotationClock", 0);
		brightnessInDimMode = prefs.getIntPreference("brightnessInDimMode", 5);
		clockMode = prefs.getIntPreference("clockMode", 1);
		dateMode = prefs.getIntPreference("dateMode", 1);
		toastFullCharge = prefs.getIntPreference("toastFullCharge", 1);
		weatherUnit = prefs.getIntPreference("weatherUnit", WeatherFetch.WEATHER_UNIT_METRIC);

		// An unknown package leaves version empty instead of failing the constructor.
		try {
			version = ApplicationContext.getPackageManager().getPackageInfo(
					ApplicationContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}
		appName = ApplicationContext.getString(R.string.app_name);
		server = ApplicationContext.getString(R.string.server);

		connection = new WearConnection(ApplicationContext);
		loadFonts();
	}

	public void loadFonts() {
		textFontLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
		textFontRegular = Typeface.create("sans-serif", Typeface.NORMAL);
		textFontBold = Typeface.create("sans-serif", Typeface.BOLD);
		textFontThin = Typeface.create("sans-serif-thin", Typeface.NORMAL);
	}

	/**
	 * Holds a partial wake lock so an update pass can finish with the screen off.
	 */
	public void wakeUpPhone() {
		// Each call reuses the same lock object, so repeated calls never hold several locks.
		if (mWakeLock == null) {
			PowerManager powerManager = (PowerManager) mApplicationContext
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = powerManager.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, "wcw:update");
			// Without reference counting, one releaseWakeLock call frees the lock however many
			// times it was acquired.
			mWakeLock.setReferenceCounted(false);
		}
		// Acquired with no timeout, so it stays held until releaseWakeLock runs.
		mWakeLock.acquire();
	}

	public void releaseWakeLock() {
		// The isHeld check makes this a no-op before the first wakeUpPhone call or after an
		// earlier release.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	// BILLING

	public void initBillingManager() {
		// Must run before startBillingSetup or payTheApp, because both use mHelper.
		mHelper = new IabHelper(mApplicationContext);
	}

	/**
	 * Restores the paid state from the items the store says are owned.
	 */
	public void startBillingSetup() {
		// The inventory is queried only after setup succeeds; a failed setup is only traced and
		// leaves the paid state unchanged.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(boolean success) {
				logManager.getInstance().trace(TAG, "billing setup " + success);
				if (success) {
					mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
						public void onQueryInventoryFinished(boolean success, List<String> ownedSkus) {
							// Any owned item counts, so coffee unlocks the same paid state as
							// beer. An empty list never resets a saved true flag to false.
							if (success && !ownedSkus.isEmpty()) {
								setPaidApplication();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Buys item 0 (coffee), 1 (pie) or 2 (beer).
	 */
	public void payTheApp(int item, final Activity activity) {
		// item indexes ITEMS, so only 0, 1 and 2 are valid; 3 throws
		// ArrayIndexOutOfBoundsException before any flow starts.
		mHelper.launchPurchaseFlow(activity, ITEMS[item], PURCHASE_REQUEST_CODE,
				new IabHelper.OnIabPurchaseFinishedListener() {
					public void onIabPurchaseFinished(boolean success, String sku) {
						logManager.getInstance().trace(TAG, "purchase " + sku + " " + success);
						if (success) {
							setPaidApplication();
						} else {
							// A failure only shows a dialog on the buying activity and leaves the
							// paid state unchanged.
							alert(-1, activity.getString(R.string.inapp_purchasing_error), activity);
						}
					}
				});
	}

	/**
	 * Writes the field and the saved flag together, so the next newInstance reads the same paid
	 * state back.
	 */
	private void setPaidApplication() {
		isPaidApplication = true;
		preferenceManager.getInstance().setBooleanPreference("isPaidApplication", true);
	}

	public void aboutTheDevelopper(Activity activity) {
		activity.startActivity(new Intent(activity, paymentChooseActivity.class));
	}

	/**
	 * Shows the message in a dialog, without a title (every caller passes titleResId -1).
	 */
	public void alert(int titleResId, String message, Activity activity) {
		// titleResId is not read here, and the OK button has no listener, so it only closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message).setPositiveButton(R.string.ok, null);
		builder.create().show();
	}

	// STORE, TRANSLATION AND STATS

	public void rateTheApp(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getPackageName()));
		// NO_HISTORY keeps the store page out of the back stack once the user leaves it;
		// NEW_DOCUMENT opens it as its own entry in recents.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		activity.startActivity(intent);
	}

	public void askTranslation(Activity activity) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "support@vendor.example" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, appName + " translation");
		// The language is named in English whatever the current locale, so a French device gives
		// "French".
		emailIntent.putExtra(Intent.EXTRA_TEXT, "Hello,\nI would like to help translate "
				+ appName + " into " + Locale.getDefault().getDisplayLanguage(Locale.ENGLISH)
				+ ".\nRegards");
		activity.startActivity(emailIntent);
	}

	/**
	 * Counts the starts; once there were enough and the user has not answered yet, asks
	 * whether to rate the app. Either answer stops the asking.
	 */
	public void popupRateIfNeeded(final Activity activity) {
		// The counter is saved before the checks. With STARTS_BEFORE_RATE at 10, the first nine
		// calls store 1 to 9 and return, and the tenth shows the popup. The count keeps growing
		// after an answer.
		int starts = preferenceManager.getInstance().getIntPreference("rateStarts", 0) + 1;
		preferenceManager.getInstance().setIntPreference("rateStarts", starts);
		if (starts < STARTS_BEFORE_RATE
				|| preferenceManager.getInstance().getBooleanPreference("rateAnswered", false))
			return;

		// Closing the dialog without pressing either button leaves rateAnswered false, so the
		// popup returns on the next call.
		new AlertDialog.Builder(activity).setMessage(R.string.rate_popup)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						preferenceManager.getInstance().setBooleanPreference("rateAnswered", true);
						rateTheApp(activity);
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						preferenceManager.getInstance().setBooleanPreference("rateAnswered", true);
					}
				}).create().show();
	}

	/**
	 * Asks once, when the app has no translation for the device's language, whether the user
	 * would help translate it.
	 */
	public void popupTranslateIfNeeded(final Activity activity) {
		// Skipped when the user was asked before, or when the device's language code equals the
		// translation_language string.
		if (preferenceManager.getInstance().getBooleanPreference("translateAsked", false)
				|| Locale.getDefault().getLanguage().equals(
						activity.getString(R.string.translation_language)))
			return;

		// Saved before the dialog shows, so even dismissing it without an answer counts as asked,
		// and it is not shown again.
		preferenceManager.getInstance().setBooleanPreference("translateAsked", true);
		new AlertDialog.Builder(activity).setMessage(R.string.translate_popup)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						askTranslation(activity);
					}
				}).setNegativeButton(R.string.no, null).create().show();
	}

	/**
	 * Tells the server once, off the main thread, that this install is activated.
	 */
	public void sendActivationStat(Activity activity) {
		// Sends only when isActivated is 1, no request is in flight and the server has not yet
		// confirmed.
		if (isActivated != 1 || activationStatSending
				|| preferenceManager.getInstance().getBooleanPreference("activationStatSent", false))
			return;
		activationStatSending = true;

		// The id is the string from tools.getMacAddress with its colons removed, then URL-encoded.
		final String url = server + "wcw_activation.php?id_customer="
				+ Uri.encode(tools.getMacAddress(mApplicationContext).replace(":", ""));
		new Thread("activation") {
			public void run() {
				// Only a body of "ok", in any letter case, marks the stat as sent.
				// loadHTMLFromNetwork returns "" on failure, so a later call retries.
				if (htmlTools.loadHTMLFromNetwork(url).equalsIgnoreCase("ok")) {
					preferenceManager.getInstance().setBooleanPreference("activationStatSent", true);
				}
				// Cleared whatever the answer, so the guard only blocks overlapping requests.
				activationStatSending = false;
			}
		}.start();
	}
}
