/* Stand-in for Google Play services' GooglePlayServicesNotAvailableException: the device has no Google Play services. */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services is not available (" + errorCode + ")");
        this.errorCode = errorCode;
    }
}
