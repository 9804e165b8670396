/*
 * Lets the user email a bug report with the current log file attached. onClick records any pending
 * error text in the log, writes the log out, moves it to external storage and fires an email
 * intent carrying the user's message and that file. reportSent then lets onResume, reached on
 * return from the mail app, thank the user and close the screen.
 */
package com.ralsania.wearchargingwidget.display.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsania.wearchargingwidget.R;
import com.ralsania.wearchargingwidget.framework.managers.dataManager;
import com.ralsania.wearchargingwidget.framework.managers.logManager;
import com.ralsania.wearchargingwidget.framework.tools.ErrorReporter;

import java.io.File;

public class sendErrorReportActivity extends Activity implements
		View.OnClickListener {
	// DATA MANAGER
	private dataManager mDataManager;

	/**
	 * Set only after the email intent has been started, so onResume shows the thanks only on
	 * return from a started report.
	 */
	private boolean reportSent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_send_error_report);

		// CREATE DATA MANAGER
		mDataManager = dataManager.getInstance();

		// setting the fonts !!
		TextView titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setTypeface(mDataManager.textFontRegular);

		// setting the fonts !!
		TextView errorReportTxt = (TextView) findViewById(R.id.ti_error_report);
		errorReportTxt.setTypeface(mDataManager.textFontRegular);

		EditText editTxt = (EditText) findViewById(R.id.et_message);
		editTxt.setHint("You can leave additional message. A debug file will be attached.");

		// Listeners
		Button btCfm = (Button) findViewById(R.id.bt_send_report);
		btCfm.setOnClickListener(this);

		reportSent = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (reportSent) {
			mDataManager.alert(-1, "THANK YOU !!",
					sendErrorReportActivity.this);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// When no error text is queued, ErrorReporter.checkErrors is asked to look for errors
		// first.
		if ((mDataManager.errorContentToSend == null)
				|| (mDataManager.errorContentToSend.equals(""))) {
			ErrorReporter.getInstance().checkErrors(sendErrorReportActivity.this);
		}

		logManager.getInstance().trace("ERROR REPORTER",
				mDataManager.errorContentToSend);

		logManager.getInstance().writeLog();
		// The order matters here: the log is written out before the file is moved and its path
		// returned.
		String filename = logManager.getInstance().moveLogFileOnSDCARD();

		// Cleared so the same error text is not traced again into the next report.
		mDataManager.errorContentToSend = "";
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "support@vendor.example" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				dataManager.appName + " BUG report");
		emailIntent.putExtra(Intent.EXTRA_TEXT,
				((EditText) findViewById(R.id.et_message)).getText());

		File file = new File(filename);
		// Without a readable file, no email is started and reportSent stays false, so the screen
		// stays open for another try.
		if (file.exists() && file.canRead()) {
			Uri uri = Uri.fromFile(file);
			emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(emailIntent);
			reportSent = true;
		} else {
			Toast.makeText(sendErrorReportActivity.this,
					"Attachment Error", Toast.LENGTH_SHORT).show();
		}
	}
}
