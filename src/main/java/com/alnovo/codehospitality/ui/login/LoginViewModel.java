/*
 * Runs login, registration, proof-file upload, password reset, referral-code checks, sponsor-logo
 * loading and location loading through the Repository, each with its own MainCallback subclass.
 * Each callback parses and stores the response in inTheEndOfDoInBackground, then reports the
 * outcome in onPostExecute through LiveData fields. The getters create these LiveData fields
 * lazily, and most callbacks publish only when the field already exists, so a screen must call the
 * getter before starting a request to see its result. userToSend and fileToProve hold registration
 * input between the form screens and registerUser.
 */
package com.alnovo.codehospitality.ui.login;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alnovo.codehospitality.MyApplication;
import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.guarded.Session;
import com.alnovo.codehospitality.model.guarded.User;
import com.alnovo.codehospitality.model.unguarded.Location;
import com.alnovo.codehospitality.model.unguarded.LoginError;
import com.alnovo.codehospitality.model.unguarded.RefCode;
import com.alnovo.codehospitality.model.unguarded.ServerError;
import com.alnovo.codehospitality.model.unguarded.Sponsor;
import com.alnovo.codehospitality.repository.Repository;
import com.alnovo.codehospitality.repository.network.MainCallback;
import com.alnovo.codehospitality.repository.network.NetworkResponse;
import com.alnovo.codehospitality.repository.persistence.MyJsonParser;
import com.alnovo.codehospitality.ui.base.BaseEvents;
import com.alnovo.codehospitality.ui.base.BaseViewModel;
import com.alnovo.codehospitality.ui.base.SingleLiveEvent;
import com.alnovo.codehospitality.ui.main.controllers.LocationController;
import com.alnovo.codehospitality.utils.CodeUtils;
import com.alnovo.codehospitality.utils.CrashReporter;

import java.io.File;
import java.util.ArrayList;

public class LoginViewModel extends BaseViewModel {

    /**
     * Created once by getLocationCallback and reused for every location request.
     */
    private LocationController.Callback locationCallback;
    private MutableLiveData<Bitmap> onAdLiveData;
    private MutableLiveData<RefCode> onRefCodeChecked;

    private MutableLiveData<Boolean> goToMain;
    private MutableLiveData<User> showStatusFragment;
    private MutableLiveData<Void> showWelcome;
    private MutableLiveData<LoginError> onLoginErrorLiveData;

    private MutableLiveData<Void> onForgotPassSent;
    private MutableLiveData<ArrayList<Location>> onLocationsUpdated;

    private User userToSend;
    private File fileToProve;

    /**
     * An ACTIVE user goes to main and any other status opens the status screen; with no stored
     * user nothing happens. Unlike the other publishers, this does not null-check goToMain or
     * showStatusFragment, so getGoToMain and getShowStatusFragment must be called before any login
     * or registration completes.
     */
    private void redirectUser() {
        if(repository.getMyUser() != null){
            if(repository.getMyUser().getStatus().equals("ACTIVE"))
                goToMain.setValue(true);
            else showStatusFragment.setValue(repository.getMyUser());
        }
    }

    /**
     * Acts only when the count grows. Example: stored 4 and new 5 stores 5 and, because 5 % 5 ==
     * 0, resets the animation flag. New 7 stores 7 and leaves the flag alone. An equal or lower
     * count changes nothing.
     */
    public static void updateRedemptionsCount(int redemptionsCount, Repository repository) {
        //set animation, if user redeemed one.
        if(redemptionsCount > repository.getRedemptionsCount()){
            repository.setRedemptionsCount(redemptionsCount);
            if(redemptionsCount % 5 == 0) repository.setIsAnimationShown(false);
        }
    }

