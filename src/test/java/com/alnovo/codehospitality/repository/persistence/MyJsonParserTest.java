/*
 * Checks how MyJsonParser reads and writes sessions and users. It covers a full round trip of a
 * session with its nested user, the skipping of unknown keys, and the defaults given to missing or
 * null user fields.
 */
package com.alnovo.codehospitality.repository.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alnovo.codehospitality.model.guarded.Session;
import com.alnovo.codehospitality.model.guarded.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The session and user JSON rules that login rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class MyJsonParserTest {

    @Test
    public void sessionSurvivesWriteAndReadWithUnknownKeysSkipped() {
        // The "extra" array and the user's "token" are unknown keys and must be skipped. The
        // numeric codeId 4711 is read back as the string "4711".
        Session session = MyJsonParser.readSession("{\"userId\":\"u1\",\"sessionId\":\"token-1\",\"extra\":[1,2],"
                + "\"deviceId\":\"d1\",\"user\":{\"email\":\"a@example.com\",\"codeId\":4711,\"status\":\"ACTIVE\","
                + "\"redemptionsCount\":3,\"token\":\"x\"}}");
        assertEquals("token-1", session.getSessionId());
        assertEquals("4711", session.getUser().getCodeId());
        assertEquals(3, session.getUser().getRedemptionsCount());

        // Writing the session and reading it again must keep the ids, the device, the email and
        // the status.
        Session again = MyJsonParser.readSession(MyJsonParser.writeSession(session));
        assertEquals("u1", again.getUserId());
        assertEquals("token-1", again.getSessionId());
        assertEquals("d1", again.getDeviceId());
        assertEquals("a@example.com", again.getUser().getEmail());
        // The server status "ACTIVE" is read as User.SUCCESS.
        assertEquals(User.SUCCESS, again.getUser().getStatus());
    }

    @Test
    public void userDefaultsToWaitingForProofAndNullCountToMinusOne() {
        // With no status key, the user is waiting for proof. A null redemptionsCount becomes -1,
        // so it differs from a real count of 0.
        User user = MyJsonParser.readUser("{\"firstName\":null,\"redemptionsCount\":null}");
        assertEquals(User.WAITING_FOR_PROOF, user.getStatus());
        assertEquals(-1, user.getRedemptionsCount());
        assertNull(user.getFirstName());
        // A null input yields a null session rather than an exception.
        assertNull(MyJsonParser.readSession(null));
    }
}
