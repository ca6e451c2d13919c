/*
 * Serializable holder for a delivery slot: day and hours, recipient name, address, phone and date,
 * plus the resolved AddressDetails. There are no setters, so values arrive only through
 * deserialization. AddressDetails is also Serializable, so the whole object graph serializes
 * together.
 */
package com.lanmerix.cine.models;

import java.io.Serializable;

/**
 * Home delivery data of a sale of type delivery.
 */
public class Delivery implements Serializable {

    private String day;
    private String hours;
    private String fullName;
    private String address;
    private String phone;
    private String date;
    private AddressDetails addressDetails;

    public String getDay() {
        return day;
    }

    public String getHours() {
        return hours;
    }

    public String getFullName() {
        return fullName;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getDate() {
        return date;
    }

    public AddressDetails getAddressDetails() {
        return addressDetails;
    }
}