    /**
     * A real location asks for the nearest location first; a cancelled request falls back to the
     * plain location list.
     */
    LocationController.Callback getLocationCallback() {
        if(locationCallback == null)
            locationCallback = new LocationController.Callback() {
                @Override
                public void onLocation(android.location.Location location) {
                    getLocations(location);
                }

                @Override
                public void onLocationCanceled() {
                    getLocations(null);
                }
            };
        return locationCallback;
    }

    /**
     * Creates an empty User on first access so the registration screens can fill it in step by
     * step.
     */
    User getUserToSend() {
        if(userToSend == null) userToSend = new User();
        return userToSend;
    }

    /**
     * Tries auto-login with saved credentials, then fires showWelcome, but only if a screen has
     * already asked for it.
     */
    protected void init() {
        login();
        if(showWelcome != null)
            showWelcome.setValue(null);
    }

    boolean isUserActive() {
        return repository.getMyUser() != null && repository.getMyUser().getStatus().equals("ACTIVE");
    }

    LiveData getOnForgotPassSent() {
        if(onForgotPassSent == null) onForgotPassSent = new MutableLiveData<>();
        return onForgotPassSent;
    }

    LiveData<ArrayList<Location>> getOnLocationsUpdated() {
        if(onLocationsUpdated == null) onLocationsUpdated = new MutableLiveData<>();
        return onLocationsUpdated;
    }

    LiveData getOnRefCodeChecked() {
        if(onRefCodeChecked == null) onRefCodeChecked = new MutableLiveData<>();
        return onRefCodeChecked;
    }

    /**
     * Drops the pending registration user and the stored credentials, so the next login() call
     * does not auto-login.
     */
    void clearCredentials() {
        userToSend = null;
        repository.saveCredentials(null, null);
    }

    LiveData getGoToMain() {
        if(goToMain == null) goToMain = new MutableLiveData<>();
        return goToMain;
    }

    LiveData getShowStatusFragment() {
        if(showStatusFragment == null) showStatusFragment = new MutableLiveData<>();
        return showStatusFragment;
    }

    LiveData getShowWelcome() {
        if(showWelcome == null) showWelcome = new MutableLiveData<>();
        return showWelcome;
    }

    /**
     * With a location it fetches the nearest location; LocationsCallback(true) then loads the full
     * list on the same request. It also records the location in CrashReporter. Without a location
     * it loads only the plain list.
     */
    public void getLocations(android.location.Location currentLocation) {
        if(currentLocation != null){
            repository.fetchNearestLocation(new LocationsCallback(getNetworkCallback(),
                    273, true), currentLocation);
            CrashReporter.setValue("my-location", currentLocation.toString());
        }else{
            repository.getLocations(new LocationsCallback(getNetworkCallback(),
                    273, false));
        }
    }

    public LiveData<Bitmap> getOnAdLiveData() {
        if(onAdLiveData == null) onAdLiveData = new MutableLiveData<>();
        return onAdLiveData;
    }

    public LiveData<LoginError> getOnLoginErrorLiveData() {
        // Created as a SingleLiveEvent, unlike the plain MutableLiveData used for the other
        // results.
        if(onLoginErrorLiveData == null) onLoginErrorLiveData = new SingleLiveEvent<>();
        return onLoginErrorLiveData;
    }

    public void login() {
        //try auto-login with saved credentials.
        String[] credentials = repository.getCredentials();
        if (credentials != null) {
            if(credentials[0] != null && credentials[1] != null){
                CrashReporter.addEvent("has credentials");
                login(credentials);
            }
        }
    }

    /**
     * Index 0 is the username and index 1 the password, the same order LoginCallback passes to
     * saveCredentials.
     */
    public void login(@NonNull String[] credentials) {
        repository.login(new LoginCallback(getNetworkCallback(),
                273, credentials), credentials);
    }

    /**
     * userToSend must stay set until the response arrives, because RegisterCallback reads its
     * email and password after the server replies.
     */
    void registerUser() {
        repository.register(new RegisterCallback(getNetworkCallback(),
                273), userToSend);
    }

