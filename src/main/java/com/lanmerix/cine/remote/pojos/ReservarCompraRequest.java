/*
 * Describes a reservation as one JSON object for the v2 reserve endpoint, filled through setters
 * and then written by Gson. Top-level fields name the complex, show, gateway, process type and
 * e-mails. Amount holds the money totals, and tickets and candies hold the purchased units, with
 * candy nested as company, item, product and preference. Delivery and Autocine stay null unless
 * set and are then left out under Gson's default of skipping nulls. Setters keep references, so
 * lists are serialized as they stand at send time.
 */
package com.lanmerix.cine.remote.pojos;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A reservation as a JSON body: amounts, one ticket per unit, candy grouped by company, coupons
 * and the delivery or drive-in data of those sale types.
 */
public class ReservarCompraRequest {

    @Expose
    @SerializedName("uuid")
    private String uuid;

    /**
     * complex_code is a long and function_code an int. Both go out as JSON numbers, and as 0 when
     * never set.
     */
    @Expose
    @SerializedName("complex_code")
    private long complexCode;

    @Expose
    @SerializedName("function_code")
    private int functionCode;

    @Expose
    @SerializedName("origin")
    private String origin;

    @Expose
    @SerializedName("gateway")
    private String gateway;

    @Expose
    @SerializedName("process_type")
    private String processType;

    @Expose
    @SerializedName("customer_email")
    private String customerEmail;

    @Expose
    @SerializedName("payer_email")
    private String payerEmail;

    /**
     * A primitive boolean, so the key is always present and reads false unless set.
     */
    @Expose
    @SerializedName("cash_on_delivery")
    private boolean cashOnDelivery;

    /**
     * Stays null until setAmount is called, and Gson then leaves amount out of the JSON entirely.
     */
    @Expose
    @SerializedName("amount")
    private Amount amount;

    @Expose
    @SerializedName("tickets")
    private ArrayList<Ticket> tickets;

    @Expose
    @SerializedName("candies")
    private ArrayList<Candy> candies;

    /**
     * Each coupon is a raw JsonObject that Gson writes out as built, so its keys are whatever the
     * caller put in.
     */
    @Expose
    @SerializedName("coupons")
    private ArrayList<JsonObject> coupons;

    @Expose
    @SerializedName("delivery")
    private Delivery delivery;

    @Expose
    @SerializedName("autocine")
    private Autocine autocine;

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public void setComplexCode(long complexCode) {
        this.complexCode = complexCode;
    }

