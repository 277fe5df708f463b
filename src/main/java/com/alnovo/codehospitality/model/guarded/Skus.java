/*
 * Mutable holder for two SKU strings, one for Android and one for iOS; both start null and change
 * only through the setters.
 */
package com.alnovo.codehospitality.model.guarded;

public class Skus {
    private String androidSKU;
    private String iosSKU;
    
    
    public String getAndroidSKU() {
        return androidSKU;
    }
    
    
    public String getIosSKU() {
        return iosSKU;
    }
    
    
    public void setAndroidSKU(String androidSKU) {
        this.androidSKU = androidSKU;
    }
    
    
    public void setIosSKU(String iosSKU) {
        this.iosSKU = iosSKU;
    }
}