    void uploadFileOfProve(File file) {
        repository.sendFileOfProve(new UploadFileCallback(getNetworkCallback(),
                273), file);
    }

    void sendForgotPassword(String email) {
        repository.sendForgotPass(new ForgotPassCallback(getNetworkCallback(),
                273), email);
    }

    void setFileToProve(File file) { fileToProve = file; }

    void setUserToSend(User userToSend) {
        this.userToSend = userToSend;
    }

    void checkRefCode(String refCode) {
        repository.checkCode(new ValidateCodeCallback(getNetworkCallback(),
                273), refCode);
    }

    /**
     * On success it stores the sponsor's logo id only when it differs from the saved one, and
     * clears it when the sponsor or its logo id is missing. Then it either saves the logo image
     * and posts the bitmap, or posts null. The error, no-network and no-logo paths all post null,
     * so an observer always gets an answer.
     */
    public void fetchSponsor() {
        repository.fetchSponsor(new MainCallback(getNetworkCallback(),
                271) {
            @Override
            public void inTheEndOfDoInBackground(NetworkResponse response) {
                super.inTheEndOfDoInBackground(response);
                Sponsor sponsor = MyJsonParser.readSponsor(response.json);
                String currentSponsorLogoId = repository.getSponsorLogoId();
                if(sponsor != null && !TextUtils.isEmpty(sponsor.getLogoId())){
                    if(currentSponsorLogoId == null || !currentSponsorLogoId.equals(sponsor.getLogoId()))
                        repository.setSponsorLogoId(sponsor.getLogoId());
                }
                else repository.setSponsorLogoId(null);
                // Carries the parsed sponsor to onPostExecute, which needs it to load the logo.
                response.object2 = sponsor;
            }

            @Override
            public void onError(String message, NetworkResponse response) {
                super.onError(message, response);
                if(onAdLiveData != null) onAdLiveData.postValue(null);
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if(onAdLiveData != null) onAdLiveData.postValue(null);
            }

            @Override
            public void onPostExecute(NetworkResponse response) {
                super.onPostExecute(response);
                Sponsor sponsor = (Sponsor) response.object2;
                if (sponsor != null && !TextUtils.isEmpty(sponsor.getLogoId())) {
                    CodeUtils.saveSponsorImageToFile(sponsor.getLogoId(), bitmap -> {
                        if (onAdLiveData != null) onAdLiveData.postValue(bitmap);
                    });
                } else if(onAdLiveData != null) onAdLiveData.postValue(null);
            }
        });
    }

    /**
     * On success it parses the session, updates the redemption count, stores the session and saves
     * the credentials, so the next login() can auto-login. Credentials are saved only after the
     * server accepts them.
     */
    private class LoginCallback extends MainCallback {
        String[] credentials;

        public LoginCallback(BaseEvents events, int requestCode, String[] credentials) {
            super(events, requestCode);
            this.credentials = credentials;
        }

        @Override
        public void inTheEndOfDoInBackground(NetworkResponse response) {
            super.inTheEndOfDoInBackground(response);
            Session session = MyJsonParser.readSession(response.json);
            updateRedemptionsCount(session.getUser().getRedemptionsCount(), repository);
            response.object = session;
            repository.setSession(response);

            repository.saveCredentials(credentials[0], credentials[1]);
        }

