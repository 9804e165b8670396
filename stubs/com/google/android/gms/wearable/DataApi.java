// Stand-in for Google Play services' DataApi. The paired device is this same app, so putting a data
// item delivers it as the platform would: the app's service declared for BIND_LISTENER is started
// with the item (path and values) in the intent's extras, and its WearableListenerService turns that
// intent into onDataChanged. Under Robolectric the test runs the started service itself.
package com.google.android.gms.wearable;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class DataApi {
    public static final class DataItemResult implements Result {
        private final Status status;

        DataItemResult(Status status) {
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    DataApi() {
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        Context context = client.getContext();

        Intent intent = new Intent(WearableListenerService.BIND_LISTENER_INTENT_ACTION);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services != null && !services.isEmpty()) {
            intent.setComponent(new ComponentName(services.get(0).serviceInfo.packageName,
                    services.get(0).serviceInfo.name));
        }
        intent.putExtra(WearableListenerService.EXTRA_PATH, request.getPath());
        intent.putExtra(WearableListenerService.EXTRA_DATA_MAP, request.getData());
        // Every put is delivered and succeeds, even an unchanged one; Play services delivers only
        // changed items and can fail.
        context.startService(intent);

        return new PendingResult<>(new DataItemResult(new Status(Status.SUCCESS)));
    }
}
