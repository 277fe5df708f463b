/*
 * Drives registration in LoginActivity against a backend restarted from its seed before each test.
 * Each test launches the app, goes from the tutorial's last page to the names step, and walks the
 * steps by typing into fields and pressing the toolbar's right button. Each private helper ends by
 * waiting until the next step's fragment is on top and resumed, so a test calls them in the flow's
 * order: startRegistration, names, the location step (a simulated location or denyLocation, then
 * firstLocation), emailAndPassword, and code or Skip. Assertions read field errors, dialog
 * messages, the stored user and the stored credentials.
 */
package com.alnovo.codehospitality.ui.login;

import static com.alnovo.codehospitality.ui.login.Screens.answerCamera;
import static com.alnovo.codehospitality.ui.login.Screens.click;
import static com.alnovo.codehospitality.ui.login.Screens.dialogMessage;
import static com.alnovo.codehospitality.ui.login.Screens.error;
import static com.alnovo.codehospitality.ui.login.Screens.login;
import static com.alnovo.codehospitality.ui.login.Screens.next;
import static com.alnovo.codehospitality.ui.login.Screens.runUntilTop;
import static com.alnovo.codehospitality.ui.login.Screens.shown;
import static com.alnovo.codehospitality.ui.login.Screens.showsText;
import static com.alnovo.codehospitality.ui.login.Screens.string;
import static com.alnovo.codehospitality.ui.login.Screens.text;
import static com.alnovo.codehospitality.ui.login.Screens.type;
import static com.alnovo.codehospitality.ui.login.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.guarded.User;
import com.alnovo.codehospitality.repository.RepositoryFactory;
import com.alnovo.codehospitality.testing.AppRunner;
import com.alnovo.codehospitality.testing.TestBackend;
import com.alnovo.codehospitality.ui.login.register.RegisterEmailFragment;
import com.alnovo.codehospitality.ui.login.register.RegisterEmploymentFragment;
import com.alnovo.codehospitality.ui.login.register.RegisterNamesFragment;
import com.alnovo.codehospitality.ui.login.register.RegisterPasswordFragment;
import com.alnovo.codehospitality.ui.login.register.RegisterReferralFragment;
import com.alnovo.codehospitality.ui.login.register.RegisterSelectLocationFragment;
import com.alnovo.codehospitality.ui.login.register.RegistrationStatusFragment;
import com.alnovo.codehospitality.views.CustomViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Registering in the app, from the tutorial's Register button to the status screen, and the
 * checks of each step.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Before
    public void setUp() {
        // The backend restarts from its seed before each test, so what an earlier test registered
        // is gone, while the address that is already taken and the referral codes used below are
        // there again.
        TestBackend.restart();
    }

    private static void startRegistration() {
        AppRunner.launch();
        runUntilTop(TutoFragment.class);
        ((CustomViewPager) view(R.id.viewPager)).setCurrentItem(5, false);
        // Jumps to index 5, the last page, without scrolling; page() picks the pager child whose
        // Register button is visible rather than taking a child by index.
        StartAndLoginTest.page(R.id.btnRegister).findViewById(R.id.btnRegister).performClick();
        runUntilTop(RegisterNamesFragment.class);
    }

    private static void names() {
        type(R.id.etFirstName, "Nina");
        type(R.id.etLastName, "New");
        next();
        runUntilTop(RegisterSelectLocationFragment.class);
    }

    /**
     * Answers the location permission request with a denial: the app lists all locations.
     */
    private static void denyLocation() {
        // The app asks for the permission only once the location step is up, so the test waits for
        // the request and then answers with its own request code and permissions and a single
        // denied result.
        AppRunner.runUntil(() -> shadowOf(login()).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(login()).getLastRequestedPermission();
        login().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
    }

    private static String firstLocation() {
        // The spinner fills only when the locations arrive, so the test waits for a first item;
        // item 0 is the first location shown, which the tests use to check the order.
        AppRunner.runUntil(() -> ((Spinner) view(R.id.spLocation)).getCount() > 0);
        return ((Spinner) view(R.id.spLocation)).getItemAtPosition(0).toString();
    }

    /**
     * Both address fields and both password fields get the same value, so each step's check passes
     * and the flow reaches the referral step.
     */
    private static void emailAndPassword(String email) {
        next();
        runUntilTop(RegisterEmailFragment.class);
        type(R.id.etEmail, email);
        type(R.id.etEmailConfirm, email);
        next();
        runUntilTop(RegisterPasswordFragment.class);
        type(R.id.etPass, "Password9");
        type(R.id.etConfirm, "Password9");
        next();
        runUntilTop(RegisterReferralFragment.class);
    }

    /**
     * Presses btnSave before typing into etCode and pressing Next; the second test calls this with
     * an empty string to get the empty-code error.
     */
    private static void code(String code) {
        click(R.id.btnSave);
        type(R.id.etCode, code);
        next();
    }

    @Test
    public void registerFromTheTutorialWithCodeAndProofEndsOnTheStatusScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // Granting location and camera beforehand means this test never answers a permission
        // request, unlike the tests that call denyLocation.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        startRegistration();
        names();
        // A fix in Manchester puts Manchester before London.
        AppRunner.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        // The location is sent only after the progress dialog shows, and it carries the current
        // time; 53.48 N, 2.24 W is the Manchester location that the existing note refers to.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.48);
        fix.setLongitude(-2.24);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        assertEquals("Manchester", firstLocation());
        emailAndPassword("nina@example.com");
        // FREEPASS is a code that asks for proof of employment: the upload row is shown and the
        // user ends up with referral code rc-free.
        code("FREEPASS");
        runUntilTop(RegisterEmploymentFragment.class);
        assertTrue(shown(R.id.llUploadParent));
        type(R.id.etWorkplace, "Velvet Bar");
        type(R.id.etJob, "Bartender");
        click(R.id.btnCapture);
        // answerCamera checks that the started intent is ACTION_IMAGE_CAPTURE and returns a 64 by
        // 48 bitmap in the data extra.
        answerCamera();
        ((CheckBox) view(R.id.cbTerms)).setChecked(true);
        next();

        // The proof went up with the registration, so the member now waits for approval.
        runUntilTop(RegistrationStatusFragment.class);
        assertEquals(string(R.string.pending_subtitle), text(R.id.tvMsgStatus));
        // The upload message can appear after the status screen is on top, so it is waited for
        // rather than asserted at once.
        AppRunner.runUntil(() -> showsText(R.string.msg_file_uploaded));
        User user = RepositoryFactory.provide().getMyUser();
        assertEquals("WAITING_FOR_APPROVAL", user.getStatus());
        // loc-manchester comes from the location listed first after the simulated position, and
        // rc-free from the FREEPASS code.
        assertEquals("loc-manchester", user.getLocationId());
        assertEquals("rc-free", user.getReferralCodeId());
        assertEquals("Bartender", user.getJobTitle());
        // Index 0 of the stored credentials is the address, and it is saved by registering, as it
        // is by logging in.
        assertEquals("nina@example.com", RepositoryFactory.provide().getCredentials()[0]);
    }

    @Test
    public void eachStepChecksItsFieldsAndTheServerAnswers() {
        startRegistration();
        // Next with both names empty sets an error on each layout and stays on the names step.
        next();
        assertEquals(string(R.string.err_empty_name), error(R.id.inputFirstName));
        assertEquals(string(R.string.err_empty_family), error(R.id.inputLastName));
        names();
        // Without the location all locations are listed, in the server's order.
        denyLocation();
        assertEquals("London", firstLocation());
        next();
        runUntilTop(RegisterEmailFragment.class);
        // An address the check refuses and a confirmation that differs from it give both errors
        // from one press, asserted without waiting.
        type(R.id.etEmail, "active@example");
        type(R.id.etEmailConfirm, "active@example.org");
        next();
        assertEquals(string(R.string.err_register_email), error(R.id.inputEmail));
        assertEquals(string(R.string.err_register_email_not_same), error(R.id.inputEmailConfirm));
        // This address passes every local check; only the server refuses it, at the very end.
        type(R.id.etEmail, "active@example.com");
        type(R.id.etEmailConfirm, "active@example.com");
        next();
        runUntilTop(RegisterPasswordFragment.class);
        // The first password fails the password rule and differs from the confirmation, so both
        // errors show; retyping only etPass as Password9 then satisfies both.
        type(R.id.etPass, "password");
        type(R.id.etConfirm, "Password9");
        next();
        assertEquals(string(R.string.err_register_pass), error(R.id.inputPass));
        assertEquals(string(R.string.err_confirm_pass), error(R.id.inputConfirm));
        type(R.id.etPass, "Password9");
        next();
        runUntilTop(RegisterReferralFragment.class);

        // The empty code is refused at once, with no waiting; NOSUCHCODE passes that check, and
        // the server's refusal comes back later as a dialog, which is dismissed before the next
        // try.
        code("");
        assertEquals(string(R.string.err_register_code), error(R.id.inputCode));
        type(R.id.etCode, "NOSUCHCODE");
        next();
        AppRunner.runUntil(() -> string(R.string.err_wrong_ref_code).equals(dialogMessage()));
        ShadowDialog.getLatestDialog().dismiss();
        // A staff incentive code needs no proof of employment.
        type(R.id.etCode, "STAFF2024");
        next();
        // With a staff code the upload row stays hidden; the returned fragment is kept so that
        // goNext can be called directly.
        RegisterEmploymentFragment employment = runUntilTop(RegisterEmploymentFragment.class);
        assertFalse(shown(R.id.llUploadParent));

        // Calling goNext directly exposes its false result when the job and the workplace are
        // empty, which a toolbar click would not.
        assertFalse(employment.goNext());
        assertEquals(string(R.string.err_no_job), error(R.id.inputJob));
        assertEquals(string(R.string.err_no_employer), error(R.id.inputWorkplace));
        type(R.id.etWorkplace, "Velvet Bar");
        type(R.id.etJob, "Bartender");
        next();
        // The fields are filled but the terms box is unchecked, so the refusal is a dialog that
        // shows at once.
        assertEquals(string(R.string.err_terms), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        ((CheckBox) view(R.id.cbTerms)).setChecked(true);
        // Every local check passes now, so the registration reaches the server, and its refusal of
        // the taken address leaves the employment step on top.
        next();
        // The e-mail address is taken.
        AppRunner.runUntil(() -> showsText(R.string.err_same_user));
        assertTrue(Screens.top() instanceof RegisterEmploymentFragment);
    }

    @Test
    public void termsPrivacyPolicyAndClubRulesOpenFromTheEmploymentStep() {
        startRegistration();
        names();
        denyLocation();
        firstLocation();
        emailAndPassword("nina@example.com");
        // Skip on the referral step moves on without a code.
        click(R.id.btnSkip);
        runUntilTop(RegisterEmploymentFragment.class);
        // Each row holds a single id, read as rows[i][0], and titles line up with rows by index.
        int[][] rows = {{R.id.llTerms}, {R.id.llPrivacyPolicy}, {R.id.llClubRules}};
        String[] titles = {"Terms and conditions", "Privacy policy", "Club rules and FAQ"};
        for (int i = 0; i < rows.length; i++) {
            click(rows[i][0]);
            runUntilTop(WebFragment.class);
            WebView web = view(R.id.webView);
            String title = titles[i];
            // The web view gets its page through loadDataWithBaseURL, so the test reads the last
            // such call and looks for the title as an h1 heading; title is copied into an
            // effectively final local for the lambda.
            AppRunner.runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                    && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>" + title + "</h1>"));
            // The toolbar's left button returns to the employment step before the next row is
            // opened.
            click(R.id.ivToolbarLeft);
            runUntilTop(RegisterEmploymentFragment.class);
        }
    }
}
