/*
 * Holds a responsible person, three companion slots and vehicle details as strings, so they can
 * pass between Android components through a Parcel or through Java serialization. writeToParcel
 * and the Parcel constructor must handle the nine fields in the same sequence, because a Parcel
 * stores values by position and not by name. CREATOR is the entry point Android uses to rebuild an
 * instance from a Parcel.
 */
package com.lanmerix.cine.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Autocine implements Parcelable, Serializable {

    private String nameResponsible;
    private String dniResponsible;
    private String companion1;
    private String companion2;
    private String companion3;
    private String patentVehicle;
    private String brandVehicle;
    private String colourVehicle;
    private String locationVehicle;

    /**
     * The empty constructor leaves every field null; the setters fill them in afterwards.
     */
    public Autocine() {
    }

    /**
     * Reads the nine strings in exactly the order writeToParcel writes them; reordering lines here
     * without doing the same there would silently put, for example, the DNI into the name field.
     */
    Autocine(Parcel in) {
        nameResponsible = in.readString();
        dniResponsible = in.readString();
        companion1 = in.readString();
        companion2 = in.readString();
        companion3 = in.readString();
        patentVehicle = in.readString();
        brandVehicle = in.readString();
        colourVehicle = in.readString();
        locationVehicle = in.readString();
    }

    /**
     * Android looks up this static field by name to unparcel an Autocine; newArray only allocates
     * an array of nulls of the requested size.
     */
    public static final Creator<Autocine> CREATOR = new Creator<Autocine>() {
        @Override
        public Autocine createFromParcel(Parcel in) {
            return new Autocine(in);
        }

        @Override
        public Autocine[] newArray(int size) {
            return new Autocine[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(nameResponsible);
        parcel.writeString(dniResponsible);
        parcel.writeString(companion1);
        parcel.writeString(companion2);
        parcel.writeString(companion3);
        parcel.writeString(patentVehicle);
        parcel.writeString(brandVehicle);
        parcel.writeString(colourVehicle);
        parcel.writeString(locationVehicle);
    }


    public String getNameResponsible() {
        return nameResponsible;
    }

    public void setNameResponsible(String nameResponsible) {
        this.nameResponsible = nameResponsible;
    }

    public String getDniResponsible() {
        return dniResponsible;
    }

    public void setDniResponsible(String dniResponsible) {
        this.dniResponsible = dniResponsible;
    }

    public String getCompanion1() {
        return companion1;
    }

    public void setCompanion1(String companion1) {
        this.companion1 = companion1;
    }

    public String getCompanion2() {
        return companion2;
    }

    public void setCompanion2(String companion2) {
        this.companion2 = companion2;
    }

    public String getCompanion3() {
        return companion3;
    }

    public void setCompanion3(String companion3) {
        this.companion3 = companion3;
    }

    public String getPatentVehicle() {
        return patentVehicle;
    }

    public void setPatentVehicle(String patentVehicle) {
        this.patentVehicle = patentVehicle;
    }

    public String getBrandVehicle() {
        return brandVehicle;
    }

    public void setBrandVehicle(String brandVehicle) {
        this.brandVehicle = brandVehicle;
    }

    public String getColourVehicle() {
        return colourVehicle;
    }

    public void setColourVehicle(String colourVehicle) {
        this.colourVehicle = colourVehicle;
    }

    public String getLocationVehicle() {
        return locationVehicle;
    }

    public void setLocationVehicle(String locationVehicle) {
        this.locationVehicle = locationVehicle;
    }
}
