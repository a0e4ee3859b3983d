/* Billing stand-in (see IabHelper): a purchase; the stand-in never makes one. */
package com.elratra.datawipe.utils.billing;

public class Purchase {

    private String sku;
    private String developerPayload;

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
