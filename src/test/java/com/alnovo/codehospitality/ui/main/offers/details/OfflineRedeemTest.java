/*
 * Drives the offline redemption flow against a freshly restarted local backend. The first test
 * redeems with the network off and checks that the visit is queued and the unique work waits. It
 * then turns the network back on and checks that the server recorded the visit and the queue
 * emptied. The second test fills the queue directly and runs the worker by hand for each kind of
 * server answer. The helpers sending and work observe the worker from outside, through thread
 * stacks and WorkManager's records, and the tests wait on them with AppRunner.runUntil rather than
 * fixed delays.
 */
package com.alnovo.codehospitality.ui.main.offers.details;

import static com.alnovo.codehospitality.ui.main.MainScreens.allowLocation;
import static com.alnovo.codehospitality.ui.main.MainScreens.calls;
import static com.alnovo.codehospitality.ui.main.MainScreens.details;
import static com.alnovo.codehospitality.ui.main.MainScreens.fix;
import static com.alnovo.codehospitality.ui.main.MainScreens.lastBody;
import static com.alnovo.codehospitality.ui.main.MainScreens.network;
import static com.alnovo.codehospitality.ui.main.MainScreens.server;
import static com.alnovo.codehospitality.ui.main.MainScreens.shown;
import static com.alnovo.codehospitality.ui.main.MainScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.OfferAndLocation;
import com.alnovo.codehospitality.repository.Repository;
import com.alnovo.codehospitality.repository.RepositoryFactory;
import com.alnovo.codehospitality.testing.AppRunner;
import com.alnovo.codehospitality.testing.TestBackend;
import com.alnovo.codehospitality.ui.main.MainActivity;
import com.alnovo.codehospitality.ui.main.MainScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import backend.LocalBackend;

