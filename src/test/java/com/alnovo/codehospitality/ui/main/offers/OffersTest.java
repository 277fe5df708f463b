/*
 * Robolectric tests for offers: a category's list, favourites, the map mode of the list, the
 * filter sheet, offer details and redeeming, each starting from MainScreens.open after setUp
 * restarts TestBackend. Results are read from the views, from intents the application started,
 * from the calls and request bodies that MainScreens exposes, and from server state queried
 * through server(...). Tests change conditions midway with MainScreens helpers: network turns
 * connectivity off and on, allowLocation permits location, and the location helper feeds a
 * position to a pending redemption. The row, markers and filterSheet helpers find views inside
 * recycler rows, the map and the filter dialog.
 */
package com.alnovo.codehospitality.ui.main.offers;

import static com.alnovo.codehospitality.ui.main.MainScreens.allowLocation;
import static com.alnovo.codehospitality.ui.main.MainScreens.calls;
import static com.alnovo.codehospitality.ui.main.MainScreens.details;
import static com.alnovo.codehospitality.ui.main.MainScreens.find;
import static com.alnovo.codehospitality.ui.main.MainScreens.first;
import static com.alnovo.codehospitality.ui.main.MainScreens.fix;
import static com.alnovo.codehospitality.ui.main.MainScreens.lastBody;
import static com.alnovo.codehospitality.ui.main.MainScreens.network;
import static com.alnovo.codehospitality.ui.main.MainScreens.server;
import static com.alnovo.codehospitality.ui.main.MainScreens.shown;
import static com.alnovo.codehospitality.ui.main.MainScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.Location;
import com.alnovo.codehospitality.model.unguarded.Offer;
import com.alnovo.codehospitality.repository.RepositoryFactory;
import com.alnovo.codehospitality.repository.network.NetworkResponse;
import com.alnovo.codehospitality.repository.persistence.PersistenceManager;
import com.alnovo.codehospitality.testing.AppRunner;
import com.alnovo.codehospitality.testing.TestBackend;
import com.alnovo.codehospitality.ui.main.MainActivity;
import com.alnovo.codehospitality.ui.main.MainScreens;
import com.alnovo.codehospitality.ui.main.offers.details.OfferDetailsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.Marker;

