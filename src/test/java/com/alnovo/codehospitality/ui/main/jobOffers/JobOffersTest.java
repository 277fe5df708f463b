/*
 * Robolectric tests that drive MainActivity from the home screen's Careers tile into the job list,
 * a job's details and its apply form, then check views, started intents and the calls that
 * TestBackend records. setUp restarts TestBackend before each test. Each test then builds its own
 * screens from MainScreens.open, so no activity is shared between tests. The jobOffers and
 * applyForm helpers must run in that order, because applyForm taps a row by its text on the list
 * that jobOffers leaves showing. answerPermission plays the system's reply to a storage permission
 * request by handing a result Intent back to the activity.
 */
package com.alnovo.codehospitality.ui.main.jobOffers;

import static com.alnovo.codehospitality.ui.main.MainScreens.calls;
import static com.alnovo.codehospitality.ui.main.MainScreens.find;
import static com.alnovo.codehospitality.ui.main.MainScreens.lastBody;
import static com.alnovo.codehospitality.ui.main.MainScreens.shown;
import static com.alnovo.codehospitality.ui.main.MainScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.Location;
import com.alnovo.codehospitality.testing.AppRunner;
import com.alnovo.codehospitality.testing.TestBackend;
import com.alnovo.codehospitality.ui.main.MainActivity;
import com.alnovo.codehospitality.ui.main.MainScreens;
import com.alnovo.codehospitality.ui.main.jobOffers.apply.JobApplyFragment;
import com.alnovo.codehospitality.ui.main.jobOffers.details.JobOfferDetailsFragment;
import com.alnovo.codehospitality.ui.main.settings.SettingsWebViewFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The job offer jobs J1 to J3, from the home screen's careers tile as the ACTIVE member, and the
 * apply form's validation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class JobOffersTest {

    /**
     * Runs before every test, so the counts and request bodies read through calls and lastBody
     * only hold what the current test caused.
     */
    @Before
    public void setUp() {
        TestBackend.restart();
    }

    /**
     * Opens the careers list and returns only once it has loaded rows.
     */
    private static MainActivity jobOffers() {
        MainActivity main = MainScreens.open();
        tap(main, "Careers");
        shown(main, JobOffersFragment.class);
        // "Head Chef" appears under All Locations. Waiting for it keeps callers from searching a
        // list whose rows are still loading.
        AppRunner.runUntil(() -> find(main, "Head Chef") != null);
        return main;
    }

    /** From the careers list through a job's details to its apply form. */
    private static View applyForm(MainActivity main) {
        // Needs the careers list on screen, since "Sous Chef" is found by its visible text.
        tap(main, "Sous Chef");
        View details = shown(main, JobOfferDetailsFragment.class).requireView();
        tap(details.findViewById(R.id.applyTextView));
        return shown(main, JobApplyFragment.class).requireView();
    }

    /** The member answers the system's storage permission dialog, as the system returns it. */
    private static void answerPermission(MainActivity main, boolean grant) {
        // Only the storage read permission is answered, and the names and results arrays must be
        // the same length, here one entry each.
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        // The grant is recorded before the reply, so a later permission check in the app already
        // sees it. A denial records nothing, and the check stays refused.
        if (grant) shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // These extra keys are the ones Activity.requestPermissions reads from its result, so the
        // reply arrives as onRequestPermissionsResult with these arrays.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Answers the next activity started for a result, which must be the permission request. If
        // the app started none, getNextStartedActivityForResult gives null and this fails.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        // Runs the main-looper work the reply posts, such as the explanation dialog or the next
        // request, before the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void j1CareersListsJobsByTypeTabAndToolbarLocation() {
        MainActivity main = jobOffers();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        // The first tab, "All", is selected on arrival, and there are three tabs.
        assertEquals("All", tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
        assertEquals(3, tabs.getTabCount());
        for (String title : new String[]{"Sous Chef", "Bar Supervisor", "Waiter / Waitress"}) assertNotNull(title, find(main, title));

        // The second tab narrows the list: "Bar Supervisor" goes and "Sous Chef" stays.
        tap(tabs.getTabAt(1).view);
        AppRunner.runUntil(() -> find(main, "Bar Supervisor") == null);
        assertNotNull(find(main, "Sous Chef"));

        // The location spinner starts on the "All Locations" entry. Manchester is chosen by
        // scanning entry names, so without such an entry the selection stays put and the wait
        // below never ends.
        Spinner locations = main.findViewById(R.id.spLocation);
        assertEquals("All Locations", ((Location) locations.getSelectedItem()).getName());
        for (int i = 0; i < locations.getCount(); i++) {
            if (((Location) locations.getItemAtPosition(i)).getName().equals("Manchester")) locations.setSelection(i);
        }
        // Both conditions must hold in the same check, so a half-refreshed list does not pass.
        AppRunner.runUntil(() -> find(main, "Sous Chef") == null && find(main, "Waiter / Waitress") != null);
        assertNotNull(find(main, "Head Chef"));
    }

    @Test
    public void j2JobDetailsShowTheJobAndApplyReportsTheFormOpened() {
        MainActivity main = jobOffers();
        tap(main, "Sous Chef");
        View details = shown(main, JobOfferDetailsFragment.class).requireView();
        // Each of these strings must sit in its own text view under the details view, matched by
        // find.
        for (String text : new String[]{"REF-JOB1", "12 Dean Street, London W1D 3RP", "Full time", "£28,000 a year", "Hiring Manager"}) {
            assertNotNull(text, find(details, text));
        }
        // The description goes to the WebView through loadDataWithBaseURL, so its HTML is read
        // from the shadow rather than from a text view.
        assertTrue(shadowOf((WebView) details.findViewById(R.id.descriptionWebView)).getLastLoadDataWithBaseURL().data.contains("Sous Chef. Apply"));
        // The job image loads after the screen shows, so its drawable is awaited.
        AppRunner.runUntil(() -> ((ImageView) details.findViewById(R.id.jobOfferImageView)).getDrawable() != null);

        tap(details.findViewById(R.id.applyTextView));
        shown(main, JobApplyFragment.class);
        // Opening the apply form sends a POST to the backend. The body is awaited first, then
        // calls is checked for the 200 status.
        AppRunner.runUntil(() -> lastBody("POST", "v1.0/job-offers/job1/open-application-form") != null);
        assertTrue(calls().contains("POST v1.0/job-offers/job1/open-application-form 200"));
    }

    @Test
    public void j3ApplyWithAnAttachmentPostsTheApplicationAndOpensTheEmail() {
        MainActivity main = jobOffers();
        View form = applyForm(main);
        // The form arrives prefilled with the member's first name and workplace.
        assertEquals("Alice", ((EditText) form.findViewById(R.id.etFirstName)).getText().toString());
        assertEquals("The Corner Kitchen", ((EditText) form.findViewById(R.id.etWorkplace)).getText().toString());
        ((EditText) form.findViewById(R.id.etPhone)).setText("+44 20 7946 0999");
        ((CheckBox) form.findViewById(R.id.cbTerms)).setChecked(true);

        // Attach: the storage permission is refused, explained, then given; a file is picked.
        tap(form.findViewById(R.id.btnUploadFile));
        // The first request is refused. The app must then show an AlertDialog with the
        // explanation, read below from the latest dialog.
        answerPermission(main, false);
        AlertDialog explain = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(find(explain.getWindow().getDecorView(), "Access to your files is needed to attach one to the application."));
        // The positive button asks again, which starts the second permission request answered
        // next.
        tap(explain.getButton(AlertDialog.BUTTON_POSITIVE));
        answerPermission(main, true);
        // After the grant, the app starts a chooser whose wrapped EXTRA_INTENT is
        // ACTION_GET_CONTENT.
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri file = Uri.parse("content://media/external/file/7");
        // Returning this Uri stands for the picked file. Attaching it puts a left compound
        // drawable on the upload button.
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertNotNull(((TextView) form.findViewById(R.id.btnUploadFile)).getCompoundDrawables()[0]);

        // The terms row opens the privacy policy in SettingsWebViewFragment. The wait needs both a
        // loaded page and its heading.
        tap(form.findViewById(R.id.llTerms));
        WebView privacy = shown(main, SettingsWebViewFragment.class).requireView().findViewById(R.id.webView);
        AppRunner.runUntil(() -> shadowOf(privacy).getLastLoadDataWithBaseURL() != null
                && shadowOf(privacy).getLastLoadDataWithBaseURL().data.contains("<h1>Privacy policy</h1>"));
        main.onBackPressed();
        // The form view is looked up again after going back, since a fragment returning from the
        // back stack can have a new view.
        form = shown(main, JobApplyFragment.class).requireView();

        tap(form.findViewById(R.id.btnSend));
        Application app = RuntimeEnvironment.getApplication();
        // Sending starts a chooser, and the email intent is its EXTRA_INTENT. It carries the
        // recipient, the subject from the job title, the picked file as EXTRA_STREAM and the typed
        // phone in the text.
        Intent email = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("jobs@employer.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Application: Sous Chef", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(file, email.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("+44 20 7946 0999"));
        // The submit POST can finish after the email intent, so its body is awaited.
        TestBackend.waitFor(() -> lastBody("POST", "v1.0/job-offers/job1/submit-application") != null);
        assertTrue(calls().contains("POST v1.0/job-offers/job1/submit-application 200"));
        String body = lastBody("POST", "v1.0/job-offers/job1/submit-application");
        // The body must carry the typed phone, subscribeToEmailList true and the prefilled
        // workplace as currentEmployer.
        assertTrue(body, body.contains("\"contactNumber\":\"+44 20 7946 0999\"")
                && body.contains("\"subscribeToEmailList\":true") && body.contains("\"currentEmployer\":\"The Corner Kitchen\""));
    }

    @Test
    public void applyFormMarksEachInvalidFieldAndSendsOnlyWhenAllAreValid() {
        MainActivity main = jobOffers();
        View form = applyForm(main);
        // A single space counts as empty for these four fields. Together with "alice@" and
        // "12345", every field on the form is invalid.
        int[] fields = {R.id.etFirstName, R.id.etLastName, R.id.etJob, R.id.etWorkplace};
        for (int id : fields) ((EditText) form.findViewById(id)).setText(" ");
        ((EditText) form.findViewById(R.id.etEmail)).setText("alice@");
        ((EditText) form.findViewById(R.id.etPhone)).setText("12345");
        tap(form.findViewById(R.id.btnSend));
        // Holds one input layout per field, six in all, in form order rather than the order of the
        // field IDs above.
        int[] layouts = {R.id.inputFirstName, R.id.inputLastName, R.id.inputEmail, R.id.inputPhone, R.id.inputJob, R.id.inputWorkplace};
        for (int id : layouts) assertNotNull(((TextInputLayout) form.findViewById(id)).getError());
        assertEquals("Please enter a valid phone number.", ((TextInputLayout) form.findViewById(R.id.inputPhone)).getError().toString());
        // No started activity means the invalid form sent nothing.
        assertNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A phone number with letters is refused too; fixing every field clears the errors.
        ((EditText) form.findViewById(R.id.etPhone)).setText("020 7946 CALL");
        // "020 7946 CALL" is refused because of its letters, even with enough digits.
        tap(form.findViewById(R.id.btnSend));
        assertNotNull(((TextInputLayout) form.findViewById(R.id.inputPhone)).getError());
        String[] values = {"Alice", "Active", "Sous Chef", "The Corner Kitchen"};
        // The fields and values arrays pair by index, so they must stay the same length and order.
        for (int i = 0; i < fields.length; i++) ((EditText) form.findViewById(fields[i])).setText(values[i]);
        ((EditText) form.findViewById(R.id.etEmail)).setText("alice@example.com");
        ((EditText) form.findViewById(R.id.etPhone)).setText("(020) 7946-0999");
        tap(form.findViewById(R.id.btnSend));
        // Every error clears once all fields are valid, and sending then starts an activity.
        for (int id : layouts) assertNull(((TextInputLayout) form.findViewById(id)).getError());
        assertNotNull(shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
