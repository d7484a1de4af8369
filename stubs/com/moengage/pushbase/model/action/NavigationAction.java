/*
 * Stand-in for the push SDK's NavigationAction (outside code, not served): a notification's
 * navigation, with its type (c), its value (d) and its extras (e).
 */
package com.moengage.pushbase.model.action;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class NavigationAction implements Parcelable {
    public final String c;
    public final String d;
    public final Bundle e;

    public NavigationAction(String type, String value, Bundle extras) {
        c = type;
        d = value;
        e = extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(c);
        parcel.writeString(d);
        parcel.writeBundle(e);
    }

    public static final Creator<NavigationAction> CREATOR = new Creator<NavigationAction>() {
        @Override
        public NavigationAction createFromParcel(Parcel parcel) {
            return new NavigationAction(parcel.readString(), parcel.readString(),
                    parcel.readBundle(NavigationAction.class.getClassLoader()));
        }

        @Override
        public NavigationAction[] newArray(int size) {
            return new NavigationAction[size];
        }
    };
}
