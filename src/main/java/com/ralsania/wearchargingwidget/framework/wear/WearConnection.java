/*
 * Sends int and string values to the Wearable data layer as data items, queuing them while the
 * GoogleApiClient is not connected and flushing the queue once it connects. Each item carries an
 * incrementing "id", a "type" and a "value", the layout DataLayerListenerService reads. After each
 * put result, a disconnect is scheduled five seconds later, and each later result pushes it back,
 * so the connection stays open while sends keep coming. The Handler is created on the thread that
 * constructs the object, which therefore needs a Looper.
 */
package com.ralsania.wearchargingwidget.framework.wear;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.ralsania.wearchargingwidget.Constants;

import java.util.ArrayList;

public class WearConnection {
	/**
	 * The counter makes each put differ from the previous one even when the key and value repeat.
	 * Without it, the data layer would see no change and no onDataChanged would fire on the other
	 * side.
	 */
	private int messageIncrement = 0;
	private ArrayList<PutDataRequest> pendingRequests = null;
	private final GoogleApiClient mGoogleApiClient;
	private Handler mHandlerDisconnect = new Handler();
	/**
	 * The task removes any other pending copy of itself before disconnecting.
	 */
	private Runnable mTaskDisconnect = new Runnable() {
		public void run() {
			mHandlerDisconnect.removeCallbacks(mTaskDisconnect);
			LogString("Do Disconnect");
			disconnect();
		}
	};

	public WearConnection(Context context){
		pendingRequests = new ArrayList<PutDataRequest>();
		mGoogleApiClient = new GoogleApiClient.Builder(context)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(Bundle connectionHint) {
						LogString("onConnected: " + connectionHint);
						// The client is connected at this point, so each queued request is put
						// directly and none is queued again. The queue is cleared only after the
						// loop.
						if(pendingRequests.size() > 0){
							for(int i=0;i<pendingRequests.size();i++)
								sendData(pendingRequests.get(i));
						}
						pendingRequests.clear();
					}
					@Override
					public void onConnectionSuspended(int cause) {
						LogString("onConnectionSuspended: " + cause);
					}
				})
				.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult result) {
						LogString("onConnectionFailed: " + result);
					}
				})
				.addApi(Wearable.API)
				.build();
	}

	public void connect() {
		mGoogleApiClient.connect();
	}

	public void disconnect() {
		mGoogleApiClient.disconnect();
	}

	public void sendData(String key, String value){
		final PutDataMapRequest dataMap = PutDataMapRequest.create(key);
		// Pre-increment makes the first id 1.
		dataMap.getDataMap().putInt("id", ++messageIncrement);
		dataMap.getDataMap().putInt("type", Constants.MESSAGE_TYPE_STRING);
		dataMap.getDataMap().putString("value", value);
		final PutDataRequest request = dataMap.asPutDataRequest();
		sendData(request);
	}

	public void sendData(String key, int value){
		final PutDataMapRequest dataMap = PutDataMapRequest.create(key);
		dataMap.getDataMap().putInt("id", ++messageIncrement);
		dataMap.getDataMap().putInt("type", Constants.MESSAGE_TYPE_INT);
		dataMap.getDataMap().putInt("value", value);
		final PutDataRequest request = dataMap.asPutDataRequest();
		sendData(request);
	}

	public void sendData(final PutDataRequest request){
		// While the client is disconnected, the request is queued and a connection is started.
		// onConnected then sends the request along with any others queued before it.
		if(! mGoogleApiClient.isConnected()){
			LogString("NOT ready to send request because connection not set");
			pendingRequests.add(request);
			mGoogleApiClient.connect();
			return;
		}
		else{
			LogString("ready to send request "+request.getAsset("id"));
			final PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi
					.putDataItem(mGoogleApiClient, request);
			pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
				@Override
				public void onResult(DataApi.DataItemResult dataItemResult) {
					LogString("sent : " + dataItemResult.getStatus() + "  " +dataItemResult.hashCode());

					// Removing the task before posting it again keeps a single disconnect pending,
					// five seconds after the latest result.
					mHandlerDisconnect.removeCallbacks(mTaskDisconnect);
					mHandlerDisconnect.postDelayed(mTaskDisconnect, 5000);

				}
			});
		}
	}

    private void LogString(String str){
		Log.i("WEAR BRIDGE", str);
	}
}
