package com.alnovo.codehospitality.model.guarded;

/**
 * The logged-in session: the ids the server issued and the user it belongs to. MyJsonParser
 * reads and writes it by hand.
 */
public class Session {

    private String userId;
    private String sessionId;
    private String deviceId;
    private User user;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The auth token sent with every later request.
     */
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
