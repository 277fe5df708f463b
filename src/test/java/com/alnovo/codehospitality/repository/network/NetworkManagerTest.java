package com.alnovo.codehospitality.repository.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnovo.codehospitality.model.guarded.User;
import com.alnovo.codehospitality.repository.persistence.MyJsonParser;
import com.alnovo.codehospitality.testing.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server answers that login, registration and the referral step rest on, through the app's
 * own network layer and the local backend.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

    /**
     * Records how the call ended.
     */
    private static class Recorder extends MainCallback {
        NetworkResponse response;

        Recorder() {
            super(null, 271);
        }

        @Override
        public void onPostExecute(NetworkResponse result) {
            response = result;
        }

        @Override
        public void onError(String errorType, NetworkResponse result) {
            response = result;
        }
    }

    @Before
    public void setUp() {
        TestBackend.restart();
    }

    private static NetworkResponse login(String email, String password) {
        Recorder recorder = new Recorder();
        NetworkManager.login(recorder, new String[]{email, password});
        TestBackend.waitFor(() -> recorder.response != null);
        return recorder.response;
    }

    private static NetworkResponse checkCode(String code) {
        Recorder recorder = new Recorder();
        NetworkManager.checkCode(recorder, code);
        TestBackend.waitFor(() -> recorder.response != null);
        return recorder.response;
    }

    @Test
    public void loginAnswersASessionOrNamesTheWrongField() {
        NetworkResponse ok = login("active@example.com", "Password1");
        assertEquals(200, ok.responseCode);
        assertEquals(User.SUCCESS, MyJsonParser.readSession(ok.json).getUser().getStatus());

        NetworkResponse unknown = login("nobody@example.com", "Password1");
        assertEquals(401, unknown.responseCode);
        assertEquals("INVALID_USERNAME", MyJsonParser.readServerError(unknown.json).getError());

        NetworkResponse wrong = login("active@example.com", "Wrong1234");
        assertEquals(401, wrong.responseCode);
        assertEquals("INVALID_PASSWORD", MyJsonParser.readServerError(wrong.json).getError());
    }

    @Test
    public void registeringAKnownEmailIsAConflict() {
        User user = new User();
        user.setEmail("active@example.com");
        user.setPassword("Password1");
        Recorder recorder = new Recorder();
        NetworkManager.register(recorder, user);
        TestBackend.waitFor(() -> recorder.response != null);
        assertEquals(409, recorder.response.responseCode);
    }

    @Test
    public void referralCheckAnswersEachKindOfCode() {
        NetworkResponse free = checkCode("FREEPASS");
        assertTrue(free.isResponsePositive());
        assertEquals("rc-free", MyJsonParser.readRefCode(free.json).getId());
        assertEquals("STAFF_INCENTIVE", MyJsonParser.readRefCode(checkCode("STAFF2024").json).getType());
        assertEquals(404, checkCode("NOSUCHCODE").responseCode);
        NetworkResponse used = checkCode("USEDCODE");
        assertEquals(409, used.responseCode);
        assertEquals("REFERRAL_CODE_ALREADY_USED", MyJsonParser.readServerError(used.json).getError());
        assertEquals("REFERRAL_CODE_NO_LONGER_VALID", MyJsonParser.readServerError(checkCode("OLDCODE").json).getError());
    }
}
