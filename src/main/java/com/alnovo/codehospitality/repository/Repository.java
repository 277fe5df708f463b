/*
 * Declares the data-access contract used across the app. It covers server requests for sessions,
 * users, offers, favourites, locations, jobs, pages and sponsors, plus local getters and setters
 * for stored results and user settings. Most server calls take a MainCallback and return an
 * AsyncTask whose input is an Action and whose result is a NetworkResponse. The OnSameThread
 * variants return the NetworkResponse directly instead. Several save methods accept a raw
 * NetworkResponse rather than parsed models, and the matching getter returns the typed data.
 */
package com.alnovo.codehospitality.repository;

import android.location.Location;
import android.os.AsyncTask;

import com.alnovo.codehospitality.model.guarded.Session;
import com.alnovo.codehospitality.model.guarded.User;
import com.alnovo.codehospitality.model.unguarded.Category;
import com.alnovo.codehospitality.model.unguarded.Filter;
import com.alnovo.codehospitality.model.unguarded.JobCategory;
import com.alnovo.codehospitality.model.unguarded.JobOffer;
import com.alnovo.codehospitality.model.unguarded.Offer;
import com.alnovo.codehospitality.model.unguarded.OfferAndLocation;
import com.alnovo.codehospitality.model.unguarded.Page;
import com.alnovo.codehospitality.repository.network.Action;
import com.alnovo.codehospitality.repository.network.MainCallback;
import com.alnovo.codehospitality.repository.network.NetworkResponse;

import java.io.File;
import java.util.ArrayList;

/**
 * Obtained through RepositoryFactory.provide, which builds a new AppRepository on every call, so
 * two callers using the factory get separate instances.
 */
public interface Repository {

    /**
     * Actions.login builds its request from the same String array and uses element 0 as the label,
     * so index 0 must be present.
     */
    AsyncTask<Action, Void, NetworkResponse> login(MainCallback callback, String[] credentials);
    AsyncTask<Action, Void, NetworkResponse> logoutOnServer(MainCallback callback);
    /**
     * Takes no callback and returns nothing, so unlike logoutOnServer there is no server result to
     * wait for.
     */
    void logoutLocal();
    AsyncTask<Action, Void, NetworkResponse> register(MainCallback callback, User user);
    AsyncTask<Action, Void, NetworkResponse> sendForgotPass(MainCallback callback, String email);
    AsyncTask<Action, Void, NetworkResponse> sendFileOfProve(MainCallback callback, File file);
    /**
     * Returns the NetworkResponse itself rather than a task, so the caller's thread waits for the
     * upload; on Android that thread must not be the main thread.
     */
    NetworkResponse sendFileOfProveOnSameThread(File file);
    AsyncTask<Action, Void, NetworkResponse> checkCode(MainCallback callback, String code);
    AsyncTask<Action, Void, NetworkResponse> postCode(MainCallback callback, String code);
    /**
     * Receives the whole NetworkResponse, leaving extraction of the Session to the implementation;
     * getSession reads it back.
     */
    void setSession(NetworkResponse response);
    Session getSession();
    void saveCredentials(String email, String password);
    void saveUser(User user);
    void saveUser(NetworkResponse response);
    String[] getCredentials();
    void saveCurrentFlow(int flow);
    int getCurrentFlow();
    User getMyUser();
    AsyncTask<Action, Void, NetworkResponse> fetchMyUser(MainCallback callback);
    boolean isNetworkAvailable();
    /**
     * Returns the app's own Location model, written fully qualified because
     * android.location.Location is imported for the device positions passed to sendOfferSeen,
     * fetchNearestLocation and fetchNearestOffers.
     */
    ArrayList<com.alnovo.codehospitality.model.unguarded.Location> getLocations();
    void saveLocations(NetworkResponse response);
    NetworkResponse fetchLocationsOnSameThread();
    void saveOffers(NetworkResponse response);
    ArrayList<Offer> getOffers();
    AsyncTask<Action, Void, NetworkResponse> fetchCategories(MainCallback callback);
    AsyncTask<Action, Void, NetworkResponse> fetchOffers(MainCallback callback, String locationId);
    AsyncTask<Action, Void, NetworkResponse> updateProfile(MainCallback callback, User user);
    AsyncTask<Action, Void, NetworkResponse> sendResetPassword(MainCallback callback, String oldPassword,
                                                               String newPassword);
    void setTutoSeen(boolean isTutoSeen);
    boolean isTutoSeen();
    void setIsAnimationShown(boolean isAnimationShown);
    boolean getIsAnimationShown();
    AsyncTask<Action, Void, NetworkResponse> fetchMyFavoriteOffers(MainCallback callback);
    AsyncTask<Action, Void, NetworkResponse> postFavoriteOffers(MainCallback callback, String offerId);
    AsyncTask<Action, Void, NetworkResponse> deleteFavoriteOffers(MainCallback callback, String offerId);
    void saveFavoriteOffers(NetworkResponse response);
    ArrayList<Offer> getFavoriteOffers();
    void updateFavorites(Offer offer);
    AsyncTask<Action, Void, NetworkResponse> sendOfferSeen(MainCallback callback, String offerId,
                                                           Location location);
    AsyncTask<Action, Void, NetworkResponse> fetchRedeemCode(MainCallback callback, String offerId,
                                                             OfferAndLocation offerAndLocation);
    AsyncTask<Action, Void, NetworkResponse> fetchNearestLocation(MainCallback callback, Location location);