/**
 * O7 and the offline queue: a redemption made without network is queued, and WorkManager runs
 * UpdateServerForOfflineVisitWorker once the network is back; 2xx or 409 drops the sent entries,
 * any other answer keeps them for a retry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class OfflineRedeemTest {
    /**
     * Kept so the second test can lock on it: the backend's dispatch is a synchronized instance
     * method, so holding this object's monitor stalls every server answer.
     */
    private LocalBackend backend;

    @Before
    public void setUp() {
        // A fresh backend for each test, so queued visits, sessions and redemption counts cannot
        // carry over from one test to the next.
        backend = TestBackend.restart();
    }

    /** Whether the worker has read the queue and is waiting for the server's answer. */
    private static boolean sending() {
        // Scans every live thread's stack, so it is true only while some thread is inside
        // getOfflineRedeemCodeOnSameThread; if that method is renamed, the wait in the second test
        // can never see it true.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getMethodName().equals("getOfflineRedeemCodeOnSameThread")) return true;
            }
        }
        return false;
    }

    /** The latest run of the worker's unique work, or null before any. */
    private static WorkInfo work() {
        try {
            WorkInfo last = null;
            // get() blocks on WorkManager's future; cancelled entries are skipped and the last
            // remaining one in the listed order is returned.
            for (WorkInfo info : WorkManager.getInstance().getWorkInfosForUniqueWork("UpdateServerForOfflineVisitWorker").get()) {
                if (info.getState() != WorkInfo.State.CANCELLED) last = info;
            }
            return last;
        } catch (Exception e) {
            // Wrapping as AssertionError turns a failed lookup into a test failure rather than a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void o7OfflineRedeemIsQueuedAndSentOnceTheNetworkIsBack() {
        allowLocation();
        MainActivity main = MainScreens.open();
        View view = details(main, "Drinks", "Velvet Bar");
        // The network is cut before the tap, so the redemption cannot reach the server and must go
        // through the offline queue.
        network(false);
        tap(view.findViewById(R.id.btnRedeem));
        fix(51.5129, -0.134, 100);
        OfferDetailsFragment details = shown(main, OfferDetailsFragment.class);
        // Both conditions are needed: the dialog shows the UI handled the redemption, and work()
        // stays null until the worker has been enqueued.
        AppRunner.runUntil(() -> details.getChildFragmentManager().findFragmentByTag("dialog") != null && work() != null);
        Repository repository = RepositoryFactory.provide();
        assertEquals(1, repository.getOfferAndLocationsList().size());
        assertEquals(WorkInfo.State.ENQUEUED, work().getState());
        assertNull(lastBody("POST", "v1.1/offers/redeem"));

        network(true);
        // Waits for the finished run, not just its start, so the call log and the queue below are
        // final.
        AppRunner.runUntil(() -> work().getState() == WorkInfo.State.SUCCEEDED);
        assertTrue(calls().contains("POST v1.1/offers/redeem 200"));
        String body = lastBody("POST", "v1.1/offers/redeem");
        assertTrue(body, body.contains("\"offerId\":\"offer-2\""));
        // The queued entry must carry its slot type; the server matches duplicates on offerId,
        // type and date together.
        assertFalse("the slot type is sent", body.contains("\"type\":null"));
        // Once every entry has been sent, the queue reads as null rather than as an empty list.
        assertNull(repository.getOfferAndLocationsList());
        // A count of 1 proves the server recorded the POST and did not answer it as a duplicate.
        assertEquals(1, server("GET v1.1/users").getAsJsonObject().get("redemptionsCount").getAsInt());
    }

    @Test
    public void queueIsClearedOn409AndKeptForARetryOnAnyOtherAnswer() {
        MainScreens.open();
        network(true);
        Repository repository = RepositoryFactory.provide();
        OfferAndLocation visit = new OfferAndLocation("offer-1", "LUNCH", 51.5136, -0.1365, 2);
        // A visit stored while the request runs is not in it, so it stays for the next run.
        OfferAndLocation later = new OfferAndLocation("offer-2", "DINNER", 51.5129, -0.134, 2);
        // While this block holds the backend's monitor, the worker's POST cannot be answered,
        // which leaves a window to add a second visit in the middle of the request.
        synchronized (backend) {
            repository.addOfferAndLocationToUpdateTheServerOnNetworkAvailable(visit);
            UpdateServerForOfflineVisitWorker.run();
            // Waits until the worker has read the queue, so the visit added next falls outside the
            // batch being sent.
            AppRunner.runUntil(OfflineRedeemTest::sending);
            repository.addOfferAndLocationToUpdateTheServerOnNetworkAvailable(later);
        }
        // Releasing the lock lets the first POST be answered; only the sent entry is removed, so
        // later remains.
        AppRunner.runUntil(() -> work().getState() == WorkInfo.State.SUCCEEDED);
        assertEquals(Collections.singletonList(later), repository.getOfferAndLocationsList());
        UpdateServerForOfflineVisitWorker.run();
        AppRunner.runUntil(() -> work().getState() == WorkInfo.State.SUCCEEDED && repository.getOfferAndLocationsList() == null);

        // The same visit again: the server has it already (409).
        repository.addOfferAndLocationToUpdateTheServerOnNetworkAvailable(visit);
        // Queuing the same visit on the same day makes the server find the same offerId, type and
        // date and answer 409, which the worker treats as delivered.
        UpdateServerForOfflineVisitWorker.run();
        AppRunner.runUntil(() -> calls().contains("POST v1.1/offers/redeem 409")
                && work().getState() == WorkInfo.State.SUCCEEDED);
        assertNull(repository.getOfferAndLocationsList());

        // The session has ended on the server (401): kept, and the work waits for its retry.
        server("POST v1.0/sessions/logout");
        repository.addOfferAndLocationToUpdateTheServerOnNetworkAvailable(visit);
        UpdateServerForOfflineVisitWorker.run();
        // A run attempt count of 1 together with ENQUEUED shows the worker asked for a retry
        // instead of succeeding or failing.
        AppRunner.runUntil(() -> calls().contains("POST v1.1/offers/redeem 401")
                && work().getRunAttemptCount() == 1 && work().getState() == WorkInfo.State.ENQUEUED);
        assertEquals(1, repository.getOfferAndLocationsList().size());
    }
}
