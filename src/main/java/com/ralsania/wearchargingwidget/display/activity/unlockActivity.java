/*
 * Handles entry of an unlock code. setupScreen shows one of two layouts depending on
 * dataManager.isPaidApplication: a done message with the input hidden, or intro texts with the
 * code field and both buttons shown and wired. Sending a code hides the input, then a background
 * thread queries the server with the code and a device id, and the result is handled on the UI
 * thread. An "ok" reply marks the app paid in memory and in preferences and closes the screen;
 * anything else shows an error and rebuilds the screen. The other button switches to
 * paymentChooseActivity.
 */
package com.ralsania.wearchargingwidget.display.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsania.wearchargingwidget.R;
import com.ralsania.wearchargingwidget.framework.managers.dataManager;
import com.ralsania.wearchargingwidget.framework.managers.preferenceManager;
import com.ralsania.wearchargingwidget.framework.tools.htmlTools;
import com.ralsania.wearchargingwidget.framework.tools.tools;

public class unlockActivity extends Activity implements View.OnClickListener {

	// DATA MANAGER
	private dataManager mDataManager;

	// HTML FETCHING VAR
	private Thread htmlThread;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_unlock_code);

		// CREATE DATA MANAGER
		mDataManager = dataManager.getInstance();

		// Listeners
		setupScreen();
	}

	// SETUP SCREEN
	private void setupScreen() {
		if (mDataManager.isPaidApplication) {
			// The string resources use [br], [b] and [/b] markers, which are turned into HTML tags
			// here so Html.fromHtml renders line breaks and bold text.
			String txt = getString(R.string.buy_done)
					.replace("[br]", "<br>").replace("[b]", "<b>")
					.replace("[/b]", "</b>");

			((TextView) findViewById(R.id.buy_intro_txt)).setText("");
			((TextView) findViewById(R.id.buy_message_txt)).setText(Html
					.fromHtml(txt));

			((EditText) findViewById(R.id.buy_input)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.buy_send)).setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.buy_intro2_txt)).setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.get_unlock)).setVisibility(View.INVISIBLE);
		} else {
			String txt = getString(R.string.buy_intro)
					.replace("[br]", "<br>").replace("[b]", "<b>")
					.replace("[/b]", "</b>");
			((TextView) findViewById(R.id.buy_intro_txt)).setText(Html
					.fromHtml(txt));
			((TextView) findViewById(R.id.buy_message_txt)).setText("");

			txt = getString(R.string.buy_intro2)
					.replace("[br]", "<br>").replace("[b]", "<b>")
					.replace("[/b]", "</b>");
			((TextView) findViewById(R.id.buy_intro2_txt)).setText(Html
					.fromHtml(txt));

			((EditText) findViewById(R.id.buy_input)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.buy_send)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.buy_send))
					.setOnClickListener(unlockActivity.this);
			((TextView) findViewById(R.id.buy_intro2_txt)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.get_unlock)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.get_unlock))
			.setOnClickListener(unlockActivity.this);
		}
	}
	
	/**
	 * Replaces the message with a loading text and hides the input and send button, so a code
	 * cannot be resent while the request runs.
	 */
	private void setupScreenSending() {
		((TextView) findViewById(R.id.buy_message_txt))
		.setText(R.string.loading_content);
		((EditText) findViewById(R.id.buy_input)).setVisibility(View.INVISIBLE);
		((Button) findViewById(R.id.buy_send)).setVisibility(View.INVISIBLE);
	}

	// CLICKS
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buy_send) {
			String code = ((EditText) findViewById(R.id.buy_input)).getText().toString();
			// Codes shorter than three characters are ignored without feedback, leaving the screen
			// unchanged.
			if(code.length() > 2) {
				sendUnlockRequest(code);
				setupScreenSending();
			}
			
		} else { // get unlock button clicked
			// Any other click comes from get_unlock, the only other view given this listener.
			Intent i = new Intent(unlockActivity.this,
					paymentChooseActivity.class);
			startActivity(i);
			finish();
		}
	}

	private void sendUnlockRequest(final String code) {
		final String fcode = code;
		// Concatenating with "" turns a null MAC address into the text "null"; colons are then
		// stripped, so AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF.
		final String id_customer = (tools.getMacAddress(unlockActivity.this) + "")
				.replace(":", "");

		// A non-null htmlThread means a request is still in flight, and further calls do nothing
		// until it is reset.
		if (htmlThread == null) {
			htmlThread = new Thread("image") {
				public void run() {
					// Only the code is URI-encoded; the customer id is appended as it is.
					String url = dataManager.getInstance().server
							+ "wcw_unlock.php?id_customer=" + id_customer
							+ "&unlock_code=" + Uri.encode(fcode);

					final String response = htmlTools.loadHTMLFromNetwork(url);
					// The response is handled on the UI thread because it touches views, shows
					// dialogs and resets htmlThread.
					unlockActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							if(response.equalsIgnoreCase("ok")) {
								// Sets both the in-memory flag that setupScreen checks and the
								// stored preference of the same name.
								dataManager.getInstance().isPaidApplication = true;
								preferenceManager.getInstance()
								.setBooleanPreference("isPaidApplication", true);
								
								AlertDialog.Builder builder = new AlertDialog.Builder(
										unlockActivity.this);

								builder.setMessage(R.string.thanks_title)
										.setCancelable(false)
										.setPositiveButton(
												unlockActivity.this.getString(R.string.ok),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														// yes clicked
													}
												});

								AlertDialog alert = builder.create();
								alert.show();
								
								finish();
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(
										unlockActivity.this);

								builder.setMessage(R.string.inapp_purchasing_error)
										.setCancelable(false)
										.setPositiveButton(
												unlockActivity.this.getString(R.string.ok),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														// yes clicked
													}
												});

								AlertDialog alert = builder.create();
								alert.show();
								// Rebuilds the unpaid layout, bringing back the input and send
								// button that setupScreenSending hid.
								setupScreen();
							}
							// Reset after either outcome so a later click can start a new request.
							htmlThread = null;
						}
					});
				}
			};
			htmlThread.start();
		}
	}
}
