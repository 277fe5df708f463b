/*
 * Robolectric tests that sign in as named test members, launch the app and drive the registration
 * status screen each member lands on, checking its texts, which views show and the intents its
 * links start. One test hands a gallery picture back to the proof upload and follows the screen to
 * its next status. Other tests go on to the payment screen, submit membership codes through its
 * dialog and check refusals, field errors and the move to the main screen. A nested shadow
 * replaces the billing purchase so that one test sees a paid subscription.
 */
package com.alnovo.codehospitality.ui.login;

import static com.alnovo.codehospitality.ui.login.Screens.click;
import static com.alnovo.codehospitality.ui.login.Screens.dialogMessage;
import static com.alnovo.codehospitality.ui.login.Screens.login;
import static com.alnovo.codehospitality.ui.login.Screens.runUntilTop;
import static com.alnovo.codehospitality.ui.login.Screens.shown;
import static com.alnovo.codehospitality.ui.login.Screens.showsText;
import static com.alnovo.codehospitality.ui.login.Screens.string;
import static com.alnovo.codehospitality.ui.login.Screens.takeStartedIntent;
import static com.alnovo.codehospitality.ui.login.Screens.text;
import static com.alnovo.codehospitality.ui.login.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.guarded.User;
import com.alnovo.codehospitality.repository.RepositoryFactory;
import com.alnovo.codehospitality.testing.AppRunner;
import com.alnovo.codehospitality.testing.TestBackend;
import com.alnovo.codehospitality.ui.login.register.RegistrationStatusFragment;
import com.alnovo.codehospitality.ui.main.MainActivity;
import com.alnovo.codehospitality.ui.payment.PaymentDialogFragmentWithMembershipCode;
import com.alnovo.codehospitality.ui.payment.PaymentFragment;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import billing.BillingService;

