/*
 * Fronts locally stored app data with an in-memory layer. Each getter returns the Cache
 * singleton's value; on a miss it first loads the value from SharedPreferenceManager and stores it
 * in the cache. For the two saved locations, that load parses JSON through MyJsonParser. Savers
 * that take a NetworkResponse keep its parsed object in the cache and its raw JSON in preferences,
 * and most also pass it to CrashReporter; savers given a model object serialize it with
 * MyJsonParser themselves. A null response makes those savers do nothing, and logout and
 * clearCache empty the cache so later getters reload from whatever preferences still hold.
 */
package com.alnovo.codehospitality.repository.persistence;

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
import com.alnovo.codehospitality.repository.network.NetworkResponse;
import com.alnovo.codehospitality.repository.network.dispatch.Messenger;
import com.alnovo.codehospitality.utils.CrashReporter;

import java.util.ArrayList;

/**
 * This class provides centralized access to the data stored locally.
 */
public class PersistenceManager {
    /**
     * Lazy load: a null cache entry triggers a read from preferences. When nothing is stored the
     * load can yield null as well, which leaves the entry null, so the next call reads preferences
     * again and callers must cope with a null list. The list and object getters below follow the
     * same pattern.
     */
    public static ArrayList<Category> getCategories() {
        if(Cache.getInstance().getCategories() == null) {
            Cache.getInstance().setCategories(SharedPreferenceManager.loadCategories());
        }
        return Cache.getInstance().getCategories();
    }

    /**
     * -1 is treated as not yet loaded. The stored flow defaults to 0 in SharedPreferenceManager,
     * so after one load the check stays false until the cache is cleared.
     */
    public static int getCurrentFlow() {
        if(Cache.getInstance().getCurrentFlow() == -1)
            Cache.getInstance().setCurrentFlow(SharedPreferenceManager.loadCurrentFlow());
        return Cache.getInstance().getCurrentFlow();
    }

    public static ArrayList<Offer> getFavoriteOffers() {
        if(Cache.getInstance().getFavorites() == null) {
            Cache.getInstance().setFavorites(SharedPreferenceManager.loadFavoriteOffers());
        }
        return Cache.getInstance().getFavorites();
    }

    public static Filter getFilter() {
        if(Cache.getInstance().getFilter() == null) {
            Cache.getInstance().setFilter(SharedPreferenceManager.loadFilter());
        }
        return Cache.getInstance().getFilter();
    }

    public static ArrayList<JobCategory> getJobCategories() {
        if(Cache.getInstance().getJobCategories() == null) {
            Cache.getInstance().setJobCategories(SharedPreferenceManager.loadJobCategories());
        }
        return Cache.getInstance().getJobCategories();
    }

    public static ArrayList<JobOffer> getJobOffers() {
        if(Cache.getInstance().getJobOffers() == null) {
            Cache.getInstance().setJobOffers(SharedPreferenceManager.loadJobOffers());
        }
        return Cache.getInstance().getJobOffers();
    }

    public static Location getLocationJobs() {
        if(Cache.getInstance().getLocationJobs() == null) {
            // Unlike the other getters, the stored value here is raw JSON and is parsed in this
            // method, matching saveLocationJobs, which serializes the Location in this class.
            Cache.getInstance().setLocationJobs(MyJsonParser.readLocation(SharedPreferenceManager.loadLocationJobsJson()));
        }
        return Cache.getInstance().getLocationJobs();
    }

    public static Location getLocationOffers() {
        if(Cache.getInstance().getLocationOffers() == null) {
            Cache.getInstance().setLocationOffers(MyJsonParser.readLocation(SharedPreferenceManager.loadLocationOffersJson()));
        }
        return Cache.getInstance().getLocationOffers();
    }

    public static ArrayList<Location> getLocations() {
        if(Cache.getInstance().getLocations() == null) {
            Cache.getInstance().setLocations(SharedPreferenceManager.loadLocations());
        }
        return Cache.getInstance().getLocations();
    }

