// Stand-in for the Decidir SDK's card holder identification (the SDK is not served here).
package com.android.decidir.sdk.dto;

public class CardHolderIdentification {
    private IdentificationType type;
    private String number;

    public void setType(IdentificationType type) {
        this.type = type;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
