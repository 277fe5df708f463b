package com.alnovo.codehospitality.model.unguarded;

/**
 * The server's error body: {"error": "CODE"}.
 */
public class ServerError {

    private String error;

    public String getError() {
        return error;
    }
}
