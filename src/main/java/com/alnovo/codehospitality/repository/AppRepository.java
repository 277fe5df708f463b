/*
 * Implements Repository. Every public method except getOffers(Category, Filter) is a single call
 * to a static PersistenceManager method for locally stored data, or to a static NetworkManager
 * method that returns an AsyncTask and reports through a MainCallback. Its own logic is offer
 * filtering: it reads the persisted offers, narrows them by a category or by a Filter, and when a
 * category is used it persists a new Filter holding only that category. The class has no fields,
 * so all shared state lives behind PersistenceManager. Fetch methods do not store what they
 * receive, so the caller must pass the response to the matching save method.
 */
package com.alnovo.codehospitality.repository;

import android.os.AsyncTask;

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
import com.alnovo.codehospitality.repository.network.Action;
import com.alnovo.codehospitality.repository.network.MainCallback;
import com.alnovo.codehospitality.repository.network.NetworkManager;
import com.alnovo.codehospitality.repository.network.NetworkResponse;
import com.alnovo.codehospitality.repository.persistence.PersistenceManager;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's repository implementation.
 */
public class AppRepository implements Repository {



    /**
     * Filters the given offer(s) with the given filter.
     * @param filter Filter applied to the offer(s)s.
     * @param offers Offer(s) to be filtered.
     * @return ArrayList<Offer> Filtered offer.
     */
    private ArrayList<Offer> applyFilter(Filter filter, ArrayList<Offer> offers) {

        // Allocated before the null check. A null filter therefore returns the input list object
        // itself, and only a non-null filter yields this new list.
        ArrayList<Offer> offersFiltered = new ArrayList<>();

        if (filter == null) {
            return offers;
        }

        // With a non-null filter and a null offers list, size is 0 and the result is an empty list
        // instead of an exception.
        int size = offers == null ? 0 : offers.size();

        for (int i = 0; i < size; i++) {

            // Filter.apply decides each offer, and the input order is kept. Example: for offers
            // [A, B, C] where apply accepts A and C, the result is [A, C].
            if (filter.apply(offers.get(i))) {

                offersFiltered.add(offers.get(i));
            }
        }

        return offersFiltered;

    }

    /**
     * Chooses by the category id. "ALL" returns the input unchanged, "NEW" keeps offers whose
     * isNew is true, and "FAVOURITE" ignores the input and returns the persisted favourites. Any
     * other id keeps offers whose offer types contain that id. A null category, or a category with
     * a null id, throws NullPointerException.
     */
    private ArrayList<Offer> filterByCategoryOnly(Category category, ArrayList<Offer> offers) {
        ArrayList<Offer> offersFiltered = new ArrayList<>();
        // Checked before the null-size guard, so "ALL" with a null offers list returns null, not
        // an empty list.
        if(category.getId().equals("ALL")) return offers;
        int size = offers == null ? 0 : offers.size();
        switch(category.getId()){
            case "NEW":
                for (int i = 0; i < size; i++) {
                    if(offers.get(i).isNew()){
                        offersFiltered.add(offers.get(i));
                    }
                }
                break;

            case "FAVOURITE":
                // Replaces the empty result with the persisted favourites, so this case does not
                // depend on the offers argument.
                offersFiltered=getFavoriteOffers();
                break;

            default:
                for (int i = 0; i < size; i++) {
                    // Offers with null offer types are skipped, not treated as empty. Example: for
                    // id "X", an offer with types ["X", "Y"] is kept and one with null types is
                    // dropped.
                    if (offers.get(i).getOfferTypes() != null && offers.get(i).getOfferTypes().contains(category.getId())) {
                        offersFiltered.add(offers.get(i));
                    }
                }
                break;
        }
        return offersFiltered;
    }
    /**
     * Apply a 'category' filter when requesting offers; the category
     * is then persisted as the current filter.
     * @param category Category to filter by.
     * @param filter   Filter applied when no category is given.
     * @return         ArrayList<Offer> Offers filtered.
     */
    @Override
    public ArrayList<Offer> getOffers(Category category, Filter filter) {


        // Offers always come from persistence here; no network request is made.
        ArrayList<Offer> dataSource = getOffers();

        ArrayList<Offer> offersFiltered;

        // A non-null category takes precedence, and the filter argument is then ignored entirely.
        if (category != null) {



            offersFiltered = filterByCategoryOnly(category, dataSource);

            // The new Filter gets only its categories set, from the single given category; nothing
            // from the filter argument is carried over.
            Filter tempFilter = new Filter();

            ArrayList<Category> newCategories = new ArrayList<>();

            newCategories.add(category);

            tempFilter.setCategories(newCategories);


            // Saved after filtering, so the category is persisted even when the result is empty.
            // Every call with a category therefore writes through PersistenceManager, even though
            // the method reads like a getter.
            saveFilter(tempFilter);



        }else{

            // Without a category, a null filter returns the persisted list unchanged (see
            // applyFilter).
            offersFiltered = applyFilter(filter, dataSource);

        }


        return offersFiltered;
    }


