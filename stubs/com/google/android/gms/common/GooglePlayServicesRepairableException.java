/* Stand-in for Google Play services' GooglePlayServicesRepairableException: Google Play services needs the user's repair. */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