        /**
         * Only a 401 is rewritten: the local session is logged out and the server's error code is
         * mapped to a message. INVALID_USERNAME publishes LoginError(true) and INVALID_PASSWORD
         * publishes LoginError(false); withoutErrorCheck is set only when an observer exists to
         * show the field error. Any other code gets the generic wrong-user message.
         */
        @Override
        public void onError(String message, NetworkResponse response) {
            if(response != null && response.responseCode == 401){
                repository.logoutLocal();
                ServerError serverError = MyJsonParser.readServerError(response.json);
                if (serverError != null){
                    if (serverError.getError().equals("INVALID_USERNAME")) {
                        response.errorMsg = R.string.err_wrong_username;
                        if (onLoginErrorLiveData != null) {
                            onLoginErrorLiveData.setValue(new LoginError(true));
                            response.withoutErrorCheck = true;
                        }
                    } else if (serverError.getError().equals("INVALID_PASSWORD")) {
                        response.errorMsg = R.string.err_wrong_user_password;
                        if (onLoginErrorLiveData != null) {
                            onLoginErrorLiveData.setValue(new LoginError(false));
                            response.withoutErrorCheck = true;
                        }
                    } else {
                        response.errorMsg = R.string.err_wrong_user;
                    }
                } else {
                    response.errorMsg = R.string.err_wrong_user;
                }
            }
            super.onError(message, response);
        }

