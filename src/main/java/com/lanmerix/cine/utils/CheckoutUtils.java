/*
 * Turns one in-progress cinema purchase into the data the checkout backend expects, and builds the
 * later payment request. Callers create one instance per purchase, then ask for either the
 * positional arguments of the ProcesarVentaAPI.reservarCompra call or a structured
 * ReservarCompraRequest. Both builders first run calculateDiscount, which sums the coupon
 * discounts into discountCoupons. They then call getTotalEntradas before getTotalCandy, because
 * the ticket step hands any leftover discount to the candy step through the discountCandy flag.
 * The static getProcesarPagoRequest is independent of that state: it builds the payment for a
 * reservation the server already returned.
 */
package com.lanmerix.cine.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanmerix.cine.data.ApplicationData;
import com.lanmerix.cine.models.AddressDetails;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.models.SeleccionTarifa;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.models.candyNew.Preference;
import com.lanmerix.cine.models.candyNew.Product;
import com.lanmerix.cine.remote.ProcesarVentaAPI;
import com.lanmerix.cine.remote.pojos.ProcesarPagoRequest;
import com.lanmerix.cine.remote.pojos.ReservarCompraRequest;
import com.lanmerix.cine.utils.enums.EnumPasarelaPago;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

import retrofit2.Call;

public class CheckoutUtils {
    /**
     * Joins coupon strings and splits the comma-separated combo and seat fields.
     */
    private final String LITERAL_SEPARATOR = ",";
    /**
     * Written in place of a combo preference when that combo has none, so each combo keeps its
     * position in the list.
     */
    private final String LITERAL_NULL = "''";
    /**
     * The JSON key that holds a coupon's discount amount.
     */
    private final String DISCOUNT_KEY = "descuento";

    private Context mContext;
    private Compra mSell;

    /**
     * Running coupon discount that calculateDiscount adds to and getTotalEntradas reduces. It is
     * shared state, so the totals depend on the order of calls made on this instance.
     */
    private double discountCoupons = 0;

    public CheckoutUtils(Context context, Compra mSell) {
        this.mContext = context;
        this.mSell = mSell;
    }

    /**
     * Falls back to the purchase email when the stored FCM user id is an empty string.
     */
    private String getUuid() {
        String fcmUserId = ApplicationData.getFcmUserId(mContext);
        return fcmUserId.isEmpty() ? mSell.getEmail() : fcmUserId;
    }

    private ArrayList<String> getCantidadEntradas() {
        return mSell.getArrayCantidadTarifas();
    }

    public ArrayList<String> getTarifas() {
        return mSell.getArrayTarifas();
    }

    /**
     * Maps empty promotion ids to the literal text "null" rather than dropping them, so the output
     * has the same length and order as the stored promotion list. When there is no list, the
     * result is empty.
     */
    public ArrayList<String> getPromociones() {
        ArrayList<String> promos = new ArrayList<>();
        if (mSell.getArrayPromociones() != null) {
            for (String promoId : mSell.getArrayPromociones()) {
                if (promoId.isEmpty()) {
                    promos.add("null");
                } else {
                    promos.add(promoId);
                }
            }
        }
        return promos;
    }

    /**
     * Turns an empty registration email into null, so callers see a single "no email" value.
     */
    private String getEmailCliente() {
        String email = ApplicationData.getRegistrationEmail(mContext);
        return email == null || email.isEmpty() ? null : email;
    }

    /**
     * Prefers the email entered on the purchase and otherwise uses the registration email, which
     * may itself be null.
     */
    private String getEmailPago() {
        return mSell.getEmail() == null || mSell.getEmail().isEmpty() ? getEmailCliente() : mSell.getEmail();
    }

