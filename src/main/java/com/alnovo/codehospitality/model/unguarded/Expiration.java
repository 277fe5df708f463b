/*
 * Contract for objects that store a timestamp and report whether it has expired.
 */
package com.alnovo.codehospitality.model.unguarded;

public interface Expiration {

    long getLastTimeUpdated();

    boolean isExpired();

    void setLastTimeUpdated(long time);
}