        @Override
        public void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            // Runs after a successful login to route by the user's status.
            redirectUser();
        }
    }

    /**
     * Stores the new session. If a proof file is set, it uploads it in the same request and saves
     * the returned user on success; object2 records whether that upload succeeded. It then saves
     * the registered email and password as credentials.
     */
    private class RegisterCallback extends MainCallback {

        public RegisterCallback(BaseEvents events, int requestCode) {
            super(events, requestCode);
        }

        @Override
        public void inTheEndOfDoInBackground(NetworkResponse response) {
            super.inTheEndOfDoInBackground(response);
            response.object = MyJsonParser.readSession(response.json);
            repository.setSession(response);
            if(fileToProve != null){
                NetworkResponse sendResponse = repository.sendFileOfProveOnSameThread(fileToProve);
                if(sendResponse.isResponsePositive()){
                    sendResponse.object = MyJsonParser.readUser(sendResponse.json);
                    repository.saveUser(sendResponse);
                }
                response.object2 = sendResponse.isResponsePositive();
            }

            repository.saveCredentials(userToSend.getEmail(), userToSend.getPassword());
        }

        @Override
        public void onError(String message, NetworkResponse response) {
            // A 409 gets the duplicate-user message and passes null in place of the server's
            // message; other errors are passed on unchanged.
            if(response != null && response.responseCode == 409){
                response.errorMsg = R.string.err_same_user;
                super.onError(null, response);
            }else super.onError(message, response);
        }

        /**
         * Logs the sign-up, routes the user and then clears userToSend; after that, registerUser
         * needs a new user set.
         */
        @Override
        public void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            MyApplication.getInstance().getAnalytics().logEventSignUp();
            redirectUser();
            userToSend = null;
            // object2 is null when no file was uploaded, so the upload message shows only when an
            // upload ran and succeeded.
            if(response.object2 != null && (boolean) response.object2)
                showMessage(R.string.msg_file_uploaded);
        }
    }

    private class UploadFileCallback extends MainCallback {

        public UploadFileCallback(BaseEvents events, int requestCode) {
            super(events, requestCode);
        }

        /**
         * Replaces the user inside the current session, then writes the session back into
         * response.json so setSession stores the updated session. An existing session is required.
         */
        @Override
        public void inTheEndOfDoInBackground(NetworkResponse response) {
            super.inTheEndOfDoInBackground(response);
            Session session = repository.getSession();
            session.setUser(MyJsonParser.readUser(response.json));
            response.json = MyJsonParser.writeSession(session);
            response.object = session;
            repository.setSession(response);
        }

        @Override
        public void onError(String message, NetworkResponse response) {
            if(response != null && response.responseCode == 409){
                response.errorMsg = R.string.err_same_user;
                super.onError(null, response);
            }else super.onError(message, response);
        }

        @Override
        public void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            // Reopens the status screen with the updated user, then confirms the upload.
            if(showStatusFragment != null) showStatusFragment.setValue(repository.getMyUser());
            showMessage(R.string.msg_file_uploaded);
        }
    }

    private class ForgotPassCallback extends MainCallback {

        public ForgotPassCallback(BaseEvents events, int requestCode) {
            super(events, requestCode);
        }

        @Override
        public void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            // Publishes null because the event carries no data; the emission itself means the
            // reset email was sent.
            if(onForgotPassSent != null) onForgotPassSent.setValue(null);
        }

        @Override
        public void onError(String message, NetworkResponse response) {
            super.onError(message, response);
        }
    }

    /**
     * withMyLocation means the response holds the nearest location and the full list must still be
     * fetched.
     */
    private class LocationsCallback extends MainCallback {
        private boolean withMyLocation;

        public LocationsCallback(BaseEvents events, int requestCode, boolean withMyLocationFirst) {
            super(events, requestCode);
            this.withMyLocation = withMyLocationFirst;
        }

        /**
         * Returns a copy with any location whose id matches the nearest one moved to the front.
         * Example: [A, B, C] with nearest B gives [B, A, C]. If several ids match, the last one
         * ends up first. With no nearest location, the input list itself is returned.
         */
        @NonNull
        private ArrayList<Location> setNearestLocationFirst(ArrayList<Location> locations,
                                                            Location nearestLocation) {
            ArrayList<Location> filteredLocationList = new ArrayList<>(locations.size());
            if(nearestLocation != null){
                String nearestLocationId = nearestLocation.getId();
                for (int i = 0, size = locations.size(); i < size; i++)
                    if(locations.get(i).getId().equals(nearestLocationId))
                        filteredLocationList.add(0, locations.get(i));
                    else filteredLocationList.add(locations.get(i));
            }else filteredLocationList = locations;
            return filteredLocationList;
        }

        @Override
        public void inTheEndOfDoInBackground(NetworkResponse response) {
            super.inTheEndOfDoInBackground(response);
            if(withMyLocation){
                // Fetches the full list on the same request. On failure, its response code is
                // copied onto the nearest-location response and response.object stays unset.
                NetworkResponse locationsResponse = repository.fetchLocationsOnSameThread();
                if(locationsResponse.isResponsePositive()){
                    CrashReporter.setValue("nearest", response.json);
                    response.object = setNearestLocationFirst(
                            MyJsonParser.readLocations(locationsResponse.json),
                            MyJsonParser.readLocation(response.json));
                    repository.saveLocations(locationsResponse);
                }else{
                    response.responseCode = locationsResponse.responseCode;
                    logError("No Locations",locationsResponse);
                }
            }else{
                response.object = MyJsonParser.readLocations(response.json);
                repository.saveLocations(response);
            }
        }

        @Override
        public void onError(String message, NetworkResponse response) {
            // In nearest mode any error falls back to the plain list with a new callback, so no
            // error is shown unless that fallback also fails.
            if(withMyLocation)
                repository.getLocations(new LocationsCallback(getNetworkCallback(),
                        273, false));
            else super.onError(message, response);
        }

        @Override
        public void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            // response.object holds an ArrayList of Location on both success paths of
            // inTheEndOfDoInBackground.
            if(onLocationsUpdated != null)
                onLocationsUpdated.setValue((ArrayList<Location>) response.object);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    private class ValidateCodeCallback extends MainCallback {

        public ValidateCodeCallback(BaseEvents events, int requestCode) {
            super(events, requestCode);
        }

        @Override
        public void inTheEndOfDoInBackground(NetworkResponse response) {
            super.inTheEndOfDoInBackground(response);
            // Parses the referral code so onPostExecute can publish it.
            response.object = MyJsonParser.readRefCode(response.json);
        }

        @Override
        public void onError(String message, NetworkResponse response) {
            super.onError(message, response);
            // Publishes null on error so the observer can tell a failed check from a valid code.
            if(onRefCodeChecked != null) onRefCodeChecked.setValue(null);
        }

        @Override
        public void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            if(onRefCodeChecked != null) onRefCodeChecked.setValue((RefCode) response.object);
        }
    }
}
