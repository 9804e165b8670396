/*
 * Shows the payment choice screen, where each of three tappable rows passes a fixed index (0, 1 or
 * 2) to dataManager.payTheApp. An intro string is revealed in tv_text two characters at a time by
 * a Runnable that reposts itself on a main-thread Handler. onCreate applies the shared light font,
 * wires the listeners, collapses the rating row and schedules the first reveal step, and onPause
 * cancels any pending step. Results of activities started during payment come back through
 * onActivityResult, which offers them to the data manager's mHelper first.
 */
package com.ralsania.wearchargingwidget.display.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ralsania.wearchargingwidget.R;
import com.ralsania.wearchargingwidget.framework.managers.dataManager;
import com.ralsania.wearchargingwidget.framework.managers.logManager;

public class paymentChooseActivity extends Activity implements
		View.OnClickListener {
	private static String TAG = "paymentChooseActivity";

	// DATA MANAGER
	private dataManager mDataManager;

	private TextView txt;

	// typewriter-style text reveal helpers
	private String textToDisplay = "";
	/**
	 * Prefix of textToDisplay already on screen; the reveal stops once its length reaches the full
	 * text.
	 */
	private String textDisplayed = "";
	private Handler mHandlerTypewriter = new Handler();
	private Runnable mTaskTypewriter = new Runnable() {
		public void run() {
			int lengthDisplayed = textDisplayed.length();
			if (lengthDisplayed < textToDisplay.length()) {
				// Advances two characters, or one when only one is left, so substring never runs
				// past the end; for a 5-character text the shown length goes 0, 2, 4, 5, and then
				// the task stops reposting.
				if ((lengthDisplayed + 1) < textToDisplay.length())
					textDisplayed = textToDisplay.substring(0, lengthDisplayed + 2);
				else
					textDisplayed = textToDisplay.substring(0, lengthDisplayed + 1);

				txt.setText(textDisplayed);
				// Clearing before reposting keeps at most one pending step in the queue.
				mHandlerTypewriter.removeCallbacks(mTaskTypewriter);
				mHandlerTypewriter.postDelayed(mTaskTypewriter, 50);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_payment_choose);

		// CREATE DATA MANAGER
		mDataManager = dataManager.getInstance();

		// setting the fonts !!
		txt = (TextView) findViewById(R.id.tv_cofe);
		txt.setTypeface(mDataManager.textFontLight);
		txt = (TextView) findViewById(R.id.tv_pie);
		txt.setTypeface(mDataManager.textFontLight);
		txt = (TextView) findViewById(R.id.tv_beer);
		txt.setTypeface(mDataManager.textFontLight);

		// setting the fonts !!
		txt = (TextView) findViewById(R.id.tv_text);
		txt.setTypeface(mDataManager.textFontLight);

		txt = (TextView) findViewById(R.id.tv_desc);
		txt.setTypeface(mDataManager.textFontLight);

		// Listeners
		findViewById(R.id.ll_cofe)
				.setOnClickListener(paymentChooseActivity.this);
		findViewById(R.id.ll_pie)
				.setOnClickListener(paymentChooseActivity.this);
		findViewById(R.id.ll_beer)
				.setOnClickListener(paymentChooseActivity.this);

		textToDisplay = getString(R.string.pay_intro_choose);

		// collapse the rating option
		ViewGroup.LayoutParams ratingParams = findViewById(R.id.ll_rating)
				.getLayoutParams();
		// Zero height and one pixel of width leave the rating row taking up no space.
		ratingParams.height = 0;
		ratingParams.width = 1;

		// The typewriter task writes into txt, so txt must end up pointing at tv_text before the
		// first step runs.
		txt = (TextView) findViewById(R.id.tv_text);
		txt.setTypeface(mDataManager.textFontLight);

		mHandlerTypewriter.removeCallbacks(mTaskTypewriter);
		// The first step fires 200 ms after creation, and each later step 50 ms after the one
		// before.
		mHandlerTypewriter.postDelayed(mTaskTypewriter, 200);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the reveal while the screen is not in the foreground.
		mHandlerTypewriter.removeCallbacks(mTaskTypewriter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_rating: {
			logManager.getInstance().trace(TAG, "rating !");
			startActivity(new Intent(paymentChooseActivity.this,
					paymentFreeActivity.class));
			break;
		}
		case R.id.ll_cofe: {
			logManager.getInstance().trace(TAG, "cofe !");
			mDataManager.payTheApp(0, paymentChooseActivity.this);
			break;
		}
		case R.id.ll_pie: {
			logManager.getInstance().trace(TAG, "pie !");
			mDataManager.payTheApp(1, paymentChooseActivity.this);
			break;
		}
		case R.id.ll_beer: {
			logManager.getInstance().trace(TAG, "beer !");
			mDataManager.payTheApp(2, paymentChooseActivity.this);
			break;
		}
		default:
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		logManager.getInstance().trace(
				TAG,
				"onActivityResult(" + requestCode + "," + resultCode + ","
						+ data);
		// The helper returns true when it consumed the result; only otherwise does the default
		// Activity handling run.
		if (!mDataManager.mHelper.handleActivityResult(requestCode, resultCode,
				data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			logManager.getInstance().trace(TAG,
					"onActivityResult handled by IABUtil.");
		}
	}
}
