/*
 * Tests the app's start, from the splash and the routing by stored credentials to the tutorial,
 * then login and the forgotten password, against a local backend restarted before each test. Two
 * helpers find the tutorial page that shows a given view and walk from launch to the login form.
 * Each test drives views, waits through AppRunner or TestBackend, and asserts on field errors,
 * shown texts, the current activity and what the repository holds. Several tests launch the app
 * twice, so the second launch sees what the first one stored.
 */
package com.alnovo.codehospitality.ui.login;

import static com.alnovo.codehospitality.ui.login.Screens.click;
import static com.alnovo.codehospitality.ui.login.Screens.error;
import static com.alnovo.codehospitality.ui.login.Screens.runUntilTop;
import static com.alnovo.codehospitality.ui.login.Screens.shown;
import static com.alnovo.codehospitality.ui.login.Screens.showsText;
import static com.alnovo.codehospitality.ui.login.Screens.string;
import static com.alnovo.codehospitality.ui.login.Screens.text;
import static com.alnovo.codehospitality.ui.login.Screens.type;
import static com.alnovo.codehospitality.ui.login.Screens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.repository.RepositoryFactory;
import com.alnovo.codehospitality.testing.AppRunner;
import com.alnovo.codehospitality.testing.TestBackend;
import com.alnovo.codehospitality.ui.login.register.RegistrationStatusFragment;
import com.alnovo.codehospitality.ui.main.MainActivity;
import com.alnovo.codehospitality.views.CustomViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start of the app (splash, routing by the stored credentials, tutorial), logging in and the
 * forgotten password, against the local backend.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @Before
    public void setUp() {
        // The restart comes before each test, so a test that stops the backend still leaves the
        // next test with one running.
        TestBackend.restart();
    }

    /**
     * The page of the tutorial that shows this view, e.g. Skip (pages 1-4) or Login (page 5).
     */
    static View page(int visibleViewId) {
        ViewGroup pager = view(R.id.viewPager);
        // Returns the first child whose view has this id and is visible; a page where that view is
        // hidden is passed over, so the same id can pick different pages.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.findViewById(visibleViewId).getVisibility() == View.VISIBLE) return child;
        }
        throw new AssertionError("no page shows " + visibleViewId);
    }

    static void openLoginScreen() {
        AppRunner.launch();
        runUntilTop(TutoFragment.class);
        ((CustomViewPager) view(R.id.viewPager)).setCurrentItem(5, false);
        // The pager is first moved to index 5, because page() finds only a page where Login is
        // visible.
        page(R.id.btnLogin).findViewById(R.id.btnLogin).performClick();
        runUntilTop(LoginFragment.class);
    }

    @Test
    public void splashShowsTheSponsorLogoThenRelaunchesWithoutIt() {
        // The start time is taken on SystemClock's uptime clock, which the splash timer is
        // measured against; the existing note on the no-ad test shows that TestBackend.waitFor
        // does not move this clock on.
        long start = SystemClock.uptimeMillis();
        Activity splash = AppRunner.launch();
        // The test runs until both the image and its text are visible, then checks that a drawable
        // was actually set.
        AppRunner.runUntil(() -> shown(R.id.ivAd) && shown(R.id.tvAd));
        assertNotNull(((ImageView) view(R.id.ivAd)).getDrawable());
        assertTrue(AppRunner.current() == splash);
        // The splash is still current once the logo shows; the test then runs until another
        // activity replaces it.
        AppRunner.runUntil(() -> AppRunner.current() != splash);
        // The 3 s timer starts when the logo shows.
        assertTrue(SystemClock.uptimeMillis() - start >= 3000);
        assertTrue(splash.isFinishing());
        // The relaunch must carry withTimer set to false, and the default of true makes a missing
        // extra fail the assertion.
        assertFalse(AppRunner.current().getIntent().getBooleanExtra("withTimer", true));
        runUntilTop(TutoFragment.class);

        // Turning the device during the splash shows the logo again and the splash still ends.
        AppRunner.launch();
        // The second launch's logo is waited for and the activity is then recreated as on
        // rotation; the test only needs the tutorial to come up afterwards.
        AppRunner.runUntil(() -> shown(R.id.ivAd));
        AppRunner.recreate();
        runUntilTop(TutoFragment.class);
    }

    @Test
    public void withoutAnAdTheSplashMovesOnAtOnce() {
        // With the backend stopped, no ad can load.
        TestBackend.stop();
        long start = SystemClock.uptimeMillis();
        Activity splash = AppRunner.launch();
        // Waits without moving the clock on: the splash ends with no timer.
        TestBackend.waitFor(splash::isFinishing);
        assertTrue(SystemClock.uptimeMillis() - start < 3000);
        // The logo view is not visible.
        assertFalse(((View) splash.findViewById(R.id.ivAd)).getVisibility() == View.VISIBLE);
        runUntilTop(TutoFragment.class);
    }

    @Test
    public void storedCredentialsOfAnotherStatusOpenTheStatusScreenAndWrongOnesAreDropped() {
        RepositoryFactory.provide().saveCredentials("approval@example.com", "Password1");
        AppRunner.launch();
        runUntilTop(RegistrationStatusFragment.class);
        assertEquals(string(R.string.pending_subtitle), text(R.id.tvMsgStatus));

        // The second launch finds the stored credentials replaced by a wrong password, so the
        // tutorial shows with the login error and the stored user is cleared.
        RepositoryFactory.provide().saveCredentials("active@example.com", "Password2");
        AppRunner.launch();
        runUntilTop(TutoFragment.class);
        AppRunner.runUntil(() -> showsText(R.string.err_wrong_user_password));
        assertNull(RepositoryFactory.provide().getMyUser());
    }

    @Test
    public void tutorialHasSixPagesWithDotsAndSkipAndIsShownInFullOnce() {
        AppRunner.launch();
        runUntilTop(TutoFragment.class);
        CustomViewPager pager = view(R.id.viewPager);
        // There are six pages, at indices 0 to 5, and the first launch opens on index 0 yet
        // already marks the tutorial as seen.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(RepositoryFactory.provide().isTutoSeen());

        pager.setCurrentItem(1);
        // The looper is idled so the page change is handled before the dots are read; index 1
        // selects the second dot, ivDot2, and leaves ivDot1 plain.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(R.id.llDots));
        assertEquals(R.drawable.dot_selected, shadowOf(((ImageView) view(R.id.ivDot2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.dot, shadowOf(((ImageView) view(R.id.ivDot1)).getDrawable()).getCreatedFromResId());
        // Skip jumps to index 5, which hides the dots and shows both Login and Register.
        page(R.id.tvSkip).findViewById(R.id.tvSkip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, pager.getCurrentItem());
        assertFalse(shown(R.id.llDots));
        View last = page(R.id.btnLogin);
        assertEquals(View.VISIBLE, last.findViewById(R.id.btnRegister).getVisibility());

        // The next start opens on the last page, without the dots.
        AppRunner.launch();
        runUntilTop(TutoFragment.class);
        // Because the tutorial was marked seen, the second launch opens at index 5.
        assertEquals(5, ((CustomViewPager) view(R.id.viewPager)).getCurrentItem());
        assertFalse(shown(R.id.llDots));
        page(R.id.btnLogin).findViewById(R.id.btnLogin).performClick();
        runUntilTop(LoginFragment.class);
    }

    @Test
    public void loginChecksTheFieldsShowsServerErrorsOnThemAndOpensMain() {
        openLoginScreen();
        // With both fields empty, one press sets both errors at once, without waiting.
        click(R.id.btnLogin);
        assertEquals(string(R.string.err_email), error(R.id.inputEmail));
        assertEquals(string(R.string.err_pass), error(R.id.inputPass));

        // An unknown address puts the error on the email field alone, while a known address with
        // the wrong password puts it on the password field alone.
        type(R.id.etEmail, "nobody@example.com");
        type(R.id.etPassword, "Password1");
        click(R.id.btnLogin);
        AppRunner.runUntil(() -> string(R.string.err_wrong_username).equals(error(R.id.inputEmail)));
        assertNull(error(R.id.inputPass));

        type(R.id.etEmail, "active@example.com");
        type(R.id.etPassword, "Password2");
        click(R.id.btnLogin);
        AppRunner.runUntil(() -> string(R.string.err_wrong_user_password).equals(error(R.id.inputPass)));
        assertNull(error(R.id.inputEmail));

        type(R.id.etPassword, "Password1");
        click(R.id.btnLogin);
        AppRunner.runUntilShown(MainActivity.class);
        assertEquals("active@example.com", RepositoryFactory.provide().getCredentials()[0]);
    }

    @Test
    public void forgottenPasswordStartsWithTheTypedAddressChecksItAndSendsIt() {
        openLoginScreen();
        // The typed text is carried into the forgotten-password form unchanged, even though that
        // form's check then refuses it.
        type(R.id.etEmail, "active@example");
        click(R.id.btnForgotPassword);
        runUntilTop(ForgotPassFragment.class);
        assertEquals("active@example", text(R.id.etEmail));
        click(R.id.btnSend);
        assertEquals(string(R.string.err_email), error(R.id.inputEmail));

        // An address the server does not know.
        type(R.id.etEmail, "nobody@example.com");
        click(R.id.btnSend);
        AppRunner.runUntil(() -> showsText(R.string.err_general));
        // The server's refusal keeps the forgotten-password form on top.
        assertTrue(Screens.top() instanceof ForgotPassFragment);

        type(R.id.etEmail, "active@example.com");
        click(R.id.btnSend);
        // A known address sends the user back to the login form.
        runUntilTop(LoginFragment.class);
        // The message waits behind the error's snackbar: a garbage collection meanwhile must not
        // lose it.
        AppRunner.runUntil(() -> {
            System.gc();
            return showsText(R.string.mail_sent_msg);
        });
    }
}
