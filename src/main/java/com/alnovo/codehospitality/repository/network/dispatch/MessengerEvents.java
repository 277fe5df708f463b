package com.alnovo.codehospitality.repository.network.dispatch;

/**
 * Callers implement this to receive each MessengerResult through onReady.
 */
public interface MessengerEvents {

    /**
     * This event tunnels every response back to the caller
     *
     * @param result The result that has to be tunneled to the caller
     */
    void onReady(MessengerResult result);
}