    Filter getFilter();

    void saveFilter(Filter filter);

    ArrayList<Category> getCategories();
    void saveCategories(NetworkResponse response);

    /**
     * Overload of the no-argument getOffers that also takes a Category and a Filter; the Filter is
     * the same type held by getFilter and saveFilter.
     */
    ArrayList<Offer> getOffers(Category category, Filter filter);
    AsyncTask<Action, Void, NetworkResponse> fetchNearestOffers(MainCallback callback, Location location);
    /**
     * Adds an OfferAndLocation to a local list. getOfferAndLocationsList returns that list, with
     * the element type Actions.redeemOffers accepts. removeOfferAndLocation and
     * clearOfferAndLocations take entries out.
     */
    void addOfferAndLocationToUpdateTheServerOnNetworkAvailable(OfferAndLocation offerAndLocation);
    void removeOfferAndLocation(OfferAndLocation offerAndLocation);
    ArrayList<OfferAndLocation> getOfferAndLocationsList();
    void clearOfferAndLocations();
    /**
     * Shares its name with the no-argument getLocations, but this overload is a network call
     * returning a task, while the other returns the stored list.
     */
    AsyncTask<Action, Void, NetworkResponse> getLocations(MainCallback callback);
    AsyncTask<Action, Void, NetworkResponse> getOffer(MainCallback callback, String offerId);

    com.alnovo.codehospitality.model.unguarded.Location getLocationOffers();

    void saveLocationOffers(com.alnovo.codehospitality.model.unguarded.Location locationOffers);

    void setSponsorLogoId(String sponsorLogoId);
    String getSponsorLogoId();

    void setRedemptionsCount(int redemptionsCount);
    int getRedemptionsCount();

    void savePageContent(NetworkResponse response);
    Page getPageContent();

    /**
     * Overloaded like getLocations: the no-argument form returns the stored Page, while this form
     * requests the page with the given id.
     */
    AsyncTask<Action, Void, NetworkResponse> getPageContent(MainCallback callback, String id);

    com.alnovo.codehospitality.model.unguarded.Location getLocationJobs();

    void saveLocationJobs(com.alnovo.codehospitality.model.unguarded.Location locationJobs);

    ArrayList<JobCategory> getJobCategories();
    void saveJobCategories(NetworkResponse response);

    ArrayList<JobOffer> getJobOffers();
    void saveJobOffers(NetworkResponse response);

    AsyncTask<Action, Void, NetworkResponse> fetchJobCategories(MainCallback callback);

    /**
     * typeId may be null; Actions.getJobOffersByType turns null into an empty typeId query value.
     */
    AsyncTask<Action, Void, NetworkResponse> getJobOffersByJobOfferType(MainCallback callback,
                                                                        String locationId,
                                                                        String typeId);

    AsyncTask<Action, Void, NetworkResponse> getAllJobOffers(MainCallback callback);

    AsyncTask<Action, Void, NetworkResponse> fetchJobOffer(MainCallback callback, String jobOfferId);

    AsyncTask<Action, Void, NetworkResponse> fetchJobOffers(MainCallback callback, String locationId);

    AsyncTask<Action, Void, NetworkResponse> getJobOfferTypes(MainCallback callback);

    AsyncTask<Action, Void, NetworkResponse> fetchSponsor(MainCallback callback);
    AsyncTask<Action, Void, NetworkResponse> fetchSaving(MainCallback callback);

    /**
     * Actions.applyForJob puts jobId into the request path and serialises the remaining seven
     * values into the JSON body.
     */
    AsyncTask<Action, Void, NetworkResponse> applyForJobOffer(MainCallback callback,
                                                              String jobId,
                                                              String firstName,
                                                              String lastName,
                                                              String email,
                                                              String phone,
                                                              String currentEmployer,
                                                              String currentPosition,
                                                              boolean hasAgreed);

    AsyncTask<Action, Void, NetworkResponse> postOpenApplicationForm(MainCallback callback,
                                                                     String jobId);

    void saveSubLocations(NetworkResponse response);

    ArrayList<com.alnovo.codehospitality.model.unguarded.Location> getSubLocations();

    AsyncTask<Action, Void, NetworkResponse> fetchSubLocations(MainCallback callback,
                                                               String locationId);
}
