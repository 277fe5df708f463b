/*
 * Holds a Skus object and a free flag, both filled through setters after the no-argument
 * constructor. isFree stays false until set.
 */
package com.alnovo.codehospitality.model.unguarded;

import com.alnovo.codehospitality.model.guarded.Skus;

public class RefCodeResponse {

    private Skus skus;
    private boolean isFree;

    public RefCodeResponse() {
    }

    public Skus getSkus() {
        return skus;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public void setSkus(Skus skus) {
        this.skus = skus;
    }
}
