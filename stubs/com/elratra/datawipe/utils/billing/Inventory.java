/* Billing stand-in (see IabHelper): an inventory that holds no purchase. */
package com.elratra.datawipe.utils.billing;

public class Inventory {

    public Purchase getPurchase(String sku) {
        return null;
    }
}
