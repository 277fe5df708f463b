package com.alnovo.codehospitality.ui.main;

import static com.alnovo.codehospitality.ui.main.MainScreens.calls;
import static com.alnovo.codehospitality.ui.main.MainScreens.settle;
import static com.alnovo.codehospitality.ui.main.MainScreens.tap;
import static com.alnovo.codehospitality.ui.main.MainScreens.texts;
import static com.alnovo.codehospitality.ui.main.MainScreens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.repository.RepositoryFactory;
import com.alnovo.codehospitality.testing.AppRunner;
import com.alnovo.codehospitality.testing.TestBackend;
import com.alnovo.codehospitality.ui.login.LoginActivity;
import com.alnovo.codehospitality.ui.main.home.HomeFragment;
import com.alnovo.codehospitality.ui.main.offers.OffersFragment;
import com.alnovo.codehospitality.ui.main.saving.SavingDialogFragment;
import com.alnovo.codehospitality.ui.main.settings.SettingsFragment;
import com.alnovo.codehospitality.utils.CodeUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.LocalBackend;

/**
 * The main screen's jobs, each from the app's start as the active member: start-up, tabs,
 * location, categories, search, nearby offers, savings, and the user-status guard.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private LocalBackend backend;

    @Before
    public void setUp() {
        backend = TestBackend.restart();
    }

    /**
     * M1: the start-up dialog is up while categories, favourites and locations load, and gone
     * once all three are done; the grid shows the categories and their icons are on disk.
     */
    @Test
    public void mainOpensWithCategoriesLocationsAndFavourites() {
        MainActivity main = MainScreens.open();
        assertTrue(calls().containsAll(List.of("GET v1.0/offer-types 200", "GET v1.0/resources/menu-icons 200",
                "GET v1.0/locations 200", "GET v1.0/favourites 200")));
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof ProgressDialog && ((ContextWrapper) d.getContext()).getBaseContext() == main));
        assertFalse(MainScreens.progressShown());
        assertTrue(top(main) instanceof HomeFragment);
        assertTrue(texts(main).containsAll(List.of("Location: London", "Nearby", "New", "Food", "Drinks")));
        for (String icon : new String[]{"icon-food-home", "icon-drinks-search-selected", "icon-around-me"}) {
            assertTrue(icon, CodeUtils.getDownloadedImage(icon).length() > 0);
        }
    }

    /**
     * M2: each tab selects its icon and shows its screen.
     */
    @Test
    public void bottomTabsSwitchScreens() {
        MainActivity main = MainScreens.open();

        tap(main.findViewById(R.id.ivTabFavourite));
        settle();
        assertTrue(top(main) instanceof OffersFragment);
        assertTrue(main.findViewById(R.id.ivTabFavourite).isSelected());
        assertTrue(texts(main).containsAll(List.of("Favourites", main.getString(R.string.err_no_favorites))));

        tap(main.findViewById(R.id.ivTabSettings));
        settle();
        assertTrue(top(main) instanceof SettingsFragment);
        assertFalse(main.findViewById(R.id.ivTabFavourite).isSelected());
        assertTrue(texts(main).contains("Settings"));

        tap(main.findViewById(R.id.ivTabHome));
        settle();
        assertTrue(top(main) instanceof HomeFragment);
        assertTrue(main.findViewById(R.id.ivTabHome).isSelected());
    }

    /**
     * M3 and M4: a category tile opens its offers for the chosen location; choosing another
     * location loads its blocks and offers and the open list follows.
     */
    @Test
    public void categoryListFollowsTheChosenLocation() {
        MainActivity main = MainScreens.open();
        tap(main, "Food");
        settle();
        assertEquals(List.of("The Corner Kitchen"), MainScreens.listed(top(main)));

        Spinner spinner = main.findViewById(R.id.spLocation);
        assertEquals("Manchester", ((com.alnovo.codehospitality.model.unguarded.Location) spinner.getItemAtPosition(1)).getName());
        spinner.setSelection(1);
        settle();
        assertTrue(calls().containsAll(List.of("GET v1.0/locations/loc-manchester/locations 200",
                "GET v1.0/locations/loc-manchester/offers 200")));
        assertEquals("Northern Quarter", RepositoryFactory.provide().getSubLocations().get(1).getName());
        assertTrue(texts(main).contains("Location: Manchester"));
        assertEquals(Set.of("Mill Street Diner", "Copper Tap"), new HashSet<>(MainScreens.listed(top(main))));
    }

    /**
     * M5: a search shows only the matching offers; Cancel clears the text and shows them all.
     */
    @Test
    public void searchFiltersOffersAndCancelClearsIt() {
        MainActivity main = MainScreens.open();
        EditText search = main.findViewById(R.id.etSearch);
        search.setText("brunch");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(List.of("The Corner Kitchen"), MainScreens.listed(top(main)));

        tap(main.findViewById(R.id.tvCancelSearch));
        settle();
        assertEquals("", search.getText().toString());
        assertEquals(4, MainScreens.listed(top(main)).size());
    }

    /**
     * M6: Nearby asks for the location permission, takes the device's fix and shows the nearest
     * offers, closest first, on a map around them.
     */
    @Test
    public void nearbyShowsTheOffersClosestToTheDevice() {
        MainActivity main = MainScreens.open();
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        tap(main, "Nearby");
        settle();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        MainScreens.idleFor(100);
        assertTrue(MainScreens.progressShown());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.4839);
        fix.setLongitude(-2.2361);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        settle();

        assertTrue(calls().contains("GET v1.0/offers/nearest 200"));
        OffersFragment offers = (OffersFragment) top(main);
        assertTrue(offers.isShowMap());
        MapView map = offers.getView().findViewById(R.id.mapView);
        assertEquals(7, map.getChildCount());
        assertEquals("Mill Street Diner", MainScreens.listed(offers).get(0));
        GoogleMap[] googleMap = new GoogleMap[1];
        map.getMapAsync(m -> googleMap[0] = m);
        MainScreens.idleFor(50);
        // Centred on the nearest offer, beside the device, with a radius that takes in the nearest
        // offers, so each marker shows. (The box spans the radius east and west along great
        // circles, which bend south, so its middle lies a little south of that offer.)
        assertEquals(-2.2361, googleMap[0].getCameraPosition().target.longitude, 0.01);
        for (int i = 0; i < map.getChildCount(); i++) {
            View marker = map.getChildAt(i);
            assertTrue(marker.getLeft() >= 0 && marker.getRight() <= map.getWidth()
                    && marker.getTop() >= 0 && marker.getBottom() <= map.getHeight());
        }
    }

    /**
     * M7: the savings icon opens the top sheet with the member's savings from the server.
     */
    @Test
    public void savingsIconOpensTheSavingsSheet() {
        MainActivity main = MainScreens.open();
        MainScreens.server("POST v1.1/offers/offer-1/generate-code");
        MainScreens.server("POST v1.1/offers/offer-2/generate-code");

        tap(main.findViewById(R.id.ivToolbarLeft));
        settle();
        assertTrue(calls().contains("GET v1.0/users/dashboard/savings 200"));
        SavingDialogFragment sheet = (SavingDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        List<String> texts = AppRunner.visibleTexts(sheet.getDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Alice Active", "Member code: M100001",
                "You have unlocked 2 offers", "Velvet Bar", "You have saved £21.50")));
    }

    /**
     * M7: the savings icon pulses on the first home screen and again after every fifth
     * redemption, and not in between.
     */
    @Test
    public void savingsIconPulsesAfterEveryFifthRedemption() {
        // Frames run only as the clock is moved, so the pulse is seen as it plays.
        ShadowChoreographer.setPaused(true);
        MainActivity main = MainScreens.start();
        assertTrue(pulses(main));
        for (int i = 0; i < 4; i++) MainScreens.server("POST v1.1/offers/offer-1/generate-code");
        assertFalse(pulses(MainScreens.start()));
        MainScreens.server("POST v1.1/offers/offer-2/generate-code");
        assertTrue(pulses(MainScreens.start()));
    }

    private static boolean pulses(MainActivity main) {
        for (int i = 0; i < 40; i++) {
            MainScreens.idleFor(50);
            if (main.findViewById(R.id.ivToolbarLeft).getAlpha() < 1f) return true;
        }
        return false;
    }

    /**
     * M14: a member whose status is no longer ACTIVE when they come back to the main screen is
     * sent to login.
     */
    @Test
    public void memberNoLongerActiveIsSentToLogin() throws Exception {
        MainActivity main = MainScreens.open();
        assertTrue(calls().contains("GET v1.1/users 200"));
        assertFalse(main.isFinishing());

        // The member leaves the app, the membership lapses on the server, the member comes back.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        userOnServer("user-1").addProperty("status", "PAYMENT_REQUIRED");
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
        AppRunner.runUntilShown(LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    @SuppressWarnings("unchecked")
    private JsonObject userOnServer(String id) throws Exception {
        Field users = LocalBackend.class.getDeclaredField("users");
        users.setAccessible(true);
        return ((Map<String, JsonObject>) users.get(backend)).get(id);
    }
}
