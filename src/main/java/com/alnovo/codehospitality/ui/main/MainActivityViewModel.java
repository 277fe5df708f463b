/*
 * Backs the main screen by starting repository requests for categories, favorites, locations,
 * sub-locations, offers, nearby offers, offer details, the user and savings. Each result is
 * exposed through LiveData that is created lazily. Each request gets a MainCallback subclass: its
 * inTheEndOfDoInBackground parses the JSON, reshapes it and, for most kinds, saves it to the
 * repository, and its onPostExecute pushes the result to its LiveData. Categories lead a chain:
 * once their icons are downloaded, favorites and locations are requested if not yet fetched, and
 * the progress dialog closes only when all three flags are set. Offers and sub-locations for one
 * location are requested together and share a dialog that the later of the two closes.
 */
package com.alnovo.codehospitality.ui.main;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.guarded.User;
import com.alnovo.codehospitality.model.unguarded.Category;
import com.alnovo.codehospitality.model.unguarded.Filter;
import com.alnovo.codehospitality.model.unguarded.Location;
import com.alnovo.codehospitality.model.unguarded.MainIcons;
import com.alnovo.codehospitality.model.unguarded.Offer;
import com.alnovo.codehospitality.model.unguarded.Saving;
import com.alnovo.codehospitality.repository.network.MainCallback;
import com.alnovo.codehospitality.repository.network.NetworkManager;
import com.alnovo.codehospitality.repository.network.NetworkResponse;
import com.alnovo.codehospitality.repository.persistence.MyJsonParser;
import com.alnovo.codehospitality.ui.base.BaseEvents;
import com.alnovo.codehospitality.ui.base.BaseViewModel;
import com.alnovo.codehospitality.ui.base.SingleLiveEvent;
import com.alnovo.codehospitality.utils.CodeUtils;
import com.alnovo.codehospitality.utils.CrashReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivityViewModel extends BaseViewModel {

    /**
     * The last request of each kind is kept so its isTaskRunning can block a duplicate request,
     * and so the offers and sub-locations callbacks can check each other before hiding the shared
     * dialog.
     */
    private GetOffersCallback getOffersCallback;
    private LocationsCallback locationsCallback;
    private SubLocationsCallback subLocationsCallback;
    /**
     * Same class as getOffersCallback, but built with a device location, which switches it to
     * nearby mode.
     */
    private GetOffersCallback nearestCallback;

    private GetUserCallback getUserCallback;

    private MutableLiveData<List<Offer>> onFavoritesUpdated;
    private MutableLiveData<List<Category>> onCategoriesUpdated;
    private MutableLiveData<List<Offer>> onNearbyOffersUpdated;
    private MutableLiveData<List<Offer>> onOffersUpdated;
    private MutableLiveData<List<Location>> onLocationsUpdated;
    private MutableLiveData<User> onUserFetched;

    private MutableLiveData<List<Location>> onSubLocationsUpdated;

    private MutableLiveData<Offer> onOfferNotUpdated;
    private MutableLiveData<Offer> onOfferDetails;

    private MutableLiveData<Saving> onSavingLiveData;

    /**
     * Each flag turns true when its request succeeds or fails, and hideProgress waits for all
     * three. Once true, categories and favorites are not requested again by this class, while
     * locations can still be reloaded through reloadLocations and setCurrentFlow.
     */
    private boolean isLocationsFetched = false;
    private boolean isFavoriteFetched = false;
    private boolean isCategoriesFetched = false;

    /**
     * Runs on the categories result. response.object2 holds only the categories whose remote icons
     * need downloading, not the full display list held in response.object.
     */
    private void getImagesAndUpdateView(NetworkResponse response) {
        ArrayList<Category> categories = (ArrayList<Category>) response.object2;
        
        // The download counter and id list in CodeUtils are static state, so they are reset before
        // a new batch is queued.
        CodeUtils.downloadingImages = 0;
        CodeUtils.downloadingImageIds.clear();

        // Queues four icon ids per category, so a list of five categories queues twenty downloads.
        for (int i = categories.size() - 1; i >= 0; i--) {
            Category category = categories.get(i);
            CodeUtils.downloadImage(category.getHomeIconId());
            CodeUtils.downloadImage(category.getHomeIconSelectedId());
            CodeUtils.downloadImage(category.getSearchIconId());
            CodeUtils.downloadImage(category.getSearchIconSelectedId());
        }

        // The lambda runs once the queued batch is done. postValue lets it publish from any
        // thread, and the main-looper Handler moves the follow-up requests onto the main thread.
        CodeUtils.downloadAllImages(() -> {
            isCategoriesFetched = true;
            onCategoriesUpdated.postValue((List<Category>) response.object);

            // Favorites and locations start only after categories are published, and each is
            // skipped if it was already fetched.
            new Handler(Looper.getMainLooper()).post(() -> {
               if (!isFavoriteFetched) {
                   getMyFavoriteOffers();
               }

               if (!isLocationsFetched) {
                   getLocations();
               }
            });

            // Closes the dialog only if favorites and locations have also finished; otherwise
            // their callbacks close it later.
            hideProgress();
        });
    }

    private void getCategories() {
        repository.fetchCategories(new GetCategoriesCallback(getNetworkCallback(), 271));
    }

    private void getLocations() {
        // Skips the call while a previous locations request is still running, so repeated flow
        // changes give one request at a time.
        if (locationsCallback != null && locationsCallback.isTaskRunning())
            return;
        locationsCallback = new LocationsCallback(getNetworkCallback(), 271);
        repository.getLocations(locationsCallback);
    }

    private void getMyFavoriteOffers() {
        repository.fetchMyFavoriteOffers(new FavoriteOffersCallback(getNetworkCallback(), 271));
    }

    /**
     * Shared completion point for the categories, favorites and locations requests; whichever of
     * them finishes last closes the dialog.
     */
    private void hideProgress() {
        if (isCategoriesFetched && isFavoriteFetched && isLocationsFetched) {
            getNetworkCallback().hideProgressDialog();
        }
    }

    /**
     * Fetches offers near the given device location, and a request already running turns later
     * calls into no-ops. The callback keeps the location so it can sort results by distance. It
     * uses loader id 273, where the other requests here use 271.
     */
    void loadNearestOffers(android.location.Location location) {
        if (nearestCallback != null && nearestCallback.isTaskRunning())
            return;
        nearestCallback = new GetOffersCallback(getNetworkCallback(), 273, location);
        repository.fetchNearestOffers(nearestCallback, location);
    }

    /**
     * Never returns null: a new empty Filter is returned, not saved, when the repository holds
     * none.
     */
    Filter getFilter() {
        Filter filter = repository.getFilter();
        return filter != null ? filter : new Filter();
    }

    /**
     * The jobs location wins when it is set; otherwise the offers location is returned, which may
     * itself be null.
     */
    Location getSelectedLocation() {
        return repository.getLocationJobs() == null ? getLocationOffers() : repository.getLocationJobs();
    }

    /**
     * Only a running offers request blocks a new call; a running sub-locations request on its own
     * does not.
     */
    void loadOffersForLocation(String locationId) {
        if (getOffersCallback != null && getOffersCallback.isTaskRunning())
            return;

        getNetworkCallback().showProgressDialog(null, null);

        // Sub-locations and offers are requested in parallel under the one dialog opened above.
        // Each callback's hideDialog closes it only if the other is no longer running, so the
        // dialog stays up until the later one finishes.
        subLocationsCallback = new SubLocationsCallback(getNetworkCallback(), 271);
        repository.fetchSubLocations(subLocationsCallback, locationId);

        getOffersCallback = new GetOffersCallback(getNetworkCallback(), 271);
        repository.fetchOffers(getOffersCallback, locationId);

        CrashReporter.setValue("offers_location", locationId);
    }

    /**
     * No running-task check guards this, so calls made while the first categories request is still
     * in flight each start another one.
     */
    protected void loadCategoriesIfNeeded() {
        if (!isCategoriesFetched)
            getCategories();
    }

    /**
     * Created on first call. getImagesAndUpdateView posts to this field without a null check, so
     * this getter has to run before categories finish loading.
     */
    LiveData getCategoriesUpdated() {
        if (onCategoriesUpdated == null) {
            onCategoriesUpdated = new MutableLiveData<>();
        }
        return onCategoriesUpdated;
    }

    /**
     * FavoriteOffersCallback and UpdateFavoriteOfferCallback write this field without a null
     * check, so it must be created before either of them completes.
     */
    LiveData getFavoritesUpdated() {
        if (onFavoritesUpdated == null) {
            onFavoritesUpdated = new MutableLiveData<>();
        }
        return onFavoritesUpdated;
    }

    /**
     * LocationsCallback sets this without a null check, so the getter must run before a locations
     * request completes.
     */
    LiveData<List<Location>> getLocationsUpdated() {
        if (onLocationsUpdated == null) {
            onLocationsUpdated = new MutableLiveData<>();
        }
        return onLocationsUpdated;
    }

    /**
     * Set without a null check by nearby GetOffersCallback results, so it must exist before
     * loadNearestOffers completes.
     */
    LiveData getNearbyOffersUpdated() {
        if (onNearbyOffersUpdated == null) {
            onNearbyOffersUpdated = new MutableLiveData<>();
        }
        return onNearbyOffersUpdated;
    }

    /**
     * GetOfferDetailsCallback skips a null field, so details loaded before this getter is first
     * called are dropped.
     */
    LiveData<Offer> getOfferDetails() {
        if (onOfferDetails == null) {
            onOfferDetails = new SingleLiveEvent<>();
        }
        return onOfferDetails;
    }

    /**
     * Receives offers whose favorite change failed, with the flag already flipped back; it is
     * written without a null check.
     */
    LiveData getOfferNotUpdated() {
        if (onOfferNotUpdated == null) {
            onOfferNotUpdated = new MutableLiveData<>();
        }
        return onOfferNotUpdated;
    }

    /**
     * Filled by the location-based GetOffersCallback without a null check, so it must be created
     * before loadOffersForLocation completes.
     */
    LiveData getOffersUpdated() {
        if (onOffersUpdated == null) {
            onOffersUpdated = new MutableLiveData<>();
        }
        return onOffersUpdated;
    }

    /**
     * This is a SingleLiveEvent, as getOfferDetails is, not a plain MutableLiveData like the others.
     */
    LiveData<Saving> getSavingLiveData() {
        if (onSavingLiveData == null) {
            onSavingLiveData = new SingleLiveEvent<>();
        }
        return onSavingLiveData;
    }

    /**
     * GetUserCallback skips a null field, so a user fetched before this getter runs is not
     * delivered.
     */
    LiveData<User> getUserFetched() {
        if (onUserFetched == null) {
            onUserFetched = new MutableLiveData<>();
        }
        return onUserFetched;
    }

    /**
     * Only refetches after an earlier locations request has completed or failed; before that,
     * getImagesAndUpdateView starts the first fetch.
     */
    void reloadLocations() {
        if (isLocationsFetched)
            getLocations();
    }

    @Override
    protected void onCleared() {
        // When the ViewModel is destroyed, the flow goes back to 0 and both selected locations are
        // cleared in the repository.
        super.onCleared();
        repository.saveCurrentFlow(0);
        repository.saveLocationOffers(null);
        repository.saveLocationJobs(null);
    }

    void setCurrentFlow(int currentFlow) {
        // Flows 4 and 2 request a fresh locations list. LocationsCallback reads the stored flow
        // when it delivers, and for flow 4 it prepends an All Locations entry.
        if (currentFlow == 4 || currentFlow == 2)
             getLocations();

        repository.saveCurrentFlow(currentFlow);

        CrashReporter.setValue("current-flow", "" + currentFlow);
    }

    void selectLocation(Location location) {
        // The location is saved even when loadOffersForLocation returns early because an offers
        // request is still running.
        loadOffersForLocation(location.getId());
        repository.saveLocationOffers(location);
    }

    void toggleFavorite(Offer offer) {
        // The offer's flag already holds the wanted state: true posts it as a favorite and false
        // deletes it. On failure, UpdateFavoriteOfferCallback flips the flag back.
        if (offer.isFavourite()) {
            repository.postFavoriteOffers(new UpdateFavoriteOfferCallback(getNetworkCallback(), 271, offer),
                    offer.getId());
        } else {
            repository.deleteFavoriteOffers(new UpdateFavoriteOfferCallback(getNetworkCallback(), 271, offer),
                    offer.getId());
        }
    }

    public LiveData<List<Location>> onSubLocationsUpdated() {
        if (onSubLocationsUpdated == null) {
            onSubLocationsUpdated = new MutableLiveData<>();
        }
        return onSubLocationsUpdated;
    }

    /**
     * Loads categories, builds and saves the full display list around them, then hands off to
     * getImagesAndUpdateView.
     */
    private class GetCategoriesCallback extends MainCallback {

        public GetCategoriesCallback(BaseEvents baseEvents, int loaderId) {
            super(baseEvents, loaderId);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The dialog opened here is closed by hideProgress once categories, favorites and
            // locations are all done.
            getNetworkCallback().showProgressDialog(null, null);
        }

        @Override
        public void inTheEndOfDoInBackground(NetworkResponse response) {
            super.inTheEndOfDoInBackground(response);
            ArrayList<Category> dynamicCategories = MyJsonParser.readCategories(response.json);
            // Sorts by position in ascending order, so positions 3, 1, 2 become 1, 2, 3.
            Collections.sort(dynamicCategories, (category1, category2) -> Integer.compare(category1.getPosition(), category2.getPosition()));

            // A second, blocking request for the home icons of the two fixed categories runs in
            // this background step; a missing or failed response leaves mainIcons null.
            NetworkResponse mainCategoriesIcons = NetworkManager.getMainCategoriesIcons();
            MainIcons mainIcons = null;
            if (mainCategoriesIcons != null && mainCategoriesIcons.isResponsePositive()) {
                mainIcons = MyJsonParser.readMainIcons(mainCategoriesIcons.json);
            }

            Category mainNearbyCategory = new Category("TYPE_NEAR", R.string.nearby_category, R.drawable.ic_nearby, R.drawable.ic_nearby_selected);
            Category mainNewCategory = new Category("NEW", R.string.new_category, R.drawable.ic_new, R.drawable.ic_new_selected);
            Category mainCareersCategory = new Category("CAREERS", R.string.careers_category, R.drawable.ic_careers, 0);
            ArrayList<Category> categories = new ArrayList<>();

            // With remote icons, Nearby and New go into dynamicCategories so their icons are
            // downloaded too. Without them, they go straight into the display list and keep only
            // their local drawables. Either way the display order is Nearby, New, the sorted
            // categories, then Careers, for example NEAR, NEW, position 1, position 2, CAREERS.
            if (mainIcons != null) {
                mainNearbyCategory.setHomeIconId(mainIcons.getAroundMeIcon());
                mainNearbyCategory.setHomeIconSelectedId(mainIcons.getAroundMeIconSelected());
                mainNewCategory.setHomeIconId(mainIcons.getWhatsNewIcon());
                mainNewCategory.setHomeIconSelectedId(mainIcons.getWhatsNewIconSelected());

                dynamicCategories.add(0, mainNearbyCategory);
                dynamicCategories.add(1, mainNewCategory);

            } else {
                categories.add(mainNearbyCategory);
                categories.add(mainNewCategory);
            }

            categories.addAll(dynamicCategories);
            categories.add(mainCareersCategory);
            response.object = categories;
            response.json = MyJsonParser.writeCategories(categories);
            repository.saveCategories(response);

            // object2 is the download list for getImagesAndUpdateView. Careers is never in it, so
            // no downloads are queued for it there.
            response.object2 = dynamicCategories;
        }

        @Override
        public void onError(String message, NetworkResponse response) {
            super.onError(message, response);
            // Marks categories done so loadCategoriesIfNeeded won't request them again; favorites
            // and locations are not chained from this path.
            isCategoriesFetched = true;
        }

        @Override
        public void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            getImagesAndUpdateView(response);
        }
    }

    /**
     * Loads the user's favorite offers, saves them in the background and publishes them. On
     * success or error it sets isFavoriteFetched and calls hideProgress, so the shared dialog can
     * still close.
     */
    private class FavoriteOffersCallback extends MainCallback {

        public FavoriteOffersCallback(BaseEvents baseEvents, int loaderId) {
            super(baseEvents, loaderId);
        }

        @Override
        public void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            onFavoritesUpdated.setValue((List<Offer>) response.object);
            isFavoriteFetched = true;
            hideProgress();
        }

        @Override
        public void inTheEndOfDoInBackground(NetworkResponse response) {
            super.inTheEndOfDoInBackground(response);
            response.object = MyJsonParser.readOffers(response.json);
            repository.saveFavoriteOffers(response);
        }

        @Override
        public void onError(String message, NetworkResponse response) {
            super.onError(message, response);
            isFavoriteFetched = true;
            hideProgress();
        }
    }

    /**
     * Sends one favorite add or delete; the same callback covers both directions.
     */
    private class UpdateFavoriteOfferCallback extends MainCallback {

        private Offer offer;

        public UpdateFavoriteOfferCallback(BaseEvents baseEvents, int loaderId, Offer offer) {
            super(baseEvents, loaderId);
            this.offer = offer;
        }

        @Override
        public void inTheEndOfDoInBackground(NetworkResponse response) {
            super.inTheEndOfDoInBackground(response);
            // Applies the offer's new state to the repository's stored favorites, which
            // onPostExecute then reads back and publishes.
            repository.updateFavorites(offer);
        }

        @Override
        public void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            onFavoritesUpdated.setValue(repository.getFavoriteOffers());
        }

        @Override
        public void onError(String message, NetworkResponse response) {
            super.onError(message, response);
            // Restores the flag to its value from before toggleFavorite and reports the offer
            // through onOfferNotUpdated.
            offer.setFavourite(!offer.isFavourite());
            onOfferNotUpdated.setValue(offer);
        }

        @Override
        public void onNoNetwork() {
            super.onNoNetwork();
            // Nothing was saved: the flag the caller flipped is undone as on an error.
            offer.setFavourite(!offer.isFavourite());
            onOfferNotUpdated.setValue(offer);
        }
    }

    /**
     * Fetches locations, moves the preferred one to the front and saves the list.
     */
    private class LocationsCallback extends MainCallback {

        public LocationsCallback(BaseEvents baseEvents, int loaderId) {
            super(baseEvents, loaderId);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void inTheEndOfDoInBackground(NetworkResponse response) {
            super.inTheEndOfDoInBackground(response);
            List<Location> locations = MyJsonParser.readLocations(response.json);
            Location locationOffer = repository.getLocationOffers();
            // Prefers the location chosen for offers, then the signed-in user's location id, then
            // an empty string when there is no user.
            String firstLocationId = locationOffer != null ? locationOffer.getId() : (repository.getMyUser() == null ? "" : repository.getMyUser().getLocationId());
            // The selected (or the user's) location goes to the front of the list
            List<Location> sortedLocations = new ArrayList<Location>(locations.size());
            // Matches go to index 0 and the others keep their order, so ids A, B, C with B
            // preferred give B, A, C. If several matched, the last match would end up first.
            for (int i = 0, size = locations.size(); i < size; i++) {
                if (locations.get(i).getId().equals(firstLocationId)) {
                    sortedLocations.add(0, locations.get(i));
                } else {
                    sortedLocations.add(locations.get(i));
                }
            }
            response.object = sortedLocations;
            repository.saveLocations(response);
        }

        @Override
        public void onError(String message, NetworkResponse response) {
            super.onError(message, response);
            isLocationsFetched = true;
            hideProgress();
        }

        @Override
        public void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            // In flow 4 an entry with id ID_ALL is prepended to the delivered list, and a null
            // list yields just that entry. Other flows get the list exactly as saved.
            if (getCurrentFlow() == 4) {
                List<Location> sortedLocations = (List<Location>) response.object;
                sortedLocations = sortedLocations != null ? sortedLocations : new ArrayList<>();
                Location allLocations = new Location();
                allLocations.setName("All Locations");
                allLocations.setId("ID_ALL");
                sortedLocations.add(0, allLocations);
                onLocationsUpdated.setValue(sortedLocations);
            } else {
                onLocationsUpdated.setValue((List<Location>) response.object);
            }
            isLocationsFetched = true;
            hideProgress();
        }
    }

    /**
     * Fetches the child locations of one location and shares the dialog opened by
     * loadOffersForLocation.
     */
    private class SubLocationsCallback extends MainCallback {

        public SubLocationsCallback(BaseEvents baseEvents, int loaderId) {
            super(baseEvents, loaderId);
        }

        @Override
        public void inTheEndOfDoInBackground(NetworkResponse response) {
            super.inTheEndOfDoInBackground(response);
            List<Location> locations = MyJsonParser.readLocations(response.json);
            // The entry from createAllBlocksLocation sits at index 0, ahead of the parsed
            // children, and is saved with them.
            locations.add(0, Location.createAllBlocksLocation());
            response.object = locations;
            repository.saveSubLocations(response);
        }

        @Override
        public void onError(String message, NetworkResponse response) {
            super.onError(message, response);
            hideDialog();
        }

        @Override
        public void onNoNetwork() {
            super.onNoNetwork();
            // Without network, the dialog is closed at once, without waiting for the offers
            // request the way hideDialog does.
            getNetworkCallback().hideProgressDialog();
        }

        @Override
        public void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            if (onSubLocationsUpdated != null) {
                onSubLocationsUpdated.setValue((List<Location>) response.object);
            }
            hideDialog();
        }

        private void hideDialog() {
            // Closes the shared dialog only when the offers request is absent or finished, so the
            // later of the two requests closes it.
            if (getOffersCallback == null || !getOffersCallback.isTaskRunning()) {
                getNetworkCallback().hideProgressDialog();
            }
        }
    }

    /**
     * One class serves two requests. Without a location, it loads offers for the selected
     * location, saves them and shares the dialog. With a location, it loads nearby offers, sorts
     * them by distance, and neither saves them nor touches the dialog.
     */
    private class GetOffersCallback extends MainCallback {

        private android.location.Location myLocation;

        public GetOffersCallback(BaseEvents baseEvents, int loaderId) {
            super(baseEvents, loaderId);
        }

        public GetOffersCallback(BaseEvents baseEvents, int loaderId, android.location.Location location) {
            super(baseEvents, loaderId);
            myLocation = location;
        }

        @Override
        public void inTheEndOfDoInBackground(NetworkResponse response) {
            super.inTheEndOfDoInBackground(response);
            ArrayList<Offer> offers = MyJsonParser.readOffers(response.json);
            response.object = offers;
            if (!isNearest()) {
                repository.saveOffers(response);
            } else {
                // Sorts in place the same list already stored in response.object, so onPostExecute
                // publishes the sorted order.
                CodeUtils.sortOffersByNearestToMe(offers, myLocation);
            }
        }

        @Override
        public void onError(String message, NetworkResponse response) {
            super.onError(message, response);
            // Nearby errors leave the dialog alone, since loadNearestOffers never opened it.
            if (!isNearest())
                hideDialog();
        }

        @Override
        public void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            if (isNearest()) {
                onNearbyOffersUpdated.setValue((List<Offer>) response.object);
            } else {
                onOffersUpdated.setValue((List<Offer>) response.object);
                hideDialog();
            }
        }

        private boolean isNearest() {
            return myLocation != null;
        }

        private void hideDialog() {
            // Mirrors SubLocationsCallback.hideDialog: closes the dialog only when no
            // sub-locations request is running.
            if (subLocationsCallback == null || !subLocationsCallback.isTaskRunning()) {
                getNetworkCallback().hideProgressDialog();
            }
        }
    }

    int getCurrentFlow() {
        return repository.getCurrentFlow();
    }

    Location getLocationOffers() {
        return repository.getLocationOffers();
    }

    void loadOfferDetails(String id) {
        // No running check guards this, so each call starts its own request and each result is
        // pushed to onOfferDetails.
        repository.getOffer(new GetOfferDetailsCallback(getNetworkCallback(), 271), id);
    }

    /**
     * Parses one offer and publishes it without saving it; it is the only named callback class
     * here not declared private.
     */
    class GetOfferDetailsCallback extends MainCallback {

        public GetOfferDetailsCallback(BaseEvents baseEvents, int loaderId) {
            super(baseEvents, loaderId);
        }

        @Override
        public void inTheEndOfDoInBackground(NetworkResponse response) {
            super.inTheEndOfDoInBackground(response);
            response.object = MyJsonParser.readOffer(response.json);
        }

        @Override
        public void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            if (onOfferDetails != null) {
                onOfferDetails.setValue((Offer) response.object);
            }
        }
    }

    private class GetUserCallback extends MainCallback {

        public GetUserCallback(BaseEvents baseEvents, int loaderId) {
            super(baseEvents, loaderId);
        }

        @Override
        public void inTheEndOfDoInBackground(NetworkResponse response) {
            super.inTheEndOfDoInBackground(response);
            // The user is saved before being published, which gives LocationsCallback the user's
            // location id to fall back on.
            response.object = MyJsonParser.readUser(response.json);
            repository.saveUser(response);
        }

        @Override
        public void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            if (onUserFetched != null)
                onUserFetched.setValue((User) response.object);
        }
    }

    /**
     * The fetched user reaches the getUserFetched observer, which sends a user who is no longer
     * ACTIVE to login.
     */
    void fetchMyUser() {
        // Each call starts a new request; no running-task check is made here.
        getUserCallback = new GetUserCallback(getNetworkCallback(), 271);
        repository.fetchMyUser(getUserCallback);
    }

    void loadSaving() {
        // Parses the savings result and publishes it only if getSavingLiveData has created the
        // field; the result is not stored in the repository.
        repository.fetchSaving(new MainCallback(getNetworkCallback(), 271) {
            @Override
            public void inTheEndOfDoInBackground(NetworkResponse response) {
                super.inTheEndOfDoInBackground(response);
                response.object = MyJsonParser.readSaving(response.json);
            }

            @Override
            public void onPostExecute(NetworkResponse response) {
                super.onPostExecute(response);
                if (onSavingLiveData != null) {
                    onSavingLiveData.setValue((Saving) response.object);
                }
            }
        });
    }

    public boolean areSubLocationsDownloading() {
        // True only while the sub-locations request started by loadOffersForLocation is still
        // running.
        return subLocationsCallback != null && subLocationsCallback.isTaskRunning();
    }

    void saveFilter(Filter filter) {
        repository.saveFilter(filter);
    }

    void saveLocationJobs(Location location) {
        // A non-null value here makes getSelectedLocation return it instead of the offers
        // location; onCleared resets it to null.
        repository.saveLocationJobs(location);
    }
}
