/*
 * Parcelable wrapper around a payment gateway name, so it can be passed in Android bundles and
 * intents.
 */
package com.lanmerix.cine.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A payment gateway a complex accepts, by its EnumPasarelaPago name.
 */
public class PaymentGateway implements Parcelable {

    private String name;

    /**
     * Package-private, so outside the package instances come only from CREATOR. It reads the
     * single string that writeToParcel writes.
     */
    PaymentGateway(Parcel in) {
        name = in.readString();
    }

    public String getName() {
        return name;
    }

    /**
     * Required static CREATOR that Android uses to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<PaymentGateway> CREATOR = new Creator<PaymentGateway>() {
        @Override
        public PaymentGateway createFromParcel(Parcel in) {
            return new PaymentGateway(in);
        }

        @Override
        public PaymentGateway[] newArray(int size) {
            return new PaymentGateway[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the parcel holds only a string and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
    }
}
