package com.alnovo.codehospitality.repository.persistence;

import com.alnovo.codehospitality.model.guarded.Session;
import com.alnovo.codehospitality.model.guarded.User;
import com.alnovo.codehospitality.model.unguarded.Category;
import com.alnovo.codehospitality.model.unguarded.Filter;
import com.alnovo.codehospitality.model.unguarded.JobCategory;
import com.alnovo.codehospitality.model.unguarded.JobOffer;
import com.alnovo.codehospitality.model.unguarded.Location;
import com.alnovo.codehospitality.model.unguarded.Offer;
import com.alnovo.codehospitality.model.unguarded.Page;

import java.util.ArrayList;

/**
 * The Cache keeps app data in memory while navigating through the app.
 */

class Cache {
    /**
     * The single shared Cache. getInstance builds it lazily, and clearInstance drops it.
     */
    private static Cache instance = null;
    /**
     * Holds -1 until setCurrentFlow is called. A Cache created after clearInstance starts at -1
     * again.
     */
    private int currentFlow = -1;

    private Filter filter;
    private Location locationOffers;
    private Location locationJobs;
    private Page page;
    private Session session;
    private String token;
    private User user;

    /**
     * Every list is held by reference. Setters store the caller's list, and getters return that
     * same object, so changes made on either side are visible here.
     */
    private ArrayList<Category> categories;
    private ArrayList<JobCategory> jobCategories;
    private ArrayList<JobOffer> jobOffers;
    private ArrayList<Location> locations;
    private ArrayList<Location> subLocations;
    private ArrayList<Offer> offers;
    private ArrayList<Offer> favorites;

    // private constructor
    private Cache() {
    }

    /**
     * Checks on entity existence and returns it if so. Otherwise, it allocates memory for it.
     *
     * @return The Cache object in itself
     */
    static Cache getInstance() {
        // Runs on first use and again after clearInstance. The new Cache has every field null and
        // currentFlow at -1, so earlier data is gone.
        if(instance == null) {
            instance = new Cache();
        }

        return instance;
    }

    /**
     * Clears the instance object from memory
     */
    void clearInstance() {
        // This only drops the static reference and clears no fields. Code that still holds the old
        // Cache keeps reading and writing its data, which the next getInstance no longer sees.
        instance = null;
    }

    /**
     * Fetches the categories
     *
     * @return An ArrayList with Categories
     */
    ArrayList getCategories() {
        // Returns null until setCategories runs, and again after clearInstance. The other list
        // getters behave the same way.
        return categories;
    }

    /**
     * Fetch list of favorited offers
     *
     * @return An ArrayList with favorited offers
     */
    ArrayList getFavorites() {
        return favorites;
    }

    /**
     * Fetch a set of saved filters
     *
     * @return A Filter object
     */
    Filter getFilter() {
        return filter;
    }

    /**
     * Fetch a list of job categories
     *
     * @return An ArrayList with JobCategories
     */
    ArrayList getJobCategories() {
        return jobCategories;
    }

    /**
     * Fetch a list of job offers
     *
     * @return An ArrayList with JobOffers
     */
    ArrayList getJobOffers() {
        return jobOffers;
    }

    /**
     * Fetch the current flow
     *
     * @return The integer representation of the current flow
     */
    public int getCurrentFlow() {
        return currentFlow;
    }

    /**
     * Fetch the location used for Jobs
     *
     * @return A Location object containing longitude and latitude
     */
    public Location getLocationJobs() {
        return locationJobs;
    }

    /**
     * Fetch the location used for Offers
     *
     * @return A Location object containing longitude and latitude
     */
    public Location getLocationOffers() {
        return locationOffers;
    }

    /**
     * Fetch a list of global locations
     *
     * @return An ArrayList of Locations
     */
    ArrayList getLocations() {
        return locations;
    }

    /**
     * Fetch a list of actual Offers
     *
     * @return An ArrayList with Offers
     */
    ArrayList getOffers() {
        return offers;
    }

    /**
     * Fetch the pagenation of the actual Offers
     *
     * @return A Page object containing the pagination
     */
    Page getPage() {
        return page;
    }

    /**
     * Fetch the current session
     *
     * @return A Session object
     */
    Session getSession() {
        return session;
    }

    /**
     * Fetch a list of sub locations
     *
     * @return An ArrayList with Locations
     */
    ArrayList getSubLocations() {
        return subLocations;
    }

    /**
     * Fetch the current user
     *
     * @return A User object (can be null)
     */
    User getUser() {
        return user;
    }

    /**
     * Set the list of categories from which the user can select
     *
     * @param categories An ArrayList contain (global) categories
     */
    void setCategories(ArrayList categories) {
        // Passing null is accepted and makes getCategories return null afterwards. The other list
        // setters store null the same way.
        this.categories = categories;
    }

    /**
     * Setting a list of Offers that are favorited
     *
     * @param favorites An ArrayList containing Offers
     */
    void setFavorites(ArrayList favorites) {
        this.favorites = favorites;
    }

    /**
     * Set the filter that the user has used when searching for Offers
     *
     * @param filter A Filter object
     */
    void setFilter(Filter filter) {
        this.filter = filter;
    }

    /**
     * Set the job categories
     *
     * @param jobCategories An ArrayList with JobCategories
     */
    void setJobCategories(ArrayList jobCategories) {
        this.jobCategories = jobCategories;
    }

    /**
     * Set the list of job offers
     *
     * @param jobOffers An ArrayList with JobOffers
     */
    void setJobOffers(ArrayList jobOffers) {
        this.jobOffers = jobOffers;
    }

    /**
     * Set the list of global location
     *
     * @param locations An ArrayList with Locations
     */
    void setLocations(ArrayList locations) {
        this.locations = locations;
    }

    /**
     * Set the current flow
     *
     * @param currentFlow The integer representation of the current flow
     */
    public void setCurrentFlow(int currentFlow) {
        // Any int is stored without a range check, including -1.
        this.currentFlow = currentFlow;
    }

    /**
     * Set the location for Jobs
     *
     * @param locationJobs A Location object containing longitude and latitude
     */
    public void setLocationJobs(Location locationJobs) {
        this.locationJobs = locationJobs;
    }

    /**
     * Set the location for Offers
     *
     * @param locationOffers A Location object containing longitude and latitude
     */
    public void setLocationOffers(Location locationOffers) {
        this.locationOffers = locationOffers;
    }

    /**
     * Set the list of offers
     *
     * @param offers An ArrayList with Offers
     */
    void setOffers(ArrayList offers) {
        this.offers = offers;
    }

    /**
     * Set the pagination of the offers
     *
     * @param page A Page object containing the pagination
     */
    void setPage(Page page) {
        this.page = page;
    }

    /**
     * Set the current session
     *
     * @param session A Session object
     */
    void setSession(Session session) {
        this.session = session;
    }

    /**
     * Set the list of sub locations
     *
     * @param subLocations An ArrayList with sublocations
     */
    void setSubLocations(ArrayList subLocations) {
        this.subLocations = subLocations;
    }

    /**
     * Set the user if available (can be null)
     *
     * @param user A User object
     */
    void setUser(User user) {
        this.user = user;
    }
}
