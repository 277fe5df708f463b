package com.alnovo.codehospitality.repository.network.dispatch;

/**
 * A response tunnelled to a MessengerEvents listener.
 */
public class MessengerResult {
}