    public static ArrayList<Offer> getOffers() {
        if(Cache.getInstance().getOffers() == null) {
            Cache.getInstance().setOffers(SharedPreferenceManager.loadOffers());
        }
        return Cache.getInstance().getOffers();
    }

    public static Page getPageContent() {
        if (Cache.getInstance().getPage() == null)
            Cache.getInstance().setPage(SharedPreferenceManager.loadPageContent());
        return Cache.getInstance().getPage();
    }

    public static Session getSession() {
        if(Cache.getInstance().getSession() == null) {
            Cache.getInstance().setSession(SharedPreferenceManager.getSession());
        }
        return Cache.getInstance().getSession();
    }

    /**
     * Fills the cache the same way as getSession, then returns the session id, or null when no
     * session is cached or stored.
     */
    public static String getSessionToken() {
        if(Cache.getInstance().getSession() == null) {
            Cache.getInstance().setSession(SharedPreferenceManager.getSession());
        }

        return Cache.getInstance().getSession() != null ? Cache.getInstance().getSession().getSessionId() : null;
    }

    public static ArrayList<Location> getSubLocations() {
        if(Cache.getInstance().getSubLocations() == null) {
            Cache.getInstance().setSubLocations(SharedPreferenceManager.loadSubLocations());
        }
        return Cache.getInstance().getSubLocations();
    }

    public static User getUser() {
        if(Cache.getInstance().getUser() == null) {
            Cache.getInstance().setUser(SharedPreferenceManager.loadUser());
        }
        return Cache.getInstance().getUser();
    }

    /**
     * The cache is cleared first and session keys are removed from preferences (clearSessionData
     * commits synchronously), then the crash-reporter identity is blanked. Keys outside
     * clearSessionData survive, such as offers, categories, locations, page and current flow, so
     * getters repopulate the cache from them after logout.
     */
    public static void logout() {
        Cache.getInstance().clearInstance();
        SharedPreferenceManager.clearSessionData();
        Messenger.clearAll();
        CrashReporter.setUserIdentifier("");
        CrashReporter.setValue("session", "");
        CrashReporter.setValue("user", "");
    }

    public static void saveCategories(NetworkResponse response) {
        if(response != null) {
            // The cast checks only that the object is an ArrayList; element types are unchecked,
            // so the response must already have been parsed as categories. The raw response JSON,
            // not a re-serialization, is what preferences get.
            ArrayList<Category> categories = (ArrayList<Category>) response.object;
            Cache.getInstance().setCategories(categories);
            SharedPreferenceManager.saveCategoriesJson(response.json);
            CrashReporter.setCategories(categories);
        }
    }

    /**
     * Written to both cache and preferences, so a later cache clear still yields this value on
     * reload.
     */
    public static void saveCurrentFlow(int currentFlow) {
        Cache.getInstance().setCurrentFlow(currentFlow);
        SharedPreferenceManager.saveCurrentFlow(currentFlow);
    }

    public static void saveFavoriteOffers(NetworkResponse response) {
        if(response != null) {
            ArrayList<Offer> offers = (ArrayList<Offer>) response.object;
            Cache.getInstance().setFavorites(offers);
            SharedPreferenceManager.saveFavoriteOffersJson(response.json);
            // The true flag sets this call apart from saveOffers, which passes false with the
            // general offer list.
            CrashReporter.setOffers(offers, true);
        }
    }

    public static void saveFilter(Filter filter) {
        Cache.getInstance().setFilter(filter);
        // The filter is serialized once and the same string goes to preferences and to the crash
        // reporter.
        String jsonFilter = MyJsonParser.writeFilter(filter);
        SharedPreferenceManager.saveFilterJson(jsonFilter);
        CrashReporter.setValue("current-filter", jsonFilter);
    }

    public static void saveJobCategories(NetworkResponse response) {
        if(response != null) {
            ArrayList<JobCategory> categories = (ArrayList<JobCategory>) response.object;
            Cache.getInstance().setJobCategories(categories);
            SharedPreferenceManager.saveJobCategoriesJson(response.json);
            CrashReporter.setJobCategories(categories);
        }
    }

