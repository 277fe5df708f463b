package com.alnovo.codehospitality.ui.main.settings;

import static com.alnovo.codehospitality.ui.main.MainScreens.calls;
import static com.alnovo.codehospitality.ui.main.MainScreens.server;
import static com.alnovo.codehospitality.ui.main.MainScreens.settle;
import static com.alnovo.codehospitality.ui.main.MainScreens.tap;
import static com.alnovo.codehospitality.ui.main.MainScreens.texts;
import static com.alnovo.codehospitality.ui.main.MainScreens.top;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.JobCategory;
import com.alnovo.codehospitality.model.unguarded.Location;
import com.alnovo.codehospitality.repository.Repository;
import com.alnovo.codehospitality.repository.RepositoryFactory;
import com.alnovo.codehospitality.repository.persistence.PersistenceManager;
import com.alnovo.codehospitality.testing.AppRunner;
import com.alnovo.codehospitality.testing.TestBackend;
import com.alnovo.codehospitality.ui.login.LoginActivity;
import com.alnovo.codehospitality.ui.login.TutoFragment;
import com.alnovo.codehospitality.ui.main.MainActivity;
import com.alnovo.codehospitality.ui.main.MainScreens;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings jobs from the app's start as the active member: the rows, edit profile, promo
 * code, reset password, the web pages and sign out, with the checks and server answers they rest
 * on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private MainActivity main;
    private final Repository repository = RepositoryFactory.provide();

    @Before
    public void setUp() {
        TestBackend.restart();
        main = MainScreens.open();
        tap(main.findViewById(R.id.ivTabSettings));
        settle();
    }

    private View view(int id) {
        return top(main).getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private CharSequence error(int layoutId) {
        return ((TextInputLayout) view(layoutId)).getError();
    }

    /**
     * M8, M12: each row opens its screen (the promo-code row too; the web pages with the server's
     * text), and the back arrow returns to Settings; manage membership opens the members' page in
     * the browser.
     */
    @Test
    public void settingsRowsOpenTheirScreens() {
        String[][] rows = {{"Your profile", "EditProfileFragment"}, {"Reset password", "ResetPasswordFragment"},
                {"Promo code", "EditPromoCodeFragment"}, {"Club rules", "SettingsWebViewFragment"},
                {"Contact", "SettingsWebViewFragment"}};
        for (String[] row : rows) {
            tap(main, row[0]);
            settle();
            assertEquals(row[1], top(main).getClass().getSimpleName());
            assertTrue(texts(main).contains(row[0]));
            if (row[0].equals("Club rules")) assertTrue(page().contains("<h1>Club rules and FAQ</h1>"));
            if (row[0].equals("Contact")) assertTrue(page().contains("support@example.com"));
            tap(main.findViewById(R.id.ivToolbarLeft));
            settle();
            assertTrue(top(main) instanceof SettingsFragment);
        }

        main.findViewById(R.id.ll_manage_membership).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.members.example/log-in/", browser.getDataString());
    }

    /**
     * M9: Edit profile shows the member, loads the job categories, and Update puts the changes
     * on the server and goes back.
     */
    @Test
    public void editProfileSavesTheChangesOnTheServer() {
        tap(main, "Your profile");
        settle();
        assertEquals("Alice", ((EditText) view(R.id.etFirstName)).getText().toString());
        assertTrue(calls().contains("GET v1.0/job-categories 200"));
        Spinner jobCategory = (Spinner) view(R.id.spJobCategory);
        assertEquals("Kitchen", ((JobCategory) jobCategory.getSelectedItem()).getName());
        Spinner location = (Spinner) view(R.id.spLocation);
        assertEquals("London", ((Location) location.getSelectedItem()).getName());

        type(R.id.etCity, "Manchester");
        type(R.id.etPostalCode, "M1 1AA");
        location.setSelection(1);
        jobCategory.setSelection(2);
        tap(view(R.id.btnUpdate));
        settle();

        assertTrue(calls().contains("PUT v1.1/users 200"));
        assertTrue(top(main) instanceof SettingsFragment);
        assertTrue(texts(main).contains(main.getString(R.string.msg_profile_updated)));
        String user = server("GET v1.1/users").toString();
        assertTrue(user, user.contains("\"city\":\"Manchester\"") && user.contains("\"zipCode\":\"M1 1AA\"")
                && user.contains("\"locationId\":\"loc-manchester\"") && user.contains("\"jobCategoryId\":\"jc-foh\""));
        assertEquals("M1 1AA", repository.getMyUser().getZipCode());
    }

    /**
     * M9 rules: every invalid field shows its own error at once and nothing is sent; with the
     * fields valid, the "tap to select" job category is refused with a message.
     */
    @Test
    public void editProfileChecksEveryFieldBeforeSending() {
        tap(main, "Your profile");
        settle();
        type(R.id.etEmail, "alice@");
        type(R.id.etFirstName, "");
        type(R.id.etJob, " ");
        tap(view(R.id.btnUpdate));
        settle();
        assertEquals(main.getString(R.string.err_register_email), error(R.id.inputEmail));
        assertEquals(main.getString(R.string.err_empty_name), error(R.id.inputFirstName));
        assertEquals(main.getString(R.string.err_no_job), error(R.id.inputJob));
        assertEquals(main.getString(R.string.err_empty_postal_code), error(R.id.inputPostalCode));
        assertNull(error(R.id.inputLastName));

        type(R.id.etEmail, "alice@example.com");
        type(R.id.etFirstName, "Alice");
        type(R.id.etJob, "Chef");
        type(R.id.etPostalCode, "W1D 3RP");
        ((Spinner) view(R.id.spJobCategory)).setSelection(0);
        tap(view(R.id.btnUpdate));
        settle();
        assertNull(error(R.id.inputEmail));
        assertTrue(texts(main).contains(main.getString(R.string.err_job_category_required)));
        assertFalse(calls().stream().anyMatch(c -> c.startsWith("PUT v1.1/users")));
        assertTrue(top(main) instanceof EditProfileFragment);
    }

    /**
     * M10: a free code is applied and leads back to Settings; a paid code leads to login.
     */
    @Test
    public void promoCodeFreeGoesBackAndPaidGoesToLogin() {
        tap(main, "Promo code");
        settle();
        type(R.id.etCode, "freepass");
        tap(view(R.id.btnSave));
        settle();
        assertTrue(calls().contains("POST v1.1/users/add-referral-code 200"));
        assertTrue(top(main) instanceof SettingsFragment);
        assertTrue(texts(main).contains(main.getString(R.string.msg_promo_code_updated)));
        assertEquals("freepass", repository.getMyUser().getReferralCode());

        tap(main, "Promo code");
        settle();
        assertEquals("FREEPASS", ((EditText) view(R.id.etCode)).getText().toString());
        type(R.id.etCode, "DISCOUNT20");
        view(R.id.btnSave).performClick();
        AppRunner.runUntilShown(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertEquals("DISCOUNT20", server("GET v1.1/users").getAsJsonObject().get("referralCode").getAsString());
    }

    /**
     * M10 rules: an empty code and the member's own code send nothing; the server's 404 and 409
     * answers show their messages and keep the screen.
     */
    @Test
    public void promoCodeAnswersShowTheirMessages() {
        tap(main, "Promo code");
        settle();
        tap(view(R.id.btnSave));
        settle();
        assertEquals(main.getString(R.string.err_register_code), error(R.id.inputCode));

        String[][] answers = {{"NOSUCHCODE", "404", "err_promo_code_updated"}, {"USEDCODE", "409", "err_promo_code_used"},
                {"OLDCODE", "409", "err_promo_code_updated"}};
        for (String[] answer : answers) {
            type(R.id.etCode, answer[0]);
            tap(view(R.id.btnSave));
            settle();
            assertTrue(calls().contains("POST v1.1/users/add-referral-code " + answer[1]));
            int message = main.getResources().getIdentifier(answer[2], "string", main.getPackageName());
            assertTrue(answer[0] + " " + texts(main), texts(main).contains(main.getString(message)));
            assertTrue(top(main) instanceof EditPromoCodeFragment);
        }

        type(R.id.etCode, "freepass");
        tap(view(R.id.btnSave));
        settle();
        int sent = calls().size();
        tap(main, "Promo code");
        settle();
        tap(view(R.id.btnSave));
        settle();
        assertEquals(sent, calls().size());
        assertTrue(top(main) instanceof EditPromoCodeFragment);
    }

    /**
     * M11: the new password is changed on the server and stored for the next login.
     */
    @Test
    public void resetPasswordChangesItOnTheServerAndStoresIt() {
        tap(main, "Reset password");
        settle();
        type(R.id.etOldPass, "Password1");
        type(R.id.etPass, "Password2");
        type(R.id.etConfirm, "Password2");
        tap(view(R.id.btnReset));
        settle();

        assertTrue(calls().contains("POST v1.1/users/change-password 200"));
        assertTrue(top(main) instanceof SettingsFragment);
        assertTrue(texts(main).contains(main.getString(R.string.msg_password_changed)));
        assertArrayEquals(new String[]{"active@example.com", "Password2"}, repository.getCredentials());
        assertTrue(server(null, "POST v1.0/sessions", "{\"username\":\"active@example.com\",\"password\":\"Password2\"}", 200)
                .getAsJsonObject().has("sessionId"));
    }

    /**
     * M11 rules: the confirmation must match, the new password must be valid and the old one
     * must be the stored one; each shows its error and nothing is sent.
     */
    @Test
    public void resetPasswordChecksAllThreeFields() {
        tap(main, "Reset password");
        settle();
        type(R.id.etOldPass, "Password9");
        type(R.id.etPass, "short1");
        type(R.id.etConfirm, "short2");
        tap(view(R.id.btnReset));
        settle();
        assertEquals(main.getString(R.string.err_confirm_pass), error(R.id.inputConfirm));
        assertEquals(main.getString(R.string.err_register_pass), error(R.id.inputPass));
        assertEquals(main.getString(R.string.err_confirm_old_pass), error(R.id.inputOldPass));

        type(R.id.etOldPass, "Password1");
        type(R.id.etPass, "nodigitshere");
        type(R.id.etConfirm, "nodigitshere");
        tap(view(R.id.btnReset));
        settle();
        assertNull(error(R.id.inputConfirm));
        assertNull(error(R.id.inputOldPass));
        assertEquals(main.getString(R.string.err_register_pass), error(R.id.inputPass));
        assertFalse(calls().stream().anyMatch(c -> c.startsWith("POST v1.1/users/change-password")));
        assertTrue(top(main) instanceof ResetPasswordFragment);
    }

    private String page() {
        Fragment web = top(main);
        return shadowOf((WebView) web.getView().findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * M13: sign out ends the session on the server, clears the member's data and shows login
     * once, also after the member has been in the settings' sub-screens.
     */
    @Test
    public void signOutEndsTheSessionAndShowsLoginOnce() {
        tap(main, "Your profile");
        settle();
        tap(main.findViewById(R.id.ivToolbarLeft));
        settle();
        tap(main, "Club rules");
        settle();
        tap(main.findViewById(R.id.ivToolbarLeft));
        settle();
        String token = PersistenceManager.getSessionToken();

        main.findViewById(R.id.signOutLinearLayout).performClick();
        TestBackend.waitFor(main::isFinishing);
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        assertEquals(1, started.size());
        assertEquals(LoginActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertTrue(calls().contains("POST v1.0/sessions/logout 200"));
        assertNull(repository.getMyUser());
        assertNull(PersistenceManager.getSessionToken());
        assertEquals("UNAUTHORIZED", server(token, "GET v1.1/users", null, 401).getAsJsonObject().get("error").getAsString());

        // The login screen starts again in this install (the sponsor logo saved by the first
        // start) and ends on the tutorial.
        AppRunner.start(started.get(0));
        AppRunner.runUntil(() -> AppRunner.current() instanceof LoginActivity && ((LoginActivity) AppRunner.current())
                .getSupportFragmentManager().findFragmentById(R.id.container) instanceof TutoFragment);
    }
}