/**
 * The offers jobs O1 to O6, each from the app's start as the ACTIVE member against the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class OffersTest {

    /**
     * Restarts the backend before every test, so favourites, redemption counts and recorded calls
     * start from the same state.
     */
    @Before
    public void setUp() {
        TestBackend.restart();
    }

    /** The list row showing this establishment. */
    private static View row(MainActivity main, String establishment) {
        // Climbs from the view showing the establishment name up to the RecyclerView's direct
        // child, the whole row. If the text is not found, or is not inside a RecyclerView, the
        // climb ends in a NullPointerException.
        View view = find(main, establishment);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    @Test
    public void o1CategoryListShowsTheLocationsOffersWithImageAndTag() {
        MainActivity main = MainScreens.open();
        tap(main, "Food");
        shown(main, OffersFragment.class);
        AppRunner.runUntil(() -> find(main, "The Corner Kitchen") != null);
        View row = row(main, "The Corner Kitchen");
        assertNotNull(find(row, "Half price brunch"));
        // getCreatedFromResId tells which resource the status drawable came from, here the
        // new-offer tag.
        assertEquals(R.drawable.ic_new_offer_tag, shadowOf(((ImageView) row.findViewById(R.id.ivStatus)).getDrawable()).getCreatedFromResId());
        // The offer image loads after the row is bound, so it is awaited.
        AppRunner.runUntil(() -> ((ImageView) row.findViewById(R.id.ivOffer)).getDrawable() != null);
        // The Food list shows one location's offers only, so an establishment from another
        // location must be absent.
        assertNull("a London list", find(main, "Mill Street Diner"));

        // The favourites tab starts empty because the backend was restarted.
        tap(main.findViewById(R.id.ivTabFavourite));
        shown(main, OffersFragment.class);
        AppRunner.runUntil(() -> find(main, "You have no favourite offers yet.") != null);
    }

    /**
     * O5: the heart in the details and in the lists, each list showing what the server holds;
     * with no network the tapped heart is undone.
     */
    @Test
    public void o5FavouriteFromDetailsThenUnfavouriteFromTheFavouritesList() {
        MainActivity main = MainScreens.open();
        // Favouriting from the details is checked on the server: the favourites list must hold one
        // entry.
        tap(details(main, "Food", "The Corner Kitchen").findViewById(R.id.ivFavorite));
        AppRunner.runUntil(() -> server("GET v1.0/favourites").getAsJsonArray().size() == 1);
        main.onBackPressed();
        shown(main, OffersFragment.class);
        AppRunner.runUntil(() -> find(main, "The Corner Kitchen") != null);
        View heart = row(main, "The Corner Kitchen").findViewById(R.id.ivFavorite);
        assertTrue("the category list shows the heart", heart.isSelected());

        // With the network off, tapping the heart must show the offline message and leave the
        // heart selected, so the local change is undone.
        network(false);
        tap(heart);
        AppRunner.runUntil(() -> find(main, "No internet connection.") != null
                && row(main, "The Corner Kitchen").findViewById(R.id.ivFavorite).isSelected());
        // The network comes back before the favourites list is opened, so that list and the
        // unfavourite below reach the server.
        network(true);

        tap(main.findViewById(R.id.ivTabFavourite));
        shown(main, OffersFragment.class);
        AppRunner.runUntil(() -> find(main, "The Corner Kitchen") != null);
        tap(main, "The Corner Kitchen");
        tap(shown(main, OfferDetailsFragment.class).requireView().findViewById(R.id.ivFavorite));
        // The answer reaches the app while the details are still shown.
        AppRunner.runUntil(() -> PersistenceManager.getFavoriteOffers().isEmpty());
        // SystemClock.sleep moves Robolectric's clock ahead by 200 ms, and the idle then runs
        // main-looper tasks that were posted with delays up to that.
        SystemClock.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        shown(main, OffersFragment.class);
        AppRunner.runUntil(() -> find(main, "You have no favourite offers yet.") != null);

        // The offer is favourited again from the details, this time to unfavourite it from its row
        // in the favourites list, which must empty both the list and the server.
        tap(main.findViewById(R.id.ivTabHome));
        tap(details(main, "Food", "The Corner Kitchen").findViewById(R.id.ivFavorite));
        AppRunner.runUntil(() -> server("GET v1.0/favourites").getAsJsonArray().size() == 1);
        tap(main.findViewById(R.id.ivTabFavourite));
        shown(main, OffersFragment.class);
        AppRunner.runUntil(() -> find(main, "The Corner Kitchen") != null);
        tap(row(main, "The Corner Kitchen").findViewById(R.id.ivFavorite));
        AppRunner.runUntil(() -> find(main, "You have no favourite offers yet.") != null);
        assertNull(find(main, "The Corner Kitchen"));
        assertEquals(0, server("GET v1.0/favourites").getAsJsonArray().size());
    }

    /**
     * M4, O2: the toolbar's map icon shows the location's offers on the map; a marker or a row
     * selects its offer, a second tap on the selected row opens it, and the icon turns back to
     * the list.
     */
    @Test
    public void o2MapMarkerAndRowTapsSelectTheOfferAndASecondRowTapOpensIt() {
        MainActivity main = MainScreens.open();
        // The toolbar items icon switches the offers screen to the map, whose list then scrolls
        // horizontally.
        tap(main.findViewById(R.id.ivToolbarItems));
        View view = shown(main, OffersFragment.class).requireView();
        ViewGroup map = view.findViewById(R.id.mapView);
        // The offers' markers are added to the map after it shows, so the wait is for all four.
        AppRunner.runUntil(() -> markers(map).size() == 4);
        RecyclerView list = view.findViewById(R.id.list);
        assertEquals(RecyclerView.HORIZONTAL, ((LinearLayoutManager) list.getLayoutManager()).getOrientation());

        int selected = ContextCompat.getColor(main, R.color.map_offer_bkg_selected);
        // Picks the marker whose Marker tag holds the Offer for Velvet Bar. Tapping it must paint
        // that row's background in the selected colour.
        tap(markers(map).stream().filter(m -> "Velvet Bar".equals(((Offer) ((Marker) m.getTag()).getTag()).getEstablishment())).findFirst().get());
        AppRunner.runUntil(() -> find(main, "Velvet Bar") != null
                && ((ColorDrawable) row(main, "Velvet Bar").getBackground()).getColor() == selected);
        // Keeps the last visible row whose title is not Velvet Bar. If there is none, next stays
        // null and the tap below fails.
        String other = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            CharSequence title = ((TextView) list.getChildAt(i).findViewById(R.id.tvOfferTitle)).getText();
            if (list.getChildAt(i).isShown() && !"Velvet Bar".contentEquals(title)) other = title.toString();
        }
        // Copied into a variable that is never reassigned, because the lambdas below cannot
        // capture other, which the loop reassigns.
        String next = other;
        tap(main, next);
        AppRunner.runUntil(() -> ((ColorDrawable) row(main, next).getBackground()).getColor() == selected);
        assertNotEquals(selected, ((ColorDrawable) row(main, "Velvet Bar").getBackground()).getColor());
        // A second tap on the row that is already selected opens that offer's details, whose title
        // must match.
        tap(main, next);
        assertEquals(next, ((TextView) shown(main, OfferDetailsFragment.class).requireView().findViewById(R.id.tvOfferTitle)).getText().toString());

        main.onBackPressed();
        view = shown(main, OffersFragment.class).requireView();
        // The same toolbar icon switches back to the list, which then scrolls vertically again.
        tap(main.findViewById(R.id.ivToolbarItems));
        assertEquals(RecyclerView.VERTICAL, ((LinearLayoutManager) ((RecyclerView) view.findViewById(R.id.list)).getLayoutManager()).getOrientation());
    }

    /**
     * Collects the map's child views whose tag is a Marker, in child order. Other children are
     * skipped.
     */
    private static List<View> markers(ViewGroup map) {
        List<View> markers = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i).getTag() instanceof Marker) markers.add(map.getChildAt(i));
        }
        return markers;
    }

    @Test
    public void o3FilterSheetNarrowsTheListAndResetWidensIt() {
        MainActivity main = MainScreens.open();
        tap(main.findViewById(R.id.ivToolbarFilter));
        View sheet = filterSheet(main);
        // Each choice is made through the sheet's own views: Monday, dinner, two people, the
        // Drinks category and the Soho block.
        tap(sheet.findViewById(R.id.tvMon));
        tap(sheet.findViewById(R.id.tvDinner));
        tap(sheet.findViewById(R.id.tvPeople2));
        tap(sheet, "Drinks");
        Spinner blocks = sheet.findViewById(R.id.spLocationBlocks);
        for (int i = 0; i < blocks.getCount(); i++) {
            if (((Location) blocks.getItemAtPosition(i)).getName().equals("Soho")) blocks.setSelection(i);
        }
        // The idle lets the spinner's selection callback run before the filter is applied.
        shadowOf(Looper.getMainLooper()).idle();
        tap(sheet.findViewById(R.id.tvDoFilter));
        shown(main, OffersFragment.class);
        // With these filters only Velvet Bar stays, and The Corner Kitchen must be gone.
        AppRunner.runUntil(() -> find(main, "Velvet Bar") != null);
        assertNull(find(main, "The Corner Kitchen"));

        tap(main.findViewById(R.id.ivToolbarFilter));
        View again = filterSheet(main);
        // Reopening the sheet shows the previous choices still selected. Reset then brings the
        // full list back.
        assertTrue(again.findViewById(R.id.tvDinner).isSelected());
        tap(again.findViewById(R.id.tvDoReset));
        AppRunner.runUntil(() -> find(main, "The Corner Kitchen") != null);
    }

    /**
     * Waits until the fragment tagged "dialogFilter" exists and is resumed, so requireView has a
     * view to return. The filter icon must already have been tapped, or the wait never ends.
     */
    private static View filterSheet(MainActivity main) {
        AppRunner.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("dialogFilter") != null
                && main.getSupportFragmentManager().findFragmentByTag("dialogFilter").isResumed());
        return main.getSupportFragmentManager().findFragmentByTag("dialogFilter").requireView();
    }

    @Test
    public void o4DetailsShowTheOfferReportTheViewRefreshItAndOpenItsContacts() {
        MainActivity main = MainScreens.open();
        tap(main, "Drinks");
        shown(main, OffersFragment.class);
        AppRunner.runUntil(() -> find(main, "Velvet Bar") != null);
        // Favourited meanwhile on another device: the list still has the old copy.
        server("POST v1.0/favourites/offer-2");
        tap(main, "Velvet Bar");
        View view = shown(main, OfferDetailsFragment.class).requireView();
        assertNotNull(find(view, "Two cocktails for the price of one"));
        assertNotNull(find(view, "Up to 2 people"));
        assertTrue(shadowOf((WebView) view.findViewById(R.id.descriptionWebView)).getLastLoadDataWithBaseURL().data.contains("Two cocktails"));
        AppRunner.runUntil(() -> view.findViewById(R.id.ivFavorite).isSelected());
        // Opening the details reports the view with a POST that the backend answers 200.
        assertTrue(calls().contains("POST v1.1/offers/offer-2/view 200"));
        // Velvet Bar has no phone, mail or Twitter contact, so those icons stay hidden.
        for (int id : new int[]{R.id.ivCall, R.id.ivMail, R.id.ivTwitter}) assertFalse(view.findViewById(id).isShown());

        Application app = RuntimeEnvironment.getApplication();
        tap(view.findViewById(R.id.btnReservation));
        // Each contact starts an activity whose data is the link: the reservation site, the
        // Instagram page, then a geo: URI built from the offer's coordinates.
        assertEquals("https://velvet-bar.example", shadowOf(app).getNextStartedActivity().getDataString());
        tap(view.findViewById(R.id.ivInstagram));
        assertEquals("https://www.instagram.com/velvetbar.example", shadowOf(app).getNextStartedActivity().getDataString());
        tap(view.findViewById(R.id.tvAddress));
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("geo:51.5129,-0.134"));
    }

    @Test
    public void o6RedeemNearTheOfferShowsTheMemberCodeAndCountsIt() {
        // Location must be permitted before the activity opens, for the redemption below to get a
        // position.
        allowLocation();
        MainActivity main = MainScreens.open();
        View view = details(main, "Food", "The Corner Kitchen");
        tap(view.findViewById(R.id.btnRedeem));
        // Redeeming first asks for the party size in an AlertDialog with a NumberPicker. The
        // chosen 2 must show up as partySize in the generate-code body.
        AlertDialog party = (AlertDialog) ShadowDialog.getLatestDialog();
        first(party.getWindow().getDecorView(), NumberPicker.class).setValue(2);
        tap(party.getButton(AlertDialog.BUTTON_POSITIVE));
        // The position is given only after the party size is confirmed, when the redemption is
        // waiting for one.
        fix(51.5136, -0.1365, 300);

        OfferDetailsFragment details = shown(main, OfferDetailsFragment.class);
        // The member code sheet is a child fragment of the details, tagged "dialog". It is read
        // only once resumed, when its view exists.
        AppRunner.runUntil(() -> details.getChildFragmentManager().findFragmentByTag("dialog") != null
                && details.getChildFragmentManager().findFragmentByTag("dialog").isResumed());
        View sheet = details.getChildFragmentManager().findFragmentByTag("dialog").requireView();
        // The code shown must be the codeId of the member the server holds.
        String codeId = server("GET v1.1/users").getAsJsonObject().get("codeId").getAsString();
        assertNotNull(find(sheet, codeId));
        assertNotNull(find(sheet, "The Corner Kitchen"));
        assertTrue(lastBody("POST", "v1.1/offers/offer-1/generate-code").contains("\"partySize\":2"));
        // One redemption is counted both on the server and in the repository's copy.
        assertEquals(1, server("GET v1.1/users").getAsJsonObject().get("redemptionsCount").getAsInt());
        assertEquals(1, RepositoryFactory.provide().getRedemptionsCount());
    }

    @Test
    public void filterSheetWithNoBlocksSavedOffersAllBlocks() {
        MainActivity main = MainScreens.open();
        // As when the blocks request has failed: none saved.
        PersistenceManager.saveSubLocations(new NetworkResponse(null, 200));
        tap(main.findViewById(R.id.ivToolbarFilter));
        Spinner blocks = filterSheet(main).findViewById(R.id.spLocationBlocks);
        assertEquals(1, blocks.getCount());
        assertEquals("ID_ALL", ((Location) blocks.getSelectedItem()).getId());
    }

    @Test
    public void redeemIsRefusedBeyond800mAndSentWithin() {
        allowLocation();
        MainActivity main = MainScreens.open();
        View view = details(main, "Drinks", "Velvet Bar");
        tap(view.findViewById(R.id.btnRedeem));
        // At 810 the redemption is refused with a dialog naming the establishment, and no
        // generate-code request is sent.
        fix(51.5129, -0.134, 810);
        AppRunner.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "You need to be at Velvet Bar to redeem this offer."));
        assertNull(lastBody("POST", "v1.1/offers/offer-2/generate-code"));
        // The refusal dialog is dismissed so it does not remain the latest dialog during the
        // second attempt.
        ShadowDialog.getLatestDialog().dismiss();

        tap(view.findViewById(R.id.btnRedeem));
        // At 790 the same redemption goes through, sending generate-code with a 200 answer.
        fix(51.5129, -0.134, 790);
        AppRunner.runUntil(() -> lastBody("POST", "v1.1/offers/offer-2/generate-code") != null);
        assertTrue(calls().contains("POST v1.1/offers/offer-2/generate-code 200"));
    }

    @Test
    public void onlineOfferRedeemsWithoutLocationAndOpensItsLink() {
        // Location is not permitted here, yet the online offer still redeems.
        MainActivity main = MainScreens.open();
        View view = details(main, "Shopping", "Sharp Edge Online");
        tap(view.findViewById(R.id.btnRedeem));
        Application app = RuntimeEnvironment.getApplication();
        // The offer's link opens only once generate-code is answered, so the started activity is
        // awaited.
        TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("https://shop.example/members?discount=15", shadowOf(app).getNextStartedActivity().getDataString());
        // With no position taken, the generate-code body carries a latitude of 0.0. The redemption
        // still counts on the server.
        assertTrue(lastBody("POST", "v1.1/offers/offer-4/generate-code").contains("\"latitude\":0.0"));
        assertEquals(1, server("GET v1.1/users").getAsJsonObject().get("redemptionsCount").getAsInt());
    }
}
