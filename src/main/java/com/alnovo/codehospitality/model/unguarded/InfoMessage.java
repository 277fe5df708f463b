package com.alnovo.codehospitality.model.unguarded;

/**
 * A message for the user, given as a string resource id.
 */
public class InfoMessage {

    private final int messageResId;

    public InfoMessage(int messageResId) {
        this.messageResId = messageResId;
    }

    public int getMessageResId() {
        return messageResId;
    }
}
