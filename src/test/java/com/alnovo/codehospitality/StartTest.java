package com.alnovo.codehospitality;

import static org.junit.Assert.assertTrue;

import com.alnovo.codehospitality.repository.RepositoryFactory;
import com.alnovo.codehospitality.testing.AppRunner;
import com.alnovo.codehospitality.testing.TestBackend;
import com.alnovo.codehospitality.ui.login.LoginActivity;
import com.alnovo.codehospitality.ui.login.TutoFragment;
import com.alnovo.codehospitality.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start job: the launcher intent leads through the splash to the tutorial on a new install,
 * and to the main screen when an active member's credentials are stored.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestBackend.restart();
    }

    @Test
    public void newInstallEndsOnTheTutorial() {
        AppRunner.launch();
        AppRunner.runUntil(() -> AppRunner.current() instanceof LoginActivity
                && ((LoginActivity) AppRunner.current()).getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof TutoFragment);
    }

    @Test
    public void storedActiveCredentialsOpenTheMainScreen() {
        RepositoryFactory.provide().saveCredentials("active@example.com", "Password1");
        AppRunner.launch();
        assertTrue(AppRunner.runUntilShown(MainActivity.class).isStarted());
    }
}
