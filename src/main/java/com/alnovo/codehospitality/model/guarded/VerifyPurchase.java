/*
 * Pairs a product SKU with a purchase token; both are set by the constructor and can be replaced
 * later through the setters.
 */
package com.alnovo.codehospitality.model.guarded;

public class VerifyPurchase {
    private String sku;
    private String token;
    
    public VerifyPurchase(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }
    
    public String getSku() {
        return sku;
    }
    
    public String getToken() {
        return token;
    }
    
    public void setSku(String sku) {
        this.sku = sku;
    }
    
    public void setToken(String token) {
        this.token = token;
    }
}
