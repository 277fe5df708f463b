/*
 * Reads and writes app values in the private SharedPreferences file named "app", one key per item.
 * Model data is kept as JSON strings: loaders fetch the string (null when absent) and hand it to
 * MyJsonParser, while most savers receive ready JSON and write it with apply. Flags, counts and
 * ids are stored as plain booleans, ints and strings. PersistenceManager pairs these calls with
 * its in-memory cache, and clearSessionData removes only the user-specific keys.
 */
package com.alnovo.codehospitality.repository.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.alnovo.codehospitality.MyApplication;
import com.alnovo.codehospitality.model.guarded.Session;
import com.alnovo.codehospitality.model.guarded.User;
import com.alnovo.codehospitality.model.unguarded.Category;
import com.alnovo.codehospitality.model.unguarded.Filter;
import com.alnovo.codehospitality.model.unguarded.JobCategory;
import com.alnovo.codehospitality.model.unguarded.JobOffer;
import com.alnovo.codehospitality.model.unguarded.Location;
import com.alnovo.codehospitality.model.unguarded.Offer;
import com.alnovo.codehospitality.model.unguarded.OfferAndLocation;
import com.alnovo.codehospitality.model.unguarded.Page;
import com.alnovo.codehospitality.utils.StringUtils;
import com.alnovo.codehospitality.utils.SysUtils;

import java.util.ArrayList;

public class SharedPreferenceManager {
    private static final String IS_ANIMATION_SHOWN = "isAnimationShown";
    private static final String TUTO_SEEN = "TUTO_SEEN";
    public static final String SPONSOR_LOGO_ID = "SPONSOR_LOGO_ID";
    /**
     * Only read in this class, by getDeviceIdentifier; nothing here writes it.
     */
    private static final String PREF_DEVICE_IDENTIFIER = "PREF_DEVICE_IDENTIFIER";
    /**
     * Holds the session JSON written by saveSessionJson and parsed by getSession.
     */
    private static final String PREF_login = "PREF_login";
    /**
     * Holds the password passed to saveCredentials, read back as the second entry of
     * loadCredentials.
     */
    private static final String PREF_TOKEN = "PREF_TOKEN";
    private static final String PREF_USER = "PREF_USER";
    private static final String PREF_MAIL = "PREF_MAIL";
    private static final String PREF_OFFERS_FAV = "PREF_OFFERS_FAV";
    private static final String PREF_FILTER = "PREF_FILTER";

    private static final String PREF_PAGE = "PREF_PAGE";
    private static final String PREF_JOB_OFFERS = "PREF_JOB_OFFERS";
    private static final String PREF_JOB_CATEGORIES = "PREF_JOB_CATEGORIES";
    private static final String PREF_CATEGORIES = "PREF_CATEGORIES";
    public static final String CURRENT_FLOW = "CurrentFlow";

    public static final String LOCATION_JOBS = "LOCATION_JOBS";
    public static final String LOCATION_OFFERS = "LocationOffers";

    private static final String PREF_LOCATIONS = "PREF_LOCATIONS";
    private static final String PREF_LOCATIONS_SUB = "PREF_LOCATIONS_SUB";
    private static final String PREF_OFFERS = "PREF_OFFERS";
    private static final String PREF_OFFER_AND_LOCATION = "PREF_OFFER_AND_LOCATION";
    public static final String REDEMPTIONS_COUNT = "RedemptionsCount";

    /**
     * Read-modify-write of the whole stored list: a null argument is ignored, a missing list
     * starts empty, and the pair is appended even if an equal one is already stored.
     */
    static void addOfferAndLocation(OfferAndLocation offerAndLocation) {
        if(offerAndLocation != null){
            ArrayList<OfferAndLocation> currentOfferAndLocs = loadOfferAndLocations();
            if(currentOfferAndLocs == null)
                currentOfferAndLocs = new ArrayList<>();
            currentOfferAndLocs.add(offerAndLocation);
            saveOfferAndLocations(currentOfferAndLocs);
        }
    }

