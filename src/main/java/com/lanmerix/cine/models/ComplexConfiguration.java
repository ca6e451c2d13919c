/*
 * Carries a complex's sale settings (online flags kept as strings, payment gateways, schedules, a
 * sale type and a cash flag) so they can travel in a Parcel. writeToParcel and the Parcel
 * constructor share one field order, which differs from declaration order (onlyCandy comes before
 * the gateway list), so both must change together. isSellTariff and isCandyOnlySell turn the
 * string flags into booleans.
 */
package com.lanmerix.cine.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanmerix.cine.utils.enums.EnumTypeSell;

import java.util.ArrayList;

public class ComplexConfiguration implements Parcelable {
    private String url;
    private String onlineSales;
    private String onlineCandySale;
    private String saleMpCustomCheckout;
    private ArrayList<PaymentGateway> paymentGateways;
    private String onlyCandy;
    /**
     * Defaults to the name of EnumTypeSell.local, so a configuration built with the empty
     * constructor reports that sale type until setTypeSell is called.
     */
    private String typeSell = EnumTypeSell.local.name();
    private ArrayList<Schedule> schedules;
    private boolean allowCash = false;

    public ComplexConfiguration() {
    }

    /**
     * Each list is created empty and then filled by readTypedList, so after unparcelling both list
     * fields refer to new ArrayList objects.
     */
    ComplexConfiguration(Parcel in) {
        url = in.readString();
        onlineSales = in.readString();
        onlineCandySale = in.readString();
        saleMpCustomCheckout = in.readString();
        onlyCandy = in.readString();
        paymentGateways = new ArrayList<PaymentGateway>();
        in.readTypedList(paymentGateways, PaymentGateway.CREATOR);
        // The boolean travels as a single byte: writeToParcel writes 1 for true and 0 for false,
        // and any nonzero byte reads back as true.
        allowCash = in.readByte() != 0;
        typeSell = in.readString();
        schedules = new ArrayList<Schedule>();
        in.readTypedList(schedules, Schedule.CREATOR);
    }

    public static final Creator<ComplexConfiguration> CREATOR = new Creator<ComplexConfiguration>() {
        @Override
        public ComplexConfiguration createFromParcel(Parcel in) {
            return new ComplexConfiguration(in);
        }

        @Override
        public ComplexConfiguration[] newArray(int size) {
            return new ComplexConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(url);
        parcel.writeString(onlineSales);
        parcel.writeString(onlineCandySale);
        parcel.writeString(saleMpCustomCheckout);
        parcel.writeString(onlyCandy);
        parcel.writeTypedList(paymentGateways);
        parcel.writeByte((byte) (allowCash ? 1 : 0));
        parcel.writeString(typeSell);
        parcel.writeTypedList(schedules);
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOnlineSales() {
        return onlineSales;
    }

    public void setOnlineSales(String onlineSales) {
        this.onlineSales = onlineSales;
    }

    public String getOnlineCandySale() {
        return onlineCandySale;
    }

    public void setOnlineCandySale(String onlineCandySale) {
        this.onlineCandySale = onlineCandySale;
    }

    public String getSaleMpCustomCheckout() {
        return saleMpCustomCheckout;
    }

    public void setSaleMpCustomCheckout(String saleMpCustomCheckout) {
        this.saleMpCustomCheckout = saleMpCustomCheckout;
    }

    public ArrayList<PaymentGateway> getPaymentGateways() {
        return paymentGateways;
    }

    public void setPaymentGateways(ArrayList<PaymentGateway> paymentGateways) {
        this.paymentGateways = paymentGateways;
    }

    public String getOnlyCandy() {
        return onlyCandy;
    }

    public void setOnlyCandy(String onlyCandy) {
        this.onlyCandy = onlyCandy;
    }

    public String getTypeSell() {
        return typeSell;
    }

    public void setTypeSell(String typeSell) {
        this.typeSell = typeSell;
    }

    public ArrayList<Schedule> getSchedules() {
        return schedules;
    }

    public void setSchedules(ArrayList<Schedule> schedules) {
        this.schedules = schedules;
    }

    public boolean getAllowCash() {
        return allowCash;
    }

    public void setAllowCash(boolean allowCash) {
        this.allowCash = allowCash;
    }

    /**
     * True only for the exact strings "1" or "true"; "TRUE" or "yes" give false, and a null
     * onlineSales throws NullPointerException, so the field must be set first.
     */
    public boolean isSellTariff() {
        return (onlineSales.equals("1") || onlineSales.equals("true"));
    }

    /**
     * Applies the same rule as isSellTariff to onlyCandy, e.g. "1" gives true and "0" gives false;
     * a null value throws.
     */
    public boolean isCandyOnlySell() {
        return (onlyCandy.equals("1") || onlyCandy.equals("true"));
    }
}
