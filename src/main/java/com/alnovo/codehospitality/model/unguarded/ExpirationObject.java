/*
 * Keeps one epoch-millisecond value and reports expiry by comparing it with the current clock.
 */
package com.alnovo.codehospitality.model.unguarded;

public class ExpirationObject implements Expiration {
    private long expiration;

    @Override
    public long getLastTimeUpdated() {
        return expiration;
    }

    @Override
    public boolean isExpired() {
        // Zero, the unset default, always counts as expired.
        return expiration == 0L || expiration < System.currentTimeMillis();
    }

    @Override
    public void setLastTimeUpdated(long time) {
        expiration = time;
    }
}