    public static void saveJobOffers(NetworkResponse response) {
        if(response != null) {
            ArrayList<JobOffer> offers = (ArrayList<JobOffer>) response.object;
            Cache.getInstance().setJobOffers(offers);
            SharedPreferenceManager.saveJobOffersJson(response.json);
            CrashReporter.setJobOffers(offers);
        }
    }

    /**
     * No crash-reporter update here, unlike the savers fed by network responses.
     */
    public static void saveLocationJobs(Location location) {
        Cache.getInstance().setLocationJobs(location);
        SharedPreferenceManager.saveLocationJobsJson(MyJsonParser.writeLocation(location));
    }

    public static void saveLocationOffers(Location location) {
        Cache.getInstance().setLocationOffers(location);
        SharedPreferenceManager.saveLocationOffersJson(MyJsonParser.writeLocation(location));
    }

    public static void saveLocations(NetworkResponse response) {
        if(response != null) {
            ArrayList<Location> locations = (ArrayList<Location>) response.object;
            Cache.getInstance().setLocations(locations);
            SharedPreferenceManager.saveLocationsJson(response.json);
            // false here and true in saveSubLocations tell the two location lists apart for the
            // crash reporter.
            CrashReporter.setLocations(locations, false);
        }
    }

    public static void saveOffers(NetworkResponse response) {
        if(response != null) {
            ArrayList<Offer> offers = (ArrayList<Offer>) response.object;
            Cache.getInstance().setOffers(offers);
            SharedPreferenceManager.saveOffersJson(response.json);
            CrashReporter.setOffers(offers, false);
        }
    }

    public static void savePageContent(NetworkResponse response) {
        if(response != null) {
            Page page = (Page) response.object;
            Cache.getInstance().setPage(page);
            SharedPreferenceManager.savePageJson(response.json);
        }
    }

    /**
     * The session goes under its own key and its user under the user key, so getSession and
     * getUser each reload independently. The user JSON is re-serialized from the parsed session
     * rather than taken from the response. The crash-reporter user id is set only when the session
     * carries a user; session id and user JSON are reported either way.
     */
    public static void saveSession(NetworkResponse response) {
        if(response != null) {
            Session session = (Session) response.object;
            Cache.getInstance().setSession(session);
            Cache.getInstance().setUser(session.getUser());
            SharedPreferenceManager.saveSessionJson(response.json);
            String jsonUser = MyJsonParser.writeUser(session.getUser());
            SharedPreferenceManager.saveUserJson(jsonUser);
            if(session.getUser() != null) {
                CrashReporter.setUserIdentifier(session.getUser().getId());
            }
            CrashReporter.setValue("session", session.getSessionId());
            CrashReporter.setValue("user", jsonUser);
        }
    }

    public static void saveSubLocations(NetworkResponse response) {
        if(response != null) {
            ArrayList<Location> subLocations = (ArrayList<Location>) response.object;
            Cache.getInstance().setSubLocations(subLocations);
            SharedPreferenceManager.saveSubLocationsJson(response.json);
            CrashReporter.setLocations(subLocations, true);
        }
    }

    public static void saveUser(User user) {
        Cache.getInstance().setUser(user);
        String jsonUser = MyJsonParser.writeUser(user);
        SharedPreferenceManager.saveUserJson(jsonUser);
        CrashReporter.setValue("user", jsonUser);
    }