    /**
     * Removes login, password, user, mail, favorites, filter, offer-and-location pairs and the
     * redemptions count. commit writes synchronously, so the removal is on disk before logout
     * continues. Categories, offers, locations, page, flow, sponsor logo and tutorial and
     * animation flags are kept.
     */
    static void clearSessionData() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(PREF_login);
        editor.remove(PREF_TOKEN);
        editor.remove(PREF_USER);
        editor.remove(PREF_MAIL);
        editor.remove(PREF_OFFERS_FAV);
        editor.remove(PREF_FILTER);
        editor.remove(PREF_OFFER_AND_LOCATION);
        editor.remove(REDEMPTIONS_COUNT);
        editor.commit();
    }

    /**
     * Fetched on every call through the application instance, so MyApplication must be initialized
     * before any method here runs.
     */
    private static SharedPreferences getPrefs() {

        return MyApplication.getInstance().getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    /**
     * Each call returns a new editor; its changes take effect only when that editor is applied or
     * committed.
     */
    private static SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    static ArrayList<Category> loadCategories() {
        return MyJsonParser.readCategories(getPrefs().getString(PREF_CATEGORIES, null));
    }

    /**
     * The order is fixed: index 0 is the mail, index 1 the stored password; a missing key gives
     * null at its index.
     */
    static String[] loadCredentials() {
        SharedPreferences prefs = getPrefs();
        return new String[]{prefs.getString(PREF_MAIL, null), prefs.getString(PREF_TOKEN, null)};
    }

    /**
     * Defaults to 0 when unset.
     */
    static int loadCurrentFlow() {
        return getPrefs().getInt(CURRENT_FLOW, 0);
    }

    static ArrayList<Offer> loadFavoriteOffers() {
        return MyJsonParser.readOffers(getPrefs().getString(PREF_OFFERS_FAV, null));
    }

    static Filter loadFilter() {
        return MyJsonParser.readFilter(getPrefs().getString(PREF_FILTER, null));
    }

    static ArrayList<JobCategory> loadJobCategories() {
        return MyJsonParser.readJobCategories(getPrefs().getString(PREF_JOB_CATEGORIES, null));
    }

    /**
     * A null or empty saved id falls back to SysUtils.getUniqueDeviceId(context). The fallback is
     * returned but not saved here, so it is recomputed on each call.
     */
    @NonNull
    public static String getDeviceIdentifier(@NonNull Context context) {
        String savedId =  getPrefs().getString(PREF_DEVICE_IDENTIFIER, null);
        return StringUtils.isNullOrEmpty(savedId) ? SysUtils.getUniqueDeviceId(context) : savedId;
    }

    /**
     * Public and uncached; PersistenceManager calls it directly for the device id and through its
     * cache for the session.
     */
    public static Session getSession() {
        return MyJsonParser.readSession(getPrefs().getString(PREF_login, null));
    }

    public static String getSponsorLogoId() {
        return getPrefs().getString(SPONSOR_LOGO_ID, null);
    }

    static ArrayList<JobOffer> loadJobOffers() {
        return MyJsonParser.readJobOffers(getPrefs().getString(PREF_JOB_OFFERS, null));
    }

    /**
     * Returns raw JSON, which PersistenceManager parses into a Location.
     */
    static String loadLocationJobsJson() {
        return getPrefs().getString(LOCATION_JOBS, null);
    }

    static String loadLocationOffersJson() {
        return getPrefs().getString(LOCATION_OFFERS, null);
    }

    static ArrayList<Location> loadLocations() {
        return MyJsonParser.readLocations(getPrefs().getString(PREF_LOCATIONS, null));
    }

    static ArrayList<OfferAndLocation> loadOfferAndLocations() {
        return MyJsonParser.readOfferAndLocation(getPrefs().getString(PREF_OFFER_AND_LOCATION, null));
    }

    static ArrayList<Offer> loadOffers() {
        return MyJsonParser.readOffers(getPrefs().getString(PREF_OFFERS, null));
    }

    static Page loadPageContent() {
        return MyJsonParser.readPage(getPrefs().getString(PREF_PAGE, null));
    }

    static int loadRedemptionsCount() {
        return getPrefs().getInt(REDEMPTIONS_COUNT, 0);
    }

    static ArrayList<Location> loadSubLocations() {
        return MyJsonParser.readLocations(getPrefs().getString(PREF_LOCATIONS_SUB, null));
    }

    static User loadUser() {
        return MyJsonParser.readUser(getPrefs().getString(PREF_USER, null));
    }

    static boolean isTutoSeen() {
        return getPrefs().getBoolean(TUTO_SEEN, false);
    }

    public static boolean getIsAnimationShown() {
        return getPrefs().getBoolean(IS_ANIMATION_SHOWN, false);
    }

    /**
     * ArrayList.remove(Object) drops only the first element equal to the argument. An emptied list
     * is replaced by null before saving, so a stored list holding one matching pair ends up stored
     * as the serialization of null. The list is rewritten even when the argument is null or
     * nothing is stored.
     */
    static void removeOfferAndLocation(OfferAndLocation offerAndLocation) {
        ArrayList<OfferAndLocation> currentOfferAndLocs = loadOfferAndLocations();
        if(currentOfferAndLocs != null && offerAndLocation != null){
            currentOfferAndLocs.remove(offerAndLocation);
            if(currentOfferAndLocs.size() == 0)
                currentOfferAndLocs = null;
        }
        saveOfferAndLocations(currentOfferAndLocs);
    }

    static void saveCategoriesJson(String jsonCategories) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(PREF_CATEGORIES, jsonCategories);
        // apply updates the in-memory preferences at once and writes to disk in the background;
        // the savers below work the same way.
        editor.apply();
    }

    /**
     * Mail and password are both removed on logout by clearSessionData.
     */
    static void saveCredentials(String mail, String password) {
        SharedPreferences.Editor editor = getEditor();
        // The password goes under the PREF_TOKEN key, which loadCredentials returns second.
        editor.putString(PREF_TOKEN, password);
        editor.putString(PREF_MAIL, mail);
        editor.apply();
    }

    static void saveCurrentFlow(int currentFlow) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(CURRENT_FLOW, currentFlow);
        editor.apply();
    }

    static void saveFavoriteOffersJson(String jsonFavoriteOffers) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(PREF_OFFERS_FAV, jsonFavoriteOffers);
        editor.apply();
    }

    static void saveFilterJson(String jsonFilter) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(PREF_FILTER, jsonFilter);
        editor.apply();
    }

    static void saveJobCategoriesJson(String jsonCategories) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(PREF_JOB_CATEGORIES, jsonCategories);
        editor.apply();
    }

    static void saveJobOffersJson(String jsonJobOffers) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(PREF_JOB_OFFERS, jsonJobOffers);
        editor.apply();
    }

    static void saveLocationJobsJson(String jsonLocation) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(LOCATION_JOBS, jsonLocation);
        editor.apply();
    }

    static void saveLocationOffersJson(String jsonLocation) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(LOCATION_OFFERS, jsonLocation);
        editor.apply();
    }

    static void saveLocationsJson(String jsonLocations) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(PREF_LOCATIONS, jsonLocations);
        editor.apply();
    }

    /**
     * The only saver here that serializes its argument itself; a null list is handed to
     * MyJsonParser as is.
     */
    static void saveOfferAndLocations(ArrayList<OfferAndLocation> offerAndLocations) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(PREF_OFFER_AND_LOCATION, MyJsonParser.writeOfferAndLocation(offerAndLocations));
        editor.apply();
    }

    static void saveOffersJson(String jsonOffers) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(PREF_OFFERS, jsonOffers);
        editor.apply();
    }

    static void savePageJson(String jsonPage) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(PREF_PAGE, jsonPage);
        editor.apply();
    }

    static void setRedemptionsCount(int count) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(REDEMPTIONS_COUNT, count);
        editor.apply();
    }

    /**
     * Stored under PREF_login, which clearSessionData removes on logout.
     */
    static void saveSessionJson(String jsonSession) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(PREF_login, jsonSession);
        editor.apply();
    }

    public static void setIsAnimationShown(boolean isShown) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(IS_ANIMATION_SHOWN, isShown);
        editor.apply();
    }

    public static void setSponsorLogoId(String sponsorLogoId){
        SharedPreferences.Editor editor = getEditor();
        editor.putString(SPONSOR_LOGO_ID, sponsorLogoId);
        editor.apply();
    }

    static void saveSubLocationsJson(String jsonLocations) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(PREF_LOCATIONS_SUB, jsonLocations);
        editor.apply();
    }

    static void saveUserJson(String jsonUser) {
        SharedPreferences.Editor editor = getEditor();
        editor.putString(PREF_USER, jsonUser);
        editor.apply();
    }

    public static void setTutoSeen(boolean isTutoSeen) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(TUTO_SEEN, isTutoSeen);
        editor.apply();
    }
}
