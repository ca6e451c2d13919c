/*
 * Checks Compra's total with promotion coupons, the per-type seat limits and the candy strings
 * built from combos. The public seleccion builder is also used by SyncUtilsTest and
 * CheckoutUtilsTest.
 */
package com.lanmerix.cine.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class CompraTest {

    /**
     * Builds a fare with minimum quantity 1 and wraps it in a SeleccionTarifa with the given
     * quantity. The seat type links seats to the fare.
     */
    public static SeleccionTarifa seleccion(int id, double precio, int tipoButaca, int cantidad) {
        Tarifa tarifa = new Tarifa();
        tarifa.setId(id);
        tarifa.setPrecio(precio);
        tarifa.setTipoButacaId(tipoButaca);
        tarifa.setCantidadMinima(1);
        SeleccionTarifa seleccion = new SeleccionTarifa(tarifa);
        seleccion.setCantidad(cantidad);
        return seleccion;
    }

    private static Cupon cupon(double discount) {
        Cupon cupon = new Cupon();
        cupon.setDiscount(discount);
        return cupon;
    }

    /**
     * Parsed from JSON so the underscore field names map. Each seat starts free.
     */
    private static Butaca butaca(int fila, int columna, int tipo) {
        return new Gson().fromJson("{\"fila\":" + fila + ",\"columna\":" + columna + ",\"tipo_butaca_id\":" + tipo + ",\"libre\":1}", Butaca.class);
    }

    @Test
    public void promotionCouponsTakeOffAtMostOneUnitPriceEach() {
        Compra compra = new Compra();
        compra.getTarifasElegidas().add(seleccion(1, 100, 5, 2));
        SeleccionTarifa promo = seleccion(2, 80, 5, 2);
        promo.getCoupons().addAll(Arrays.asList(cupon(100), cupon(30)));
        compra.getPromoTarifasElegidas().add(promo);

        // Tickets are 2x100 = 200 and the promotion is 2x80 = 160. The 100 coupon is capped at the
        // 80 unit price and the 30 coupon applies in full, giving 250.
        assertEquals(200 + 160 - 80 - 30, compra.getTotal(), 0.001);
    }

    @Test
    public void seatsAreLimitedPerTypeAndUnknownTypesByAllTickets() {
        // Only type 5 is known, and one regular and one promotion ticket of that type are chosen,
        // so type 5 allows two seats.
        Compra compra = new Compra();
        compra.setTiposButacas(new ArrayList<>(Arrays.asList(new Gson().fromJson("{\"id\":5}", TipoButaca.class))));
        compra.getTarifasElegidas().add(seleccion(1, 100, 5, 1));
        compra.getPromoTarifasElegidas().add(seleccion(2, 80, 5, 1));

        Butaca first = butaca(1, 1, 5);
        // Adding a seat marks it selected and no longer free.
        assertTrue(compra.agregarButaca(first));
        assertTrue(first.isSeleccionada());
        assertFalse(first.isLibre());
        assertTrue(compra.agregarButaca(butaca(1, 2, 9)));
        assertTrue(compra.agregarButaca(butaca(1, 3, 5)));
        // With both type-5 places used, a third type-5 seat is refused, and so is a second seat of
        // unknown type 9.
        assertFalse(compra.agregarButaca(butaca(1, 4, 5)));
        assertFalse(compra.agregarButaca(butaca(1, 5, 9)));

        // The seat map hands back a fresh instance of the same seat.
        assertTrue(compra.eliminarButacaSeleccionada(butaca(1, 1, 5)));
        // Removal matched a separate instance with the same fields, and freeing a type-5 place
        // lets the refused seat in.
        assertEquals(2, compra.getButacasSeleccionadas().size());
        assertTrue(compra.agregarButaca(butaca(1, 4, 5)));
    }

    @Test
    public void candyArraysPairIdsQuantitiesAndPreferences() {
        Gson gson = new Gson();
        SeleccionCombo conProducto = new SeleccionCombo(gson.fromJson("{\"id\":4}", Combo.class), 1);
        ProductoCandy producto = new ProductoCandy();
        producto.setId(1);
        producto.setNombre("Pop");
        producto.setCantidad(1);
        conProducto.addProducto(producto);
        Compra compra = new Compra();
        compra.getSeleccionCombos().add(conProducto);
        compra.getSeleccionCombos().add(new SeleccionCombo(gson.fromJson("{\"id\":9}", Combo.class), 3));

        // Must run before the getters. It joins combo ids and quantities in list order, and gives
        // each combo its own preference array, which is empty for a combo without products.
        compra.calcularArraysCandy();

        assertEquals("4,9", compra.getArrayCombos());
        assertEquals("1,3", compra.getArrayCantidadCombos());
        assertEquals("[[{\"id\":\"1\",\"nombre\":\"Pop\",\"cantidad\":\"1\"}],[]]", compra.getJsonArrayPreferenciasCombos());
    }
}
