/*
 * Holds a single boolean fixed at construction and exposed read-only through isUserName.
 */
package com.alnovo.codehospitality.model.unguarded;

public class LoginError {

    private boolean isUserName;

    public LoginError(boolean isUserName) {
        this.isUserName = isUserName;
    }

    public boolean isUserName() {
        return isUserName;
    }
}
