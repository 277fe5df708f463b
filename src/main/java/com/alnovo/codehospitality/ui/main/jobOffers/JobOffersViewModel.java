/*
 * Loads job offer types and then job offers through the repository, and publishes each to the
 * fragment through LiveData. refresh starts the types request. Its callback parses the types,
 * starts the offers request and then publishes the types, while the offers callback parses and
 * publishes the list. Both LiveData fields are created lazily by their getters but written
 * directly by the callbacks, so each getter must be called before a response arrives.
 */
package com.alnovo.codehospitality.ui.main.jobOffers;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alnovo.codehospitality.model.unguarded.JobOffer;
import com.alnovo.codehospitality.model.unguarded.JobOfferType;
import com.alnovo.codehospitality.repository.network.MainCallback;
import com.alnovo.codehospitality.repository.network.NetworkResponse;
import com.alnovo.codehospitality.repository.persistence.MyJsonParser;
import com.alnovo.codehospitality.ui.base.BaseEvents;
import com.alnovo.codehospitality.ui.base.BaseViewModel;

import java.util.ArrayList;
import java.util.List;

public class JobOffersViewModel extends BaseViewModel {

    private MutableLiveData<ArrayList<JobOffer>> onJobOffersUpdated;
    private MutableLiveData<List<JobOfferType>> onJobOfferTypes;
    private String locationId;

    void loadForLocation(String id) {
        locationId = id;
        // Every call re-runs the whole types-then-offers chain.
        refresh();
    }

    @Override
    protected void refresh() {
        getJobOfferTypes();
    }

    LiveData<List<JobOfferType>> getOnJobOfferTypes() {
        if (onJobOfferTypes == null) {
            onJobOfferTypes = new MutableLiveData<>();
        }
        return onJobOfferTypes;
    }

    LiveData<ArrayList<JobOffer>> getOnJobOffersUpdated() {
        if (onJobOffersUpdated == null) {
            onJobOffersUpdated = new MutableLiveData<>();
        }
        return onJobOffersUpdated;
    }

    void loadJobOffer(JobOffer jobOffer) {
        // Only the offer's id is sent. The response goes to a MainCallback with no events object
        // and is not published through LiveData here.
        getJobOffer(jobOffer.getId());
    }

    private void getJobOffer(String id) {
        repository.fetchJobOffer(new MainCallback(null, 271), id);
    }

    private void getJobOfferTypes() {
        repository.getJobOfferTypes(new JobOfferTypesCallback(getNetworkCallback(), 271));
    }

    private void getJobOffers() {
        repository.getAllJobOffers(new JobOffersCallback(getNetworkCallback(), 273));
    }

    private class JobOffersCallback extends MainCallback {

        public JobOffersCallback(BaseEvents events, int loader) {
            super(events, loader);
        }

        @Override
        public void inTheEndOfDoInBackground(NetworkResponse networkResponse) {
            super.inTheEndOfDoInBackground(networkResponse);
            // The parsed list replaces response.object, and onPostExecute reads it back from
            // there.
            networkResponse.object = MyJsonParser.readJobOffers(networkResponse.json);
        }

        @Override
        public void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            // Unchecked cast; whatever readJobOffers stored in response.object is published as it
            // is.
            onJobOffersUpdated.setValue((ArrayList<JobOffer>) response.object);
        }
    }

    public void applyForJobOffer(String id, String name, String lastName, String email, String phone, String currentEmployer, String currentPosition, boolean aggreement) {
        // Passes every form field straight to the repository; the result is not published through
        // LiveData here.
        repository.applyForJobOffer(new MainCallback(null, 271), id, name, lastName, email, phone, currentEmployer, currentPosition, aggreement);
    }

    public void openApplicationForm(String id) {
        repository.postOpenApplicationForm(new MainCallback(null, 271), id);
    }

    private class JobOfferTypesCallback extends MainCallback {

        public JobOfferTypesCallback(BaseEvents events, int loader) {
            super(events, loader);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // switch to the job offer list loader, since the list request follows this one
            loaderId = 273;
            startLoading();
        }

        @Override
        public void inTheEndOfDoInBackground(NetworkResponse networkResponse) {
            super.inTheEndOfDoInBackground(networkResponse);
            networkResponse.object = MyJsonParser.readJobOfferTypes(networkResponse.json);
        }

        @Override
        public void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            // The offers request starts before the types are published. The fragment can therefore
            // build and select its tabs while the offers are still loading.
            getJobOffers();
            onJobOfferTypes.setValue((List<JobOfferType>) response.object);
        }
    }
}
