/*
 * Checks how CheckoutUtils splits coupon discounts between tickets and candy, and how it builds
 * the reserve request. It also checks that UtilsMP puts each ticket quantity in the purchase query
 * once. The request is turned into a Gson tree so assertions can read its serialized field names.
 */
package com.lanmerix.cine.utils;

import static com.lanmerix.cine.models.CompraTest.seleccion;
import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanmerix.cine.models.Compra;
import com.lanmerix.cine.models.Reservation;
import com.lanmerix.cine.models.SeleccionTarifa;
import com.lanmerix.cine.models.candyNew.Item;
import com.lanmerix.cine.models.candyNew.Product;
import com.lanmerix.cine.remote.pojos.ValidacionesRequest;
import com.lanmerix.cine.utils.enums.EnumPasarelaPago;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CheckoutUtilsTest {

    private final Gson gson = new Gson();

    /** Tickets 2 x 500, candy 500, coupons worth 1200 and 100. */
    private Compra compra() {
        Compra compra = new Compra();
        compra.setEmail("ana@example.com");
        compra.getTarifasElegidas().add(seleccion(1, 500, 5, 2));
        compra.setTotalCandy(500);
        compra.setJsonCoupones(new ArrayList<>(Arrays.asList("{\"id\":3,\"descuento\":1200}", "{\"id\":4,\"descuento\":100}")));
        return compra;
    }

    /**
     * Parsed for id and price, then given the company and the selected quantity.
     */
    private Item item(long id, double precio, long companyId, int cantidad) {
        Item item = gson.fromJson("{\"id\":" + id + ",\"precio\":" + precio + "}", Item.class);
        item.setCompanyId(companyId);
        item.setQuantitySelect(cantidad);
        return item;
    }

    @Test
    public void couponsBeyondTheTicketsComeOffTheCandy() {
        Compra compra = compra();
        // Tickets 1000 plus candy 500 is 1500, and coupons 1200 + 100 = 1300 bring that down to
        // 200.
        assertEquals(200, new CheckoutUtils(RuntimeEnvironment.getApplication(), compra).getTotal(), 0.001);

        JsonObject amount = gson.toJsonTree(new CheckoutUtils(RuntimeEnvironment.getApplication(), compra)
                .getReserveRequest(EnumPasarelaPago.decidir)).getAsJsonObject().getAsJsonObject("amount");
        // The ticket amount stops at 0. The 300 left over from 1000 - 1300 comes off the candy, so
        // candy is 500 - 300 = 200.
        assertEquals(0, amount.get("ticket").getAsDouble(), 0.001);
        assertEquals(200, amount.get("candy").getAsDouble(), 0.001);
    }

    @Test
    public void purchaseQueryCarriesEachTicketQuantityOnce() {
        Compra compra = compra();
        compra.calcularArraysCantidadYTarifas();
        String query = new UtilsMP(RuntimeEnvironment.getApplication(), compra, new Reservation()).getJsonCompra();
        // split with limit -1 keeps trailing empty parts, so the piece count minus one is the
        // number of occurrences.
        assertEquals(1, query.split("&cantidadEntradas\\[]=", -1).length - 1);
    }

    @Test
    public void reserveRequestCarriesSeatsPromotionsCandyByCompanyAndCoupons() {
        Compra compra = compra();
        SeleccionTarifa promo = seleccion(2, 300, 5, 1);
        ValidacionesRequest validacion = new ValidacionesRequest();
        validacion.setIdPartner(8);
        promo.getValidacionesRequestList().add(validacion);
        compra.getPromoTarifasElegidas().add(promo);
        // Both fare arrays are calculated before the request is built.
        compra.calcularArraysCantidadYTarifas();
        compra.calcularArraysCantidadYPromoTarifas();
        compra.setArrayButacas("A1,A2,A3");
        Product product = gson.fromJson("{\"id\":1,\"preferencias\":[{\"id\":10,\"producto_id\":1,\"descuenta_stock\":1}]}", Product.class);
        product.setQuantityTotal(2);
        product.addPreference(product.getPreferences().get(0));
        Item conProducto = item(20, 10, 7, 2);
        conProducto.setProductsSelect(new ArrayList<>(Arrays.asList(product)));
        compra.setListItemsCandy(new ArrayList<>(Arrays.asList(conProducto, item(21, 5, 7, 1), item(30, 4, 9, 1))));

        JsonObject request = gson.toJsonTree(new CheckoutUtils(RuntimeEnvironment.getApplication(), compra)
                .getReserveRequest(EnumPasarelaPago.mercado_pago)).getAsJsonObject();

        assertEquals("mercado_pago", request.get("gateway").getAsString());
        assertEquals("ana@example.com", request.get("uuid").getAsString());
        // Seats are paired with fares in order. A1 and A2 go to fare 1 (quantity 2), and A3 goes
        // to promotion fare 2, which carries its validation as promotion.
        assertEquals("[{\"tariff_code\":1,\"selected_seat\":\"A1\"},{\"tariff_code\":1,\"selected_seat\":\"A2\"},"
                + "{\"tariff_code\":2,\"selected_seat\":\"A3\",\"promotion\":{\"complejo_id\":0,\"nombres_campos\":[],"
                + "\"datos_campos\":[],\"id_partner\":8,\"descuento\":0.0,\"id_promocion\":0}}]", request.get("tickets").toString());
        JsonArray candies = request.getAsJsonArray("candies");
        // Candy is grouped by company, 7 and 9, and company 7's price is 10x2 + 5x1 = 25.
        assertEquals(2, candies.size());
        JsonObject company7 = candies.get(0).getAsJsonObject();
        assertEquals(7, company7.get("company_id").getAsLong());
        assertEquals(25, company7.get("price").getAsDouble(), 0.001);
        assertEquals("[{\"id\":10,\"quantity\":1,\"product_id\":1}]", company7.getAsJsonArray("items").get(0).getAsJsonObject()
                .getAsJsonArray("products").get(0).getAsJsonObject().get("preferences").toString());
        // Both coupon strings from the fixture are sent.
        assertEquals(2, request.getAsJsonArray("coupons").size());
    }
}
