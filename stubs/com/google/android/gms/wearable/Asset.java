// Stand-in for Google Play services' Asset: a binary attachment of a data item. The app attaches
// none, so no Asset is ever made; the type exists for PutDataRequest.getAsset's answer.
package com.google.android.gms.wearable;

/**
 * Has no factory such as createFromBytes, unlike Play services.
 */
public final class Asset {
    private Asset() {
    }
}
