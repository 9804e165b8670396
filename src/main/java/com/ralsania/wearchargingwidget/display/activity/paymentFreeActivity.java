/*
 * Offers a free route to the app: one button hands off to dataManager.rateTheApp, and the other
 * opens an email composer asking for an unlock code. onCreate wires both buttons and applies the
 * shared light font to the two rating texts.
 */
package com.ralsania.wearchargingwidget.display.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ralsania.wearchargingwidget.R;
import com.ralsania.wearchargingwidget.framework.managers.dataManager;

public class paymentFreeActivity extends Activity implements
		View.OnClickListener {
	private static String TAG = "paymentRatingActivity";

	// DATA MANAGER
	private dataManager mDataManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_payment_free);

		// CREATE DATA MANAGER
		mDataManager = dataManager.getInstance();

		findViewById(R.id.rating_bt)
				.setOnClickListener(paymentFreeActivity.this);
		findViewById(R.id.email_bt)
				.setOnClickListener(paymentFreeActivity.this);

		TextView txt = (TextView) findViewById(R.id.tv_rating1);
		txt.setTypeface(mDataManager.textFontLight);
		txt = (TextView) findViewById(R.id.tv_rating2);
		txt.setTypeface(mDataManager.textFontLight);
	}

	private void sendEmail() {
		// ACTION_SEND with the message/rfc822 type limits the chooser to email apps; the
		// recipient, subject and body are prefilled, with dataManager.appName in both subject and
		// body.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "support@vendor.example" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				dataManager.appName + " for free");
		emailIntent.putExtra(
				Intent.EXTRA_TEXT,
				"Hello,\nCould I get "
						+ dataManager.appName
						+ " for free with an unlock code ?\nI rated the app already !\nRegards,\nA friend");
		startActivity(emailIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; any other id falls through to the empty default.
		switch (v.getId()) {
		case R.id.rating_bt: {
			mDataManager.rateTheApp(paymentFreeActivity.this);
			break;
		}
		case R.id.email_bt: {
			sendEmail();
			break;
		}

		default:
		}
	}
}
