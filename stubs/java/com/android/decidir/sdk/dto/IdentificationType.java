// Stand-in for the Decidir SDK's identification types (the SDK is not served here).
package com.android.decidir.sdk.dto;

public enum IdentificationType {
    DNI, CI, LE, LC;

    public static IdentificationType forValue(String value) {
        for (IdentificationType type : values()) {
            if (type.name().toLowerCase().equals(value.toLowerCase())) {
                return type;
            }
        }
        return null;
    }
}
