package com.ralsania.wearchargingwidget.framework.managers;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Singleton log: each trace goes to logcat and is kept (the last MAX_LINES lines) for the log
 * file that a bug report attaches.
 */
public class logManager {

	/**
	 * Once there are more than 1000 lines, the oldest one is dropped on each new trace.
	 */
	private static final int MAX_LINES = 1000;
	private static final String LOG_FILE = "wcw_log.txt";
	private static logManager mInstanceOfLogManager = null;
	private final ArrayList<String> mLines = new ArrayList<String>();
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.US);

	public static synchronized logManager getInstance() {
		if (mInstanceOfLogManager == null) {
			mInstanceOfLogManager = new logManager();
		}
		return mInstanceOfLogManager;
	}

	public synchronized void trace(String tag, String message) {
		// Log.i throws on a null message; concatenating turns null into "null".
		Log.i(tag, "" + message);
		mLines.add(mDateFormat.format(new Date()) + " " + tag + " : " + message);
		if (mLines.size() > MAX_LINES) {
			mLines.remove(0);
		}
	}

	/**
	 * Writes the kept lines to the log file in the app's files folder.
	 */
	public synchronized void writeLog() {
		try {
			// Overwrites the file each time with only the lines kept in memory.
			OutputStream out = new FileOutputStream(new File(getContext().getFilesDir(), LOG_FILE));
			try {
				for (String line : mLines) {
					out.write((line + "\n").getBytes("UTF-8"));
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("logManager", "writeLog failed", e);
		}
	}

	/**
	 * Copies the log file to the app's external files folder, where a mail app can read it.
	 * 
	 * @return the copy's path, or "" when it could not be made
	 */
	public String moveLogFileOnSDCARD() {
		// Copies what writeLog last wrote. If there is no log file, opening it fails and "" is
		// returned.
		File dest = new File(getContext().getExternalFilesDir(null), LOG_FILE);
		try {
			InputStream in = new FileInputStream(new File(getContext().getFilesDir(), LOG_FILE));
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			Log.e("logManager", "moveLogFileOnSDCARD failed", e);
			return "";
		}
		return dest.getAbsolutePath();
	}

	/**
	 * Needs dataManager.newInstance to have run; the file methods fail before it has.
	 */
	private Context getContext() {
		return dataManager.getInstance().mApplicationContext;
	}
}