/**
 * The registration status screen of each status, the proof of employment sent from it, and the
 * membership started from it: the subscription screen and its membership code.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusAndMembershipTest {

    @Before
    public void setUp() {
        // Runs before every test method, so each test begins from what TestBackend.restart() sets
        // up rather than from changes an earlier test made.
        TestBackend.restart();
    }

    private static RegistrationStatusFragment startAs(String name) {
        RepositoryFactory.provide().saveCredentials(name + "@example.com", "Password1");
        AppRunner.launch();
        // Waits until the status fragment is on top; most callers ignore the result and read views
        // through the Screens helpers.
        return runUntilTop(RegistrationStatusFragment.class);
    }

    private static Intent target(Intent intent) {
        // A link may start a chooser wrapping the real intent; this unwraps ACTION_CHOOSER to its
        // EXTRA_INTENT so its data can be read, and returns any other intent unchanged.
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    @Test
    public void statusScreenShowsEachStatus() {
        // Each startAs relaunches the app as another member, so this single test walks through
        // every status in turn.
        startAs("firsttimer");
        assertEquals(string(R.string.pending_successful), text(R.id.tvTitleStatus));
        assertTrue(shown(R.id.btnStart));
        assertFalse(shown(R.id.llUploadFile));

        startAs("approval");
        assertEquals(string(R.string.pending_subtitle), text(R.id.tvMsgStatus));
        assertFalse(shown(R.id.btnHolder));
        // The manage-membership link starts a view intent; the check reads the data URI of the
        // intent it started.
        click(R.id.tv_mange_membership);
        assertEquals(Uri.parse("https://members.example/my-profile"), takeStartedIntent().getData());

        startAs("rejected");
        assertEquals(string(R.string.pending_unsuccessful_msg), text(R.id.tvMsgStatus));
        assertTrue(shown(R.id.tvSubMsgStatus));
        assertEquals(string(R.string.pending_unsuccessful_sub_msg, string(R.string.email_contact)), text(R.id.tvSubMsgStatus));
        // For the rejected member the sub-message starts a mail intent to the contact address,
        // which may arrive inside a chooser, hence target().
        click(R.id.tvSubMsgStatus);
        assertEquals(Uri.parse("mailto:" + string(R.string.email_contact)), target(takeStartedIntent()).getData());
        assertTrue(shown(R.id.toolbar));

        startAs("proof");
        assertEquals(string(R.string.pending_file_subtitle), text(R.id.tvMsgStatus));
        assertTrue(shown(R.id.llUploadFile));

        startAs("payment");
        TextView message = view(R.id.tvMsgStatus);
        assertEquals(string(R.string.pending_payment_message), message.getText().toString());
        // The payment message carries clickable spans; exactly two are expected, and the second
        // starts a bare "mailto:" intent.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(message);
        assertEquals("mailto:", takeStartedIntent().getData().toString());
        // Without an email app the link does nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        links[1].onClick(message);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // A status the app does not know.
        User unknown = new User();
        unknown.setStatus("ON_HOLD");
        // The fragment is placed straight into the login container with a user that has only a
        // status set, so the screen sees a status no backend member has.
        login().getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, RegistrationStatusFragment.newInstance(unknown)).commitNow();
        // An unrecognised status shows an error dialog naming it, and the screen falls back to the
        // rejected message.
        assertEquals("Unknown status : ON_HOLD", dialogMessage());
        assertEquals(string(R.string.pending_unsuccessful_msg), text(R.id.tvMsgStatus));

        // Registering again forgets the member and goes back to the tutorial.
        startAs("approval");
        click(R.id.llRestart);
        runUntilTop(TutoFragment.class);
        // After restarting, the first stored credential (the email) is null.
        assertNull(RepositoryFactory.provide().getCredentials()[0]);
    }

    @Test
    public void proofPickedFromTheGalleryIsUploadedAndTheStatusScreenFollows() {
        startAs("proof");
        // The read permission is granted first so the upload goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 80x60 bitmap encoded as PNG; the supplier returns a new stream over those bytes each
        // time the resolver opens the picture's URI.
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png.toByteArray()));

        click(R.id.btnUploadFile);
        // The upload button starts a GET_CONTENT picker for a result; the next line answers it as
        // if the user chose the picture.
        ShadowActivity.IntentForResult gallery = shadowOf(login()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(login()).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));

        // Waits for the uploaded notice first; the status screen then shows the pending subtitle
        // and the user's status reads WAITING_FOR_APPROVAL.
        AppRunner.runUntil(() -> showsText(R.string.msg_file_uploaded));
        runUntilTop(RegistrationStatusFragment.class);
        assertEquals(string(R.string.pending_subtitle), text(R.id.tvMsgStatus));
        assertEquals("WAITING_FOR_APPROVAL", RepositoryFactory.provide().getMyUser().getStatus());
    }

    private static PaymentDialogFragmentWithMembershipCode openCodeDialog() {
        // Waits for the payment fragment, taps the code button, then waits until the dialog is
        // added under the "membershipCode" tag, because it is not there right after the click.
        PaymentFragment payment = runUntilTop(PaymentFragment.class);
        click(R.id.btnMembershipCode);
        AppRunner.runUntil(() -> payment.getChildFragmentManager().findFragmentByTag("membershipCode") != null);
        PaymentDialogFragmentWithMembershipCode dialog = (PaymentDialogFragmentWithMembershipCode)
                payment.getChildFragmentManager().findFragmentByTag("membershipCode");
        dialog.requireView().findViewById(R.id.btnShowCode).performClick();
        return dialog;
    }

    private static void submitCode(PaymentDialogFragmentWithMembershipCode dialog, String code) {
        ((TextView) dialog.requireView().findViewById(R.id.etCode)).setText(code);
        dialog.requireView().findViewById(R.id.btnSubmit).performClick();
    }

    @Test
    public void startMembershipWithAPaidCodeIsRefusedAndWithAFreeCodeOpensTheMainScreen() {
        startAs("firsttimer");
        click(R.id.btnStart);
        PaymentDialogFragmentWithMembershipCode dialog = openCodeDialog();
        assertFalse(shown(R.id.tvPaymentResult));
        // The billing service refuses the discounted subscription of a paid code.
        submitCode(dialog, "DISCOUNT20");
        // Passes once the dialog is closed or gone; the refused payment then shows the not-paid
        // text, yet the code is still stored as the user's referral code.
        AppRunner.runUntil(() -> dialog.getDialog() == null || !dialog.getDialog().isShowing());
        assertEquals(string(R.string.login_payment_not_paid), text(R.id.tvPaymentResult));
        assertTrue(shown(R.id.tvPaymentResult));
        assertEquals("DISCOUNT20", RepositoryFactory.provide().getMyUser().getReferralCode());

        // A fresh dialog is opened for the free code, which leads on to the main screen.
        submitCode(openCodeDialog(), "FREEPASS");
        AppRunner.runUntilShown(MainActivity.class);
        assertEquals("FREEPASS", RepositoryFactory.provide().getMyUser().getReferralCode());
    }

    @Test
    public void subscribingIsRefusedAndRefusedCodesSayWhy() {
        startAs("firsttimer");
        click(R.id.btnStart);
        runUntilTop(PaymentFragment.class);
        // Without the paying shadow the subscription is refused and the result text shows.
        click(R.id.btnSubscribe);
        assertTrue(shown(R.id.tvPaymentResult));

        PaymentDialogFragmentWithMembershipCode dialog = openCodeDialog();
        // A code of only a space gives the field error, checked right after the click without
        // waiting.
        submitCode(dialog, " ");
        assertEquals(string(R.string.err_register_code),
                String.valueOf(((TextInputLayout) dialog.requireView().findViewById(R.id.inputCode)).getError()));
        // The dialog's root view is kept so later waits can search the texts shown in its window.
        View window = dialog.requireView().getRootView();
        submitCode(dialog, "NOSUCHCODE");
        AppRunner.runUntil(() -> AppRunner.visibleTexts(window).contains(string(R.string.err_promo_code_updated)));
        submitCode(dialog, "USEDCODE");
        AppRunner.runUntil(() -> AppRunner.visibleTexts(window).contains(string(R.string.err_promo_code_used)));
        // After refused codes the dialog stays open and the payment screen stays on top.
        assertTrue(dialog.getDialog().isShowing());
        assertTrue(Screens.top() instanceof PaymentFragment);
    }

    /**
     * A billing service that takes the payment, for this test alone.
     */
    @Implements(BillingService.class)
    public static class PayingBillingService {
        /**
         * Replaces BillingService.purchase in this test and reports success for the requested sku
         * at once.
         */
        @Implementation
        protected static void purchase(Activity activity, String sku, BillingService.PurchaseListener listener) {
            listener.onPurchaseFinished(sku, true);
        }
    }

    /**
     * The shadow applies to this test only; instrumentedPackages lets Robolectric instrument the
     * billing package so the shadow can take effect.
     */
    @Test
    @Config(shadows = PayingBillingService.class, instrumentedPackages = "billing")
    public void aPaidSubscriptionOpensTheMainScreen() {
        startAs("firsttimer");
        click(R.id.btnStart);
        runUntilTop(PaymentFragment.class);
        click(R.id.btnSubscribe);
        // A paid subscription starts MainActivity and finishes the login activity.
        assertEquals(MainActivity.class.getName(), takeStartedIntent().getComponent().getClassName());
        assertTrue(login().isFinishing());
    }
}