    /**
     * Recomputes the coupon discount from scratch instead of reading discountCoupons, so it does
     * not depend on calculateDiscount having run. Candy is added only when its total is positive,
     * and the result is clamped at zero. Example: tickets 1000, candy 500 and coupons worth 200
     * and 100 give 1200; coupons worth 2000 give 0.
     */
    public double getTotal() {
        double total = mSell.getTotalCandy() > 0 ? mSell.getTotal() + mSell.getTotalCandy() : mSell.getTotal();

        double discount = 0.0;
        if (mSell.getJsonCoupones() != null && !mSell.getJsonCoupones().isEmpty()) {
            for (String jsonItem : mSell.getJsonCoupones()) {
                // Coupons are stored as raw JSON strings. A coupon without a "descuento" key adds
                // nothing.
                JsonObject jo = new Gson().fromJson(jsonItem, JsonObject.class);
                if (jo.has(DISCOUNT_KEY)) {
                    discount = discount + jo.get(DISCOUNT_KEY).getAsDouble();
                }
            }
        }

        if (discount > total) {
            return 0;
        } else {
            return total - discount;
        }
    }

    /**
     * Concatenates the raw coupon JSON strings with commas and strips the trailing comma. Two
     * coupons a and b give "a,b". Returns "" when there are none.
     */
    public String getCupones() {
        String couponsText = "";
        if (mSell.getJsonCoupones() != null && !mSell.getJsonCoupones().isEmpty()) {
            for (String jsonItem : mSell.getJsonCoupones()) {
                couponsText = couponsText + jsonItem + LITERAL_SEPARATOR;
            }
            couponsText = cutLastCharacter(couponsText);
        }
        return couponsText;
    }

    /**
     * Splits the comma-separated quantities string. A null field gives an empty list.
     */
    public ArrayList<String> getCantidadCombos() {
        return mSell.getArrayCantidadCombos() != null ? new ArrayList<>(Arrays.asList(mSell.getArrayCantidadCombos().split(LITERAL_SEPARATOR))) : new ArrayList<>();
    }

    public ArrayList<String> getCombos() {
        return mSell.getArrayCantidadCombos() != null ? new ArrayList<>(Arrays.asList(mSell.getArrayCombos().split(LITERAL_SEPARATOR))) : new ArrayList<>();
    }

