/*
 * Parcelable pair of a delivery day and its hours, written and read as two strings.
 */
package com.lanmerix.cine.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A delivery day and its hours, as a Delivery carries them.
 */
public class Schedule implements Parcelable {

    private String day;
    private String hours;

    /**
     * Reads day, then hours; the order must match writeToParcel or the values swap.
     */
    Schedule(Parcel in) {
        day = in.readString();
        hours = in.readString();
    }

    public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes day, then hours, the order the Parcel constructor reads them in.
        parcel.writeString(day);
        parcel.writeString(hours);
    }
}