    /**
     * Edits the cached favorites list, then wraps it in a synthetic 200 response so
     * saveFavoriteOffers updates cache, preferences and crash reporter through one path. The
     * stored offers with the same id, which the category lists show, take the offer's flag.
     */
    public static void updateFavorites(Offer offer) {
        // The loop is skipped when no offers are stored or the offer has no id; otherwise every
        // stored offer whose id equals the offer's takes its favourite flag.
        ArrayList<Offer> offers = getOffers();
        for (int i = 0; offers != null && offer.getId() != null && i < offers.size(); i++) {
            if (offer.getId().equals(offers.get(i).getId())) offers.get(i).setFavourite(offer.isFavourite());
        }
        ArrayList<Offer> favoriteOffers = getFavoriteOffers();
        if(favoriteOffers == null)
            favoriteOffers = new ArrayList<>();
        // A favorited offer is appended as given, without looking for an existing entry with the
        // same id.
        if(offer.isFavourite())
            favoriteOffers.add(offer);
        else {
            if(offer.getId() != null) {
                // Scans from the end and stops at the first match, so only one entry with that id
                // is removed; null entries and null ids are passed over. With a null offer id
                // nothing is removed.
                for (int i = favoriteOffers.size() - 1; i >= 0; i--) {
                    if(favoriteOffers.get(i) != null && favoriteOffers.get(i).getId() != null && favoriteOffers.get(i).getId().equals(offer.getId())) {
                        favoriteOffers.remove(i); // remove it from our internal list
                        break;
                    }
                }
            }
        }
        // Example: with favorites [A, B], unfavoriting B removes it, so the response JSON is the
        // serialization of [A], and saveFavoriteOffers caches [A] and stores that string.
        NetworkResponse response = new NetworkResponse(MyJsonParser.writeOffers(favoriteOffers), 200);
        response.object = favoriteOffers;
        saveFavoriteOffers(response);
    }

    /**
     * Unlike saveUser(User), stores the response JSON unchanged in preferences and the crash
     * reporter and leaves the session alone.
     */
    public static void saveUser(NetworkResponse response) {
        if(response != null) {
            User user = (User) response.object;
            Cache.getInstance().setUser(user);
            SharedPreferenceManager.saveUserJson(response.json);
            CrashReporter.setValue("user", response.json);
        }
    }

    /**
     * Offer-and-location pairs skip the cache: this method and the related ones below go straight
     * to preferences.
     */
    public static void addOfferAndLocation(OfferAndLocation offerAndLocation) {
        SharedPreferenceManager.addOfferAndLocation(offerAndLocation);
    }

    /**
     * Only memory is cleared; preferences are kept, so getters reload from them. logout also
     * removes session data.
     */
    public static void clearCache() {
        Cache.getInstance().clearInstance();
    }

    public static void clearOfferAndLocations() {
        // Stores the serialization of null, the same state removeOfferAndLocation leaves after
        // removing the last pair.
        SharedPreferenceManager.saveOfferAndLocations(null);
    }

    /**
     * Two entries, mail then password; each is null when not stored.
     */
    public static String[] getCredentials() {
        return SharedPreferenceManager.loadCredentials();
    }

    /**
     * Reads the session from preferences on each call, bypassing the cache.
     */
    public static String getDeviceID() {
        Session session = SharedPreferenceManager.getSession();
        return session != null ? session.getDeviceId() : null;
    }

    public static boolean getIsAnimationShown() {
        return SharedPreferenceManager.getIsAnimationShown();
    }

    public static ArrayList<OfferAndLocation> getOfferAndLocationsList() {
        return SharedPreferenceManager.loadOfferAndLocations();
    }

    /**
     * Defaults to 0 when nothing is stored; logout removes the stored count.
     */
    public static int getRedemptionsCount() {
        return SharedPreferenceManager.loadRedemptionsCount();
    }

    public static String getSponsorLogoId() {
        return SharedPreferenceManager.getSponsorLogoId();
    }

    public static boolean isTutoSeen() {
        return SharedPreferenceManager.isTutoSeen();
    }

    public static void removeOfferAndLocation(OfferAndLocation offerAndLocation) {
        SharedPreferenceManager.removeOfferAndLocation(offerAndLocation);
    }

    public static void saveCredentials(String mail, String password) {
        SharedPreferenceManager.saveCredentials(mail, password);
    }

    public static void setIsAnimationShown(boolean isAnimationShown) {
        SharedPreferenceManager.setIsAnimationShown(isAnimationShown);
    }

    public static void setRedemptionsCount(int count) {
        SharedPreferenceManager.setRedemptionsCount(count);
    }

    public static void setSponsorLogoId(String sponsorLogoId) {
        SharedPreferenceManager.setSponsorLogoId(sponsorLogoId);
    }

    public static void setTutoSeen(boolean value) {
        SharedPreferenceManager.setTutoSeen(value);
    }
}
