/*
 * Checks the candy preference rules in two models: Product with its preferences, and ProductoCandy
 * with PreferenciaCombo. It also checks the JSON that SeleccionCombo builds. Preferences form two
 * groups, one tied to stock and one free. A selection is valid only when each group is filled up
 * to the product's quantity.
 */
package com.lanmerix.cine.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanmerix.cine.models.candyNew.Preference;
import com.lanmerix.cine.models.candyNew.Product;

import org.junit.Test;

import java.util.ArrayList;

public class CandyTest {

    private final Gson gson = new Gson();

    // 10 and 11 are tied to stock, 12 and 13 are free modifiers, all of product 1.
    private static final String PREFS = "[{\"id\":10,\"nombre\":\"Cola\",\"producto_id\":1,\"descuenta_stock\":1},"
            + "{\"id\":11,\"producto_id\":1,\"descuenta_stock\":1},"
            + "{\"id\":12,\"nombre\":\"Sin hielo\",\"producto_id\":1,\"descuenta_stock\":0},"
            + "{\"id\":13,\"producto_id\":1,\"descuenta_stock\":0}]";

    /**
     * Each call parses a fresh product, and pref returns the parsed instances themselves, so
     * selecting one changes that product's own preferences.
     */
    private Product product(int quantityTotal) {
        Product product = gson.fromJson("{\"id\":1,\"preferencias\":" + PREFS + "}", Product.class);
        product.setQuantityTotal(quantityTotal);
        return product;
    }

    private Preference pref(Product product, int index) {
        return product.getPreferences().get(index);
    }

    @Test
    public void productPreferencesFillEachGroupUpToTheQuantity() {
        // With quantity 2, two stock picks fill the stock group, so a third pick is refused.
        // Picking the same free preference twice counts as two, which completes the free group and
        // makes the product valid.
        Product product = product(2);
        assertTrue(product.addPreference(pref(product, 0)));
        assertTrue(product.addPreference(pref(product, 1)));
        assertFalse(product.addPreference(pref(product, 0)));
        assertFalse(product.validPreference());
        assertTrue(product.addPreference(pref(product, 2)));
        assertTrue(product.addPreference(pref(product, 2)));
        assertFalse(product.addPreference(pref(product, 2)));
        assertTrue(product.validPreference());
    }

    @Test
    public void aSingleChoiceIsSpreadOverTheWholeQuantity() {
        // With quantity 3 and a single pick per group, validPreference gives each chosen
        // preference the whole 3 and leaves the unchosen ones at 0.
        Product product = product(3);
        product.addPreference(pref(product, 0));
        product.addPreference(pref(product, 2));
        assertTrue(product.validPreference());
        assertEquals(3, pref(product, 0).getQuantitySelect());
        assertEquals(0, pref(product, 1).getQuantitySelect());
        assertEquals(3, pref(product, 2).getQuantitySelect());
        assertEquals(0, pref(product, 3).getQuantitySelect());
    }

    @Test
    public void comboProductNeedsAChoicePerUnitInEachGroup() {
        // The same JSON is parsed as PreferenciaCombo. preferenciasOk checks the selection against
        // this list.
        ArrayList<PreferenciaCombo> prefs = gson.fromJson(PREFS, new TypeToken<ArrayList<PreferenciaCombo>>() {}.getType());
        ProductoCandy producto = new ProductoCandy();
        producto.setId(1);
        producto.setNombre("Pop");
        producto.setCantidad(1);
        producto.setCantidadTotal(2);

        // cantidadTotal 2 is filled by picking Cola twice, so preference 11 in the same stock
        // group is refused.
        assertTrue(producto.addPreferencia(prefs.get(0)));
        assertTrue(producto.addPreferencia(prefs.get(0)));
        assertFalse(producto.addPreferencia(prefs.get(1)));
        assertFalse(producto.preferenciasOk(prefs));
        assertTrue(producto.addPreferencia(prefs.get(2)));
        assertTrue(producto.addPreferencia(prefs.get(3)));
        assertTrue(producto.preferenciasOk(prefs));
        // Removing 13 leaves the free group with one of two, so the selection is no longer valid.
        producto.removePreferencia(prefs.get(3));
        assertFalse(producto.preferenciasOk(prefs));

        // Every value in the JSON is a string, and only selected preferences appear with their
        // counts: Cola 2 and Sin hielo 1. The removed preference 13 is left out.
        SeleccionCombo combo = new SeleccionCombo(null, 2);
        combo.addProducto(producto);
        assertEquals("[{\"id\":\"1\",\"nombre\":\"Pop\",\"cantidad\":\"1\",\"preferencias\":["
                + "{\"id\":\"10\",\"nombre\":\"Cola\",\"cantidad_seleccionada\":\"2\"},"
                + "{\"id\":\"12\",\"nombre\":\"Sin hielo\",\"cantidad_seleccionada\":\"1\"}]}]", combo.preferenciasJsonArray());
    }
}
