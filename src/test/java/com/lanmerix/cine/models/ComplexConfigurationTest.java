/*
 * Checks that ComplexConfiguration reads a flag as true only for "1" or lowercase "true", so
 * "TRUE" and "0" both read false.
 */
package com.lanmerix.cine.models;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ComplexConfigurationTest {

    @Test
    public void flagsAreOnlyOneOrLowercaseTrue() {
        ComplexConfiguration configuration = new ComplexConfiguration();
        configuration.setOnlineSales("1");
        configuration.setOnlyCandy("true");
        assertTrue(configuration.isSellTariff());
        assertTrue(configuration.isCandyOnlySell());
        configuration.setOnlineSales("TRUE");
        configuration.setOnlyCandy("0");
        assertFalse(configuration.isSellTariff());
        assertFalse(configuration.isCandyOnlySell());
    }
}