    /**
     *
     * @return  Application's current Flow.
     */
    @Override
    public int getCurrentFlow() {
        return PersistenceManager.getCurrentFlow();
    }


    /**
     * Network availability.
     * @return Wheter there's network available or not.
     */
    @Override
    public boolean isNetworkAvailable() {
        return NetworkManager.isNetworkAvailable();
    }

    @Override
    public void saveUser(NetworkResponse response) {
        // Overload that persists from a NetworkResponse; saveUser(User) below persists an already
        // built User.
        PersistenceManager.saveUser(response);
    }

    @Override
    public Page getPageContent() {
        return PersistenceManager.getPageContent();
    }


    /**
     * Direct access to persisted locations list.
     * @return ArrayList<Location> List of locations persisted.
     */
    @Override
    public ArrayList<Location> getLocations() {
        // This overload reads the stored list; the overload taking a MainCallback starts a network
        // request instead.
        return PersistenceManager.getLocations();

    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> getLocations(MainCallback mainCallback) {
        // Returns the started AsyncTask, so the caller can keep or cancel it; the result arrives
        // through mainCallback.
        return NetworkManager.getLocations(mainCallback);
    }

    @Override
    public User getMyUser() {
        return PersistenceManager.getUser();
    }

    @Override
    public void saveUser(User user) {
        PersistenceManager.saveUser(user);
    }

    @Override
    public ArrayList<Offer> getOffers() {
        // Same persisted source that getOffers(Category, Filter) filters.
        return PersistenceManager.getOffers();
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> applyForJobOffer(MainCallback callback, String id, String firstName, String lastName, String email, String phone, String currentEmployer, String currentPosition, boolean accepted) {
        // All applicant fields and the accepted flag go to NetworkManager unchanged, in this
        // order; nothing is validated here.
        return NetworkManager.applyForJobOffer(callback, id, firstName, lastName, email, phone, currentEmployer, currentPosition, accepted);
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> checkCode(MainCallback mainCallback, String code) {
        return NetworkManager.checkCode(mainCallback, code);
    }

    @Override
    public void clearOfferAndLocations() {
        // Local persistence only; the server is not contacted.
        PersistenceManager.clearOfferAndLocations();
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> deleteFavoriteOffers(MainCallback callbackDeleteFavouritesAction, String offerId) {
        return NetworkManager.deleteFavoriteOffers(callbackDeleteFavouritesAction, offerId);
    }


    @Override
    public AsyncTask<Action, Void, NetworkResponse> fetchCategories(MainCallback mainCallback) {
        // The repository name says fetch, but NetworkManager's method is getCategories; the result
        // is stored only if the caller then calls saveCategories.
        return NetworkManager.getCategories(mainCallback);
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> fetchJobCategories(MainCallback mainCallback) {
        // Maps to NetworkManager.getAllJobCategories; pair with saveJobCategories to keep the
        // result.
        return NetworkManager.getAllJobCategories(mainCallback);
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> fetchJobOffer(MainCallback mainCallback, String jobOfferId) {
        return NetworkManager.getJobOffer(mainCallback, jobOfferId);
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> fetchJobOffers(MainCallback mainCallback, String locationId) {
        return NetworkManager.getJobOffers(mainCallback, locationId);
    }


    @Override
    public NetworkResponse fetchLocationsOnSameThread() {
        // Returns the NetworkResponse directly instead of an AsyncTask, so the request finishes
        // within this call and no callback is involved.
        return NetworkManager.getLocationsOnSameThread();
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> fetchMyFavoriteOffers(MainCallback mainCallback) {
        return NetworkManager.getMyFavoriteOffers(mainCallback);
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> fetchMyUser(MainCallback mainCallback) {
        return NetworkManager.getUser(mainCallback);
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> fetchNearestLocation(MainCallback mainCallback, android.location.Location location) {
        // Takes the platform android.location.Location, not the app's Location model imported
        // above.
        return NetworkManager.getNearestLocation(mainCallback, location);
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> fetchNearestOffers(MainCallback mainCallback, android.location.Location location) {
        return NetworkManager.getNearestOffers(mainCallback, location);
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> fetchOffers(MainCallback mainCallback, String parentLocationId) {
        return NetworkManager.getOffers(mainCallback, parentLocationId);
    }

    /**
     * offerId and offerAndLocation are forwarded untouched; this class does not interpret them.
     */
    @Override
    public AsyncTask<Action, Void, NetworkResponse> fetchRedeemCode(MainCallback mainCallback, String offerId, OfferAndLocation offerAndLocation) {
        return NetworkManager.getRedeemCode(mainCallback, offerId, offerAndLocation);
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> fetchSaving(MainCallback mainCallback) {
        // Nothing here stores the savings result; the caller handles the response.
        return NetworkManager.getSaving(mainCallback);
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> fetchSponsor(MainCallback mainCallback) {
        return NetworkManager.getSponsor(mainCallback);
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> fetchSubLocations(MainCallback mainCallback, String parentLocationId) {
        // Pair with saveSubLocations to make the result available through getSubLocations.
        return NetworkManager.getSubLocations(mainCallback, parentLocationId);
    }

    @Override
    public ArrayList<Category> getCategories() {
        return PersistenceManager.getCategories();
    }

    /**
     * Direct access to the user's credentials.
     * @return String[] The user's credentials.
     */
    @Override
    public String[] getCredentials() {
        return PersistenceManager.getCredentials();
    }

    @Override
    public ArrayList<Offer> getFavoriteOffers() {
        // filterByCategoryOnly also uses this for the "FAVOURITE" category.
        return PersistenceManager.getFavoriteOffers();
    }

    @Override
    public Filter getFilter() {
        // Reads through PersistenceManager what saveFilter stored, which getOffers(Category,
        // Filter) also writes.
        return PersistenceManager.getFilter();
    }

    @Override
    public boolean getIsAnimationShown() {
        return PersistenceManager.getIsAnimationShown();
    }

    @Override
    public ArrayList<JobCategory> getJobCategories() {
        return PersistenceManager.getJobCategories();
    }

    @Override
    public ArrayList<JobOffer> getJobOffers() {
        return PersistenceManager.getJobOffers();
    }

    @Override
    public Location getLocationJobs() {
        // Jobs and offers each have their own stored location, set through saveLocationJobs and
        // saveLocationOffers.
        return PersistenceManager.getLocationJobs();
    }

    @Override
    public Location getLocationOffers() {
        return PersistenceManager.getLocationOffers();
    }

    @Override
    public ArrayList<OfferAndLocation> getOfferAndLocationsList() {
        return PersistenceManager.getOfferAndLocationsList();
    }

    @Override
    public int getRedemptionsCount() {
        return PersistenceManager.getRedemptionsCount();
    }

    @Override
    public Session getSession() {
        return PersistenceManager.getSession();
    }

    @Override
    public String getSponsorLogoId() {
        return PersistenceManager.getSponsorLogoId();
    }

    @Override
    public ArrayList<Location> getSubLocations() {
        return PersistenceManager.getSubLocations();
    }

    @Override
    public boolean isTutoSeen() {
        return PersistenceManager.isTutoSeen();
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> login(MainCallback mainCallback, String[] credentials) {
        // Credentials go to the network as an array, while saveCredentials takes user and password
        // as two arguments.
        return NetworkManager.login(mainCallback, credentials);
    }

    @Override
    public void logoutLocal() {
        // Local logout only; logoutOnServer is a separate call, and neither method triggers the
        // other.
        PersistenceManager.logout();
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> logoutOnServer(MainCallback mainCallback) {
        return NetworkManager.logout(mainCallback);
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> postCode(MainCallback mainCallback, String code) {
        return NetworkManager.postCode(mainCallback, code);
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> postFavoriteOffers(MainCallback callbackPostFavourites, String offerId) {
        return NetworkManager.postFavoriteOffers(callbackPostFavourites, offerId);
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> postOpenApplicationForm(MainCallback mainCallback, String jobOfferId) {
        return NetworkManager.postOpenApplicationForm(mainCallback, jobOfferId);
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> register(MainCallback mainCallback, User user) {
        return NetworkManager.register(mainCallback, user);
    }

    @Override
    public void removeOfferAndLocation(OfferAndLocation offerAndLocation) {
      // Local persistence only; no network call is made.
      PersistenceManager.removeOfferAndLocation(offerAndLocation);
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> getAllJobOffers(MainCallback mainCallback) {
        // Differs from fetchJobOffers, which passes a location id; this one takes only the
        // callback.
        return NetworkManager.getAllJobOffers(mainCallback);
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> getJobOfferTypes(MainCallback mainCallback) {
        return  NetworkManager.getJobOfferTypes(mainCallback);
    }

    /**
     * Argument order is locationId then jobOfferTypeId, exactly as NetworkManager receives them.
     */
    @Override
    public AsyncTask<Action, Void, NetworkResponse> getJobOffersByJobOfferType(MainCallback callback,String locationId, String jobOfferTypeId) {
        return NetworkManager.getJobOffersByJobOfferType(callback,locationId,jobOfferTypeId);
    }

    @Override
    public void saveCategories(NetworkResponse response) {
        // Pair with fetchCategories; the stored list is then read by getCategories.
        PersistenceManager.saveCategories( response);
    }

    @Override
    public void saveCredentials(String user, String pass) {
        PersistenceManager.saveCredentials(user,pass);
    }

    @Override
    public void saveCurrentFlow(int flow) {
        // Stored as a plain int and read back by getCurrentFlow.
        PersistenceManager.saveCurrentFlow(flow);
    }

    @Override
    public void saveFavoriteOffers(NetworkResponse response) {
        PersistenceManager.saveFavoriteOffers(response);
    }

    @Override
    public void saveFilter(Filter filter) {
        PersistenceManager.saveFilter(filter);
    }

    @Override
    public void saveJobCategories(NetworkResponse response) {
        PersistenceManager.saveJobCategories(response);
    }

    @Override
    public void saveJobOffers(NetworkResponse response) {
        PersistenceManager.saveJobOffers(response);
    }

    @Override
    public void saveLocationJobs(Location locationJobs) {
        PersistenceManager.saveLocationJobs(locationJobs);
    }

    @Override
    public void saveLocationOffers(Location locationOffers) {
        PersistenceManager.saveLocationOffers(locationOffers);
    }

    @Override
    public void saveLocations(NetworkResponse response) {
        PersistenceManager.saveLocations(response);
    }

    @Override
    public void saveOffers(NetworkResponse response) {
        // Feeds the persisted list that getOffers() and both filtering paths read.
        PersistenceManager.saveOffers(response);
    }

    @Override
    public void savePageContent(NetworkResponse response) {
        PersistenceManager.savePageContent(response);
    }

    @Override
    public void saveSubLocations(NetworkResponse response) {
        PersistenceManager.saveSubLocations(response);
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> sendFileOfProve(MainCallback mainCallback, File file) {
        // Asynchronous variant; sendFileOfProveOnSameThread returns the response directly instead.
        return NetworkManager.sendFileOfProve(mainCallback, file);
    }

    @Override
    public NetworkResponse sendFileOfProveOnSameThread(File file) {
        return NetworkManager.sendFileOfProveOnSameThread(file);
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> sendForgotPass(MainCallback mainCallback, String email) {
        // Maps to NetworkManager.forgotPass; the name differs on each side.
        return NetworkManager.forgotPass(mainCallback,email);
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> sendOfferSeen(MainCallback mainCallback, String offerId, android.location.Location location) {
        return NetworkManager.sendOfferSeen(mainCallback, offerId, location);
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> sendResetPassword(MainCallback mainCallback, String oldPassword, String newPassword) {
        // Maps to NetworkManager.resetPass with the old password first, then the new one.
        return NetworkManager.resetPass(mainCallback, oldPassword, newPassword);
    }


    /**
     * Flags the Animation's first execution.
     * @param isShown The animation's state.
     */
    @Override
    public void setIsAnimationShown(boolean isShown) {
        PersistenceManager.setIsAnimationShown(isShown);
    }

    /**
     * Saves the redemptions count.
     * @param redemptionsCount The redemptions currently made.
     */
    @Override
    public void setRedemptionsCount(int redemptionsCount) {
        PersistenceManager.setRedemptionsCount(redemptionsCount);
    }

    @Override
    public void setSession(NetworkResponse response) {
        // Despite the setter name, this passes a NetworkResponse to
        // PersistenceManager.saveSession; getSession reads the stored session.
        PersistenceManager.saveSession(response);
    }

    @Override
    public void setSponsorLogoId(String sponsorLogoId) {
        PersistenceManager.setSponsorLogoId(sponsorLogoId);
    }

    @Override
    public void setTutoSeen(boolean isTutoSeen) {
        // Read back by isTutoSeen.
        PersistenceManager.setTutoSeen(isTutoSeen);

    }

    /**
     * Persist the changes made to the user's favorites.
     * @param selectedOffer Offer whose favorite state changed.
     */
    @Override
    public void updateFavorites(Offer selectedOffer) {
        PersistenceManager.updateFavorites(selectedOffer);
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> updateProfile(MainCallback mainCallback, User selectedUser) {
        // The user object is passed as is; nothing here updates the locally stored user, which
        // stays saveUser's job.
        return NetworkManager.updateProfile(mainCallback, selectedUser);
    }

    @Override
    public AsyncTask<Action, Void, NetworkResponse> getOffer(MainCallback mainCallback, String id) {
        // Fetches a single offer by id from the network; the persisted offers list is not
        // consulted.
        return NetworkManager.getOffer(mainCallback,id);
    }

    @Override
    public void addOfferAndLocationToUpdateTheServerOnNetworkAvailable(OfferAndLocation offerAndLocationToUpdateTheServerOnNetworkAvailable){
        // Only persists the pair through PersistenceManager.addOfferAndLocation; nothing here
        // starts a network request.
        PersistenceManager.addOfferAndLocation(offerAndLocationToUpdateTheServerOnNetworkAvailable);
    }


    @Override
    public AsyncTask<Action, Void, NetworkResponse> getPageContent(MainCallback mainCallback, String name){
        // This overload fetches page content by name from the network; the no-argument
        // getPageContent reads the persisted page.
        return NetworkManager.getPageContent(mainCallback,name);
    }
}
