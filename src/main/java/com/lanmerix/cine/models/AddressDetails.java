/*
 * Serializable holder for a resolved address: country, administrative levels, locality, postal
 * code, street text and coordinates. There are no setters, so the fields get values only through
 * deserialization; otherwise they keep their Java defaults.
 */
package com.lanmerix.cine.models;

import java.io.Serializable;

public class AddressDetails implements Serializable {

    private String country;
    private String administrativeArea;
    private String subAdministrativeArea;
    private String locality;
    private String postalCode;
    private String address;
    /**
     * Primitive doubles: an address that never had coordinates reads as 0.0, not null.
     */
    private double longitude;
    private double latitude;

    public String getCountry() {
        return country;
    }

    public String getAdministrativeArea() {
        return administrativeArea;
    }

    public String getSubAdministrativeArea() {
        return subAdministrativeArea;
    }

    public String getLocality() {
        return locality;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getAddress() {
        return address;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