    /**
     * Returns one preference string per combo, but only when the preferences array, the combos and
     * the quantities all have the same length; otherwise it returns an empty list. Any exception,
     * such as malformed JSON, is printed and whatever was collected before it is returned.
     */
    public ArrayList<String> getPreferenciasCombos() {
        ArrayList<String> preferenciaCombos = new ArrayList<>();
        try {
            JSONArray jsonArrayPreferenciasCombos = new JSONArray(mSell.getJsonArrayPreferenciasCombos());
            String[] combos = mSell.getArrayCombos().split(LITERAL_SEPARATOR);
            String[] cantidadCombos = mSell.getArrayCantidadCombos().split(LITERAL_SEPARATOR);

            if (jsonArrayPreferenciasCombos.length() == combos.length && combos.length == cantidadCombos.length) {
                for (int i = 0; i < jsonArrayPreferenciasCombos.length(); i++) {
                    JSONArray jsonArrayItemPref = jsonArrayPreferenciasCombos.getJSONArray(i);
                    String myPref = jsonArrayItemPref.toString();
                    // An empty JSON array becomes the '' placeholder, so a combo with no
                    // preferences still takes up its slot.
                    myPref = myPref.equals("[]") ? LITERAL_NULL : myPref;
                    preferenciaCombos.add(myPref);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return preferenciaCombos;
    }

    /**
     * Removes only one trailing comma, and only when it is the last character. Null or empty input
     * comes back unchanged.
     */
    private String cutLastCharacter(String text) {
        if (text != null && text.length() > 0 && text.charAt(text.length() - 1) == ',') {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    /**
     * Adds every coupon's "descuento" to discountCoupons without resetting it first.
     * getTotalEntradas and getTotalCandy rely on the value this leaves.
     */
    private void calculateDiscount() {
        if (mSell.getJsonCoupones() != null && !mSell.getJsonCoupones().isEmpty()) {
            for (String jsonItem : mSell.getJsonCoupones()) {
                JsonObject jo = new Gson().fromJson(jsonItem, JsonObject.class);
                if (jo.has(DISCOUNT_KEY)) {
                    discountCoupons = discountCoupons + jo.get(DISCOUNT_KEY).getAsDouble();
                }
            }
        }
    }

    /**
     * Set by getTotalEntradas when the coupons exceed the ticket total. It tells getTotalCandy to
     * subtract what is left of the discount.
     */
    private boolean discountCandy = false;

    /**
     * Applies the coupon discount to tickets first. Example: tickets 1000 and discount 1300 give
     * 0, leave 300 in discountCoupons and set discountCandy. With a discount of 400 the result is
     * 600 and the flag stays false. This must run before getTotalCandy.
     */
    private double getTotalEntradas() {
        double total = mSell.getTotal();
        if (discountCoupons > total) {
            total = 0;
            // The remaining discount is carried over to the candy total
            discountCoupons = discountCoupons - mSell.getTotal();
            discountCandy = true;
        } else {
            total = total - discountCoupons;
        }
        return total;
    }

    /**
     * Subtracts the carried-over discount only when getTotalEntradas flagged it. Continuing the
     * example, candy 500 becomes 200. Otherwise the candy total is sent unchanged.
     */
    private double getTotalCandy() {
        double totalCandy = mSell.getTotalCandy();
        if (discountCandy) {
            totalCandy = totalCandy - discountCoupons;
        }
        return totalCandy;
    }

    /**
     * Builds the positional reservation call. The discount is calculated first so that the ticket
     * and candy totals inside the argument list are split correctly. Those two getters are
     * evaluated left to right, tickets before candy, which is the order their shared state needs.
     */
    public Call<String> getReserveCall(ProcesarVentaAPI procesarVentaAPI, String nonceGateway, EnumPasarelaPago pasarelaPago) {
        calculateDiscount();
        Call<String> call;
        switch (pasarelaPago) {
            case decidir:
                // The argument order must match the reservarCompra signature. Both branches differ
                // only in the gateway name.
                call = procesarVentaAPI.reservarCompra(
                        nonceGateway,
                        getUuid(),
                        getCantidadEntradas(),
                        getTarifas(),
                        getPromociones(),
                        getTotalEntradas(),
                        getTotalCandy(),
                        mSell.getArrayButacas(),
                        mSell.getIdComplejo(),
                        mSell.getCodigoFuncion(),
                        getEmailCliente(),
                        getEmailPago(),
                        EnumPasarelaPago.decidir.name(),
                        "reserva",
                        "android",
                        mSell.getDescuentoTotal(),
                        getTotal(),
                        getCupones(),
                        getCantidadCombos(),
                        getCombos(),
                        getPreferenciasCombos()
                );
                break;
            case mercado_pago:
            // Any gateway other than decidir is sent as mercado_pago.
            default:
                call = procesarVentaAPI.reservarCompra(
                        nonceGateway,
                        getUuid(),
                        getCantidadEntradas(),
                        getTarifas(),
                        getPromociones(),
                        getTotalEntradas(),
                        getTotalCandy(),
                        mSell.getArrayButacas(),
                        mSell.getIdComplejo(),
                        mSell.getCodigoFuncion(),
                        getEmailCliente(),
                        getEmailPago(),
                        EnumPasarelaPago.mercado_pago.name(),
                        "reserva",
                        "android",
                        mSell.getDescuentoTotal(),
                        getTotal(),
                        getCupones(),
                        getCantidadCombos(),
                        getCombos(),
                        getPreferenciasCombos()
                );
                break;
        }
        return call;
    }

    /**
     * Builds the structured reservation body for the same purchase. As in getReserveCall,
     * calculateDiscount runs before the amounts are filled in.
     */
    public ReservarCompraRequest getReserveRequest(EnumPasarelaPago pasarelaPago) {
        calculateDiscount();

        ReservarCompraRequest request = new ReservarCompraRequest();
        request.setUUID(getUuid());
        request.setComplexCode(mSell.getIdComplejo());
        request.setFunctionCode(mSell.getCodigoFuncion());
        request.setOrigin("android");
        switch (pasarelaPago) {
            case decidir:
                request.setGateway(EnumPasarelaPago.decidir.name());
                break;
            case mercado_pago:
            // Unrecognised gateways fall back to mercado_pago, as in getReserveCall.
            default:
                request.setGateway(EnumPasarelaPago.mercado_pago.name());
                break;
        }
        request.setProcessType("reserva");
        request.setCustomerEmail(getEmailCliente());
        request.setPayerEmail(getEmailPago());
        request.setCashOnDelivery(mSell.isUserAllowCash());

        ReservarCompraRequest.Amount amount = new ReservarCompraRequest.Amount();
        // The ticket amount has to be set before the candy amount, because getTotalEntradas
        // decides whether getTotalCandy takes the leftover discount.
        amount.setTicket(getTotalEntradas());
        amount.setCandy(getTotalCandy());
        // The total sent here is the sale's original total, not the discounted value that getTotal
        // computes.
        amount.setTotal(mSell.getOriginalTotal());
        amount.setSaleDiscouns(mSell.getDescuentoTotal());
        request.setAmount(amount);

        request.setTickets(getTicketsRequest());
        request.setCandies(getCandiesRequest());
        request.setCoupons(getCouponsRequest());

        // A delivery block or a drive-in block is added only for those sale types. Other sale
        // types send neither.
        switch (mSell.getTypeSell()) {
            case delivery:
                request.setDelivery(getDelivery());
                break;
            case autocine:
                request.setAutocine(getAutocineRequest());
                break;
            default:
                break;
        }

        return request;
    }

    /**
     * Parses each stored coupon string into a JsonObject and sends it as it is. Returns an empty
     * list when there are no coupons.
     */
    private ArrayList<JsonObject> getCouponsRequest() {
        ArrayList<JsonObject> list = new ArrayList<>();

        if (mSell.getJsonCoupones() != null && mSell.getJsonCoupones() != null && !mSell.getJsonCoupones().isEmpty()) {
            for (String jsonItem : mSell.getJsonCoupones()) {
                JsonObject jo = new Gson().fromJson(jsonItem, JsonObject.class);
                list.add(jo);
            }
        }

        return list;
    }

    /**
     * Collects the distinct company ids of the candy items. A HashSet does not keep order, so the
     * order of companies in the request is not fixed.
     */
    private ArrayList<Long> getCompaniesId() {
        Set<Long> set = new HashSet<>();
        for (Item item : mSell.getListItemsCandy()) {
            set.add(item.getCompanyId());
        }
        return new ArrayList<>(set);
    }

    /**
     * Returns the items of one company in their original list order.
     */
    private ArrayList<Item> getItemsByCompanyId(long id) {
        ArrayList<Item> list = new ArrayList<>();
        for (Item i : mSell.getListItemsCandy()) {
            if (i.getCompanyId() == id) {
                list.add(i);
            }
        }
        return list;
    }

    /**
     * Groups candy items into one Candy entry per company. Only items with a selected quantity
     * above zero are listed and add to that company's price. A company whose items all have
     * quantity zero still yields an entry with an empty item list.
     */
    private ArrayList<ReservarCompraRequest.Candy> getCandiesRequest() {
        ArrayList<ReservarCompraRequest.Candy> candies = new ArrayList<>();

        if (mSell.getListItemsCandy() != null) {
            // getCompaniesId iterates the candy list, so it is called only after the null check
            // above.
            for (long companyId : getCompaniesId()) {
                ReservarCompraRequest.Candy candy = new ReservarCompraRequest.Candy();
                candy.setCompanyId(companyId);
                ArrayList<ReservarCompraRequest.ItemCandy> itemCandies = new ArrayList<>();

                for (Item i : getItemsByCompanyId(companyId)) {
                    if (i.getQuantitySelect() > 0) {
                        candy.sumPrice(i.getTotalPrice());
                        ReservarCompraRequest.ItemCandy itemCandy = new ReservarCompraRequest.ItemCandy();
                        itemCandy.setId(i.getId());
                        itemCandy.setName(i.getName());
                        itemCandy.setPrice(i.getPrice());
                        itemCandy.setQuantity(i.getQuantitySelect());
                        itemCandy.setType(i.getType());

                        // When an item has no selected products, products is set to null instead
                        // of an empty list.
                        if (i.getProductsSelect() != null && !i.getProductsSelect().isEmpty()) {
                            ArrayList<ReservarCompraRequest.ProductCandy> productCandies = new ArrayList<>();

                            for (Product p : i.getProductsSelect()) {
                                ReservarCompraRequest.ProductCandy productCandy = new ReservarCompraRequest.ProductCandy();
                                productCandy.setId(p.getId());
                                // Each product carries its parent item's price, not a price of its
                                // own.
                                productCandy.setPrice(i.getPrice());//como sacarlo
                                productCandy.setQuantity(p.getQuantityTotal());
                                productCandy.setName(p.getName());

                                if (p.getPreferences() != null && !p.getPreferences().isEmpty()) {
                                    ArrayList<ReservarCompraRequest.PreferenceCandy> preferenceCandies = new ArrayList<>();
                                    for (Preference pre : p.getPreferences()) {
                                        // Only preferences actually chosen, with a quantity above
                                        // zero, are sent. A product with none at all gets null
                                        // preferences.
                                        if (pre.getQuantitySelect() > 0) {
                                            ReservarCompraRequest.PreferenceCandy preferenceCandy = new ReservarCompraRequest.PreferenceCandy();
                                            preferenceCandy.setId(pre.getId());
                                            preferenceCandy.setQuantity(pre.getQuantitySelect());
                                            preferenceCandy.setProductId(pre.getProductId());
                                            preferenceCandies.add(preferenceCandy);
                                        }
                                    }
                                    productCandy.setPreferences(preferenceCandies);
                                } else {
                                    productCandy.setPreferences(null);
                                }
                                productCandies.add(productCandy);
                            }
                            itemCandy.setProducts(productCandies);
                        } else {
                            itemCandy.setProducts(null);
                        }

                        itemCandies.add(itemCandy);
                    }
                }

                candy.setItems(itemCandies);
                candies.add(candy);
            }
        }

        return candies;
    }

    /**
     * Copies each address field one to one into the request's own address type.
     */
    private ReservarCompraRequest.AddressDetails getAddressDetails(AddressDetails addressDetails) {
        ReservarCompraRequest.AddressDetails myAddressDetails = new ReservarCompraRequest.AddressDetails();
        myAddressDetails.setCountry(addressDetails.getCountry());
        myAddressDetails.setAdministrativeArea(addressDetails.getAdministrativeArea());
        myAddressDetails.setSubAdministrativeArea(addressDetails.getSubAdministrativeArea());
        myAddressDetails.setLocality(addressDetails.getLocality());
        myAddressDetails.setPostalCode(addressDetails.getPostalCode());
        myAddressDetails.setAddress(addressDetails.getAddress());
        myAddressDetails.setLongitude(addressDetails.getLongitude());
        myAddressDetails.setLatitude(addressDetails.getLatitude());

        return myAddressDetails;
    }

    /**
     * Expands the chosen tariffs into one Ticket per unit and hands out seats from the
     * comma-separated seat list in order. Regular tariffs are used first, then promotional ones,
     * and both share the currentSelectSeat cursor. Example: tariffs with quantities 2 and 1 and
     * seats "A1,A2,B3" give A1 and A2 for the first tariff and B3 for the second. Without seats,
     * tickets carry only the tariff code.
     */
    private ArrayList<ReservarCompraRequest.Ticket> getTicketsRequest() {
        ArrayList<ReservarCompraRequest.Ticket> tickets = new ArrayList<>();

        boolean hasSeat = false;
        String[] butacas = new String[]{};

        if (mSell.getArrayButacas() != null && !mSell.getArrayButacas().isEmpty()) {
            hasSeat = true;
            butacas = mSell.getArrayButacas().split(",");
        }

        int currentSelectSeat = 0;
        if (mSell.getTarifasElegidas() != null) {
            int i = 0;
            for (SeleccionTarifa st : mSell.getTarifasElegidas()) {
                if (i > mSell.getTarifasElegidas().size() - 1) {
                    continue;
                }

                if (st.getCantidad() > 0) {
                    // A quantity of one and the loop below produce the same single ticket. Tariffs
                    // with a quantity of zero produce nothing.
                    if (st.getCantidad() == 1) {
                        ReservarCompraRequest.Ticket ticket = new ReservarCompraRequest.Ticket();
                        ticket.setTariffCode(st.getTarifa().getId());
                        if (hasSeat) {
                            ticket.setSelectedSeat(butacas[currentSelectSeat]);
                            currentSelectSeat = currentSelectSeat + 1;
                        }
                        tickets.add(ticket);
                    } else {
                        for (int j = 0; j < st.getCantidad(); j++) {
                            ReservarCompraRequest.Ticket ticket = new ReservarCompraRequest.Ticket();
                            ticket.setTariffCode(st.getTarifa().getId());
                            if (hasSeat) {
                                ticket.setSelectedSeat(butacas[currentSelectSeat]);
                                currentSelectSeat = currentSelectSeat + 1;
                            }

                            tickets.add(ticket);
                        }
                    }
                }
                i++;
            }
        }

        // promotionPosition walks the non-empty promotion strings in step with the promotional
        // tickets created. Each promotion is parsed as JSON and attached to its ticket.
        int promotionPosition = 0;
        if (mSell.getPromoTarifasElegidas() != null) {
            int i = 0;
            for (SeleccionTarifa st : mSell.getPromoTarifasElegidas()) {
                if (i > mSell.getPromoTarifasElegidas().size() - 1) {
                    continue;
                }

                if (st.getCantidad() > 0) {
                    // Empty promotion entries are removed so the index only counts real
                    // promotions.
                    ArrayList<String> promos = deleteEmpty(mSell.getArrayPromociones());
                    // When the quantity equals the tariff's minimum, the whole bundle becomes a
                    // single ticket with one seat and one promotion. Example: minimum 2 and
                    // quantity 2 give one ticket. Quantity 4 instead takes the loop below, giving
                    // four tickets, four seats and promotions at the next four positions.
                    if (st.getCantidad() == st.getTarifa().getCantidadMinima()) {
                        ReservarCompraRequest.Ticket ticket = new ReservarCompraRequest.Ticket();
                        ticket.setTariffCode(st.getTarifa().getId());
                        if (hasSeat) {
                            ticket.setSelectedSeat(butacas[currentSelectSeat]);
                            currentSelectSeat = currentSelectSeat + 1;
                        }

                        JsonObject jo = new Gson().fromJson(promos.get(promotionPosition), JsonObject.class);
                        ticket.setPromotion(jo);
                        tickets.add(ticket);
                        promotionPosition = promotionPosition + 1;
                    } else {
                        for (int j = 0; j < st.getCantidad(); j++) {
                            ReservarCompraRequest.Ticket ticket = new ReservarCompraRequest.Ticket();
                            ticket.setTariffCode(st.getTarifa().getId());
                            if (hasSeat) {
                                ticket.setSelectedSeat(butacas[currentSelectSeat]);
                                currentSelectSeat = currentSelectSeat + 1;
                            }

                            JsonObject jo = new Gson().fromJson(promos.get(promotionPosition), JsonObject.class);
                            ticket.setPromotion(jo);
                            tickets.add(ticket);
                            promotionPosition = promotionPosition + 1;
                        }
                    }
                }
                i++;
            }
        }

        return tickets;
    }

    /**
     * Copies the sale's delivery details into the request. Address details are added only when the
     * sale has them.
     */
    private ReservarCompraRequest.Delivery getDelivery() {
        ReservarCompraRequest.Delivery myDelivery = new ReservarCompraRequest.Delivery();
        myDelivery.setDay(mSell.getDelivery().getDay());
        myDelivery.setHour(mSell.getDelivery().getHours());
        myDelivery.setFullName(mSell.getDelivery().getFullName());
        myDelivery.setAddress(mSell.getDelivery().getAddress());
        myDelivery.setPhone(mSell.getDelivery().getPhone());
        myDelivery.setDate(mSell.getDelivery().getDate());
        if (mSell.getDelivery().getAddressDetails() != null) {
            myDelivery.setAddressDetails(getAddressDetails(mSell.getDelivery().getAddressDetails()));
        }

        return myDelivery;
    }

    /**
     * Builds the drive-in block. It adds up to three companions, keeping only the non-empty ones,
     * and sets the list only when at least one remains. Patent and location are always copied;
     * colour and brand only when non-empty.
     */
    private ReservarCompraRequest.Autocine getAutocineRequest() {
        ReservarCompraRequest.Autocine myAutocine = new ReservarCompraRequest.Autocine();
        myAutocine.setNameResponsible(mSell.getAutocine().getNameResponsible());
        myAutocine.setDniResponsible(mSell.getAutocine().getDniResponsible());

        ArrayList<String> companion = new ArrayList<>();
        if (mSell.getAutocine().getCompanion1() != null && !mSell.getAutocine().getCompanion1().isEmpty()) {
            companion.add(mSell.getAutocine().getCompanion1());
        }
        if (mSell.getAutocine().getCompanion2() != null && !mSell.getAutocine().getCompanion2().isEmpty()) {
            companion.add(mSell.getAutocine().getCompanion2());
        }
        if (mSell.getAutocine().getCompanion3() != null && !mSell.getAutocine().getCompanion3().isEmpty()) {
            companion.add(mSell.getAutocine().getCompanion3());
        }
        if (!companion.isEmpty()) {
            myAutocine.setCompanion(companion);
        }

        ReservarCompraRequest.Car c = new ReservarCompraRequest.Car();
        c.setPatent(mSell.getAutocine().getPatentVehicle());
        c.setLocation(mSell.getAutocine().getLocationVehicle());

        if (mSell.getAutocine().getColourVehicle() != null && !mSell.getAutocine().getColourVehicle().isEmpty()) {
            c.setColor(mSell.getAutocine().getColourVehicle());
        }
        if (mSell.getAutocine().getBrandVehicle() != null && !mSell.getAutocine().getBrandVehicle().isEmpty()) {
            c.setBrand(mSell.getAutocine().getBrandVehicle());
        }

        myAutocine.setCar(c);

        return myAutocine;
    }

    /**
     * Returns a new list without null or empty strings, keeping the order of the rest.
     */
    private ArrayList<String> deleteEmpty(ArrayList<String> promociones) {
        ArrayList<String> notEmpty = new ArrayList<>();
        for (String p : promociones) {
            if (p != null && !p.isEmpty()) {
                notEmpty.add(p);
            }
        }
        return notEmpty;
    }

    /**
     * Builds the payment for a reservation the server already created. The reference and
     * description come from the reservation, and the payer comes from the arguments. Which
     * arguments are used depends on the gateway: token, method and issuer for mercado_pago, token
     * and bin for decidir.
     */
    public static ProcesarPagoRequest getProcesarPagoRequest(String token, int installments, String issuerId, String paymentMethodId, Reservation reservation, String bin, EnumPasarelaPago pasarelaPago, String payerEmail, String payerName, String payerIdentification) {

        ProcesarPagoRequest.Payment payment = new ProcesarPagoRequest.Payment();
        payment.setReferenceId(reservation.getReferenceId());
        payment.setInstallments(installments);
        payment.setDescription(reservation.getObservation());

        ProcesarPagoRequest.Payer payer = new ProcesarPagoRequest.Payer();
        payer.setEmail(payerEmail);
        payer.setName(payerName);
        payer.setNumberIdentification(payerIdentification);
        payment.setPayer(payer);

        ProcesarPagoRequest request = new ProcesarPagoRequest();
        request.setPayment(payment);

        switch (pasarelaPago) {
            case mercado_pago:
                ProcesarPagoRequest.MercadoPagoGateway mercadoPago = new ProcesarPagoRequest.MercadoPagoGateway();
                mercadoPago.setToken(token);
                mercadoPago.setPaymentMethodId(paymentMethodId);
                mercadoPago.setIssuerId(issuerId);
                // The Mercado Pago payload takes the reservation's payer email, not the payerEmail
                // argument that the payer block uses.
                mercadoPago.setEmail(reservation.getPayerEmail());
                request.setGatewayPayload(mercadoPago);
                break;
            case decidir:
                ProcesarPagoRequest.DecidirGateway decidirGateway = new ProcesarPagoRequest.DecidirGateway();
                decidirGateway.setId(token);
                decidirGateway.setBin(bin);
                request.setGatewayPayload(decidirGateway);
                break;
            // Any other gateway leaves the gateway payload unset.
            default:

                break;
        }

        return request;
    }
}