    public void setFunctionCode(int functionCode) {
        this.functionCode = functionCode;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setProcessType(String processType) {
        this.processType = processType;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public void setPayerEmail(String payerEmail) {
        this.payerEmail = payerEmail;
    }

    public void setCashOnDelivery(boolean cashOnDelivery) {
        this.cashOnDelivery = cashOnDelivery;
    }

    public void setAmount(Amount amount) {
        this.amount = amount;
    }

    /**
     * Stores the list passed in, not a copy, so tickets added to it afterwards are still sent.
     */
    public void setTickets(ArrayList<Ticket> tickets) {
        this.tickets = tickets;
    }

    public void setCandies(ArrayList<Candy> candies) {
        this.candies = candies;
    }

    public void setCoupons(ArrayList<JsonObject> coupons) {
        this.coupons = coupons;
    }

    public void setDelivery(Delivery delivery) {
        this.delivery = delivery;
    }

    public void setAutocine(Autocine autocine) {
        this.autocine = autocine;
    }

    /**
     * The four amounts are independent doubles with no arithmetic between them here, so the caller
     * works out total before setTotal.
     */
    public static class Amount {
        @Expose
        @SerializedName("ticket")
        private double ticket;

        @Expose
        @SerializedName("candy")
        private double candy;

        @Expose
        @SerializedName("total")
        private double total;

        @Expose
        @SerializedName("sale_discount")
        private double saleDiscount;

        public void setTicket(double ticket) {
            this.ticket = ticket;
        }

        public void setCandy(double candy) {
            this.candy = candy;
        }

        public void setTotal(double total) {
            this.total = total;
        }

        /**
         * Overwrites sale_discount rather than adding to it, unlike Candy.sumPrice.
         */
        public void setSaleDiscouns(double saleDiscount) {
            this.saleDiscount = saleDiscount;
        }
    }

    /**
     * tariff_code is an int and selected_seat a string. promotion is a raw JsonObject that Gson
     * writes as built, and it is left out when null.
     */
    public static class Ticket {
        @Expose
        @SerializedName("tariff_code")
        private int tariffCode;

        @Expose
        @SerializedName("selected_seat")
        private String selectedSeat;

        @Expose
        @SerializedName("promotion")
        private JsonObject promotion;

        public void setTariffCode(int tariffCode) {
            this.tariffCode = tariffCode;
        }

        public void setSelectedSeat(String selectedSeat) {
            this.selectedSeat = selectedSeat;
        }

        public void setPromotion(JsonObject promotion) {
            this.promotion = promotion;
        }
    }

    /**
     * Groups candy by company: company_id names the company and items lists what was bought from
     * it.
     */
    public static class Candy {
        @Expose
        @SerializedName("company_id")
        private long companyId;

        @Expose
        @SerializedName("price")
        private double price;

        @Expose
        @SerializedName("items")
        private ArrayList<ItemCandy> items;

        public void setCompanyId(long companyId) {
            this.companyId = companyId;
        }

        /**
         * Adds to the running price instead of replacing it. Starting from 0.0, adding 1200 and
         * then 900 leaves 2100, and reusing a Candy keeps summing onto its old total.
         */
        public void sumPrice(double price) {
            this.price += price;
        }

        public void setItems(ArrayList<ItemCandy> items) {
            this.items = items;
        }
    }

    /**
     * One bought item of a company. type is a free string, and products lists the item's component
     * products, each with its own quantity and preferences.
     */
    public static class ItemCandy {
        @Expose
        @SerializedName("id")
        private long id;

        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("price")
        private double price;

        @Expose
        @SerializedName("quantity")
        private int quantity;

        @Expose
        @SerializedName("type")
        private String type;

        @Expose
        @SerializedName("products")
        private ArrayList<ProductCandy> products;

        public void setId(long id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setProducts(ArrayList<ProductCandy> products) {
            this.products = products;
        }
    }

    /**
     * A product inside an item, with its own id, price, quantity and name, plus the preferences
     * picked for it; preferences is omitted when null.
     */
    public static class ProductCandy {
        @Expose
        @SerializedName("id")
        private long id;

        @Expose
        @SerializedName("price")
        private double price;

        @Expose
        @SerializedName("quantity")
        private int quantity;

        @Expose
        @SerializedName("name")
        private String name;

        @Expose
        @SerializedName("preferences")
        private ArrayList<PreferenceCandy> preferences;

        public void setId(long id) {
            this.id = id;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPreferences(ArrayList<PreferenceCandy> preferences) {
            this.preferences = preferences;
        }
    }

    /**
     * A chosen preference: its id, how many were picked, and product_id for the product it applies
     * to.
     */
    public static class PreferenceCandy {
        @Expose
        @SerializedName("id")
        private long id;

        @Expose
        @SerializedName("quantity")
        private int quantity;

        @Expose
        @SerializedName("product_id")
        private long productId;

        public void setId(long id) {
            this.id = id;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public void setProductId(long productId) {
            this.productId = productId;
        }
    }

    /**
     * Structured form of a delivery address. longitude and latitude are primitive doubles, so an
     * address without coordinates is sent as 0.0 and 0.0 rather than being omitted.
     */
    public static class AddressDetails {
        @Expose
        @SerializedName("country")
        private String country;

        @Expose
        @SerializedName("administrative_area")
        private String administrativeArea;

        @Expose
        @SerializedName("sub_administrative_area")
        private String subAdministrativeArea;

        @Expose
        @SerializedName("locality")
        private String locality;

        @Expose
        @SerializedName("postal_code")
        private String postalCode;

        @Expose
        @SerializedName("address")
        private String address;

        @Expose
        @SerializedName("longitude")
        private double longitude;

        @Expose
        @SerializedName("latitude")
        private double latitude;

        public void setCountry(String country) {
            this.country = country;
        }

        public void setAdministrativeArea(String administrativeArea) {
            this.administrativeArea = administrativeArea;
        }

        public void setSubAdministrativeArea(String subAdministrativeArea) {
            this.subAdministrativeArea = subAdministrativeArea;
        }

        public void setLocality(String locality) {
            this.locality = locality;
        }

        public void setPostalCode(String postalCode) {
            this.postalCode = postalCode;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }
    }

    /**
     * day, hour and date are plain strings sent in whatever format the caller chose. address is
     * free text, and address_details is its structured form, which is omitted when null.
     */
    public static class Delivery {
        @Expose
        @SerializedName("day")
        private String day;

        @Expose
        @SerializedName("hour")
        private String hour;

        @Expose
        @SerializedName("full_name")
        private String fullName;

        @Expose
        @SerializedName("address")
        private String address;

        @Expose
        @SerializedName("phone")
        private String phone;

        @Expose
        @SerializedName("date")
        private String date;

        @Expose
        @SerializedName("address_details")
        private AddressDetails addressDetails;

        public void setDay(String day) {
            this.day = day;
        }

        public void setHour(String hour) {
            this.hour = hour;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setAddressDetails(AddressDetails addressDetails) {
            this.addressDetails = addressDetails;
        }
    }

    /**
     * Drive-in data: the responsible person's name and document number as strings, the companions
     * as a list of strings, and the car.
     */
    public static class Autocine {
        @Expose
        @SerializedName("name_responsible")
        private String nameResponsible;

        @Expose
        @SerializedName("dni_responsible")
        private String dniResponsible;

        @Expose
        @SerializedName("companion")
        private ArrayList<String> companion;

        @Expose
        @SerializedName("car")
        private Car car;

        public void setNameResponsible(String nameResponsible) {
            this.nameResponsible = nameResponsible;
        }

        public void setDniResponsible(String dniResponsible) {
            this.dniResponsible = dniResponsible;
        }

        public void setCompanion(ArrayList<String> companion) {
            this.companion = companion;
        }

        public void setCar(Car car) {
            this.car = car;
        }
    }

    /**
     * patent, location, color and brand are free strings sent exactly as given, and each is left
     * out when null.
     */
    public static class Car {
        @Expose
        @SerializedName("patent")
        private String patent;

        @Expose
        @SerializedName("location")
        private String location;

        @Expose
        @SerializedName("color")
        private String color;

        @Expose
        @SerializedName("brand")
        private String brand;

        public void setPatent(String patent) {
            this.patent = patent;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }
    }
}
