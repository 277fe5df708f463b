/*
 * Holds the settings screen's server actions: loading job categories and content pages, logging
 * out, changing the password, updating the profile and applying a promo code. Each action hands
 * the repository a fresh inner MainCallback built with the view model's network callback and
 * loader id 273. That callback parses or stores data in inTheEndOfDoInBackground, then publishes
 * in onPostExecute to one of the lazily created LiveData fields. Screens must get the matching
 * LiveData through its getter before a result arrives, since most callbacks write to the field
 * directly. The profile flow needs setUserToUpdate before updateProfile, and UpdateProfileCallback
 * shares that user until success clears it.
 */
package com.alnovo.codehospitality.ui.main.settings;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.guarded.User;
import com.alnovo.codehospitality.model.unguarded.JobCategory;
import com.alnovo.codehospitality.model.unguarded.Page;
import com.alnovo.codehospitality.model.unguarded.RefCodeResponse;
import com.alnovo.codehospitality.model.unguarded.ServerError;
import com.alnovo.codehospitality.repository.network.MainCallback;
import com.alnovo.codehospitality.repository.network.NetworkResponse;
import com.alnovo.codehospitality.repository.persistence.MyJsonParser;
import com.alnovo.codehospitality.ui.base.BaseEvents;
import com.alnovo.codehospitality.ui.base.BaseViewModel;

import java.util.List;

public class SettingsViewModel extends BaseViewModel {

    private MutableLiveData<Boolean> goLogin;
    private MutableLiveData<Page> onPageUpdated;
    private MutableLiveData<Void> onProfileUpdated;
    private MutableLiveData<List<JobCategory>> onJobCategoriesUpdated;
    private MutableLiveData<RefCodeResponse> onRefCode;
    /**
     * Set by setUserToUpdate, sent by updateProfile and saved locally by UpdateProfileCallback,
     * which resets it to null once the update succeeds.
     */
    private User userToUpdate;
    private MutableLiveData<Void> onPasswordChanged;
    /**
     * Kept so loadJobCategories can tell whether a fetch is still running.
     */
    private GetJobCategoriesCallback getJobCategoriesCallback;

    /**
     * Starts a fetch only when none has been made yet or the last one has finished. Repeated calls
     * while loading neither show a second progress dialog nor send a duplicate request.
     */
    void loadJobCategories() {
        if (getJobCategoriesCallback == null || !getJobCategoriesCallback.isTaskRunning()) {
            getNetworkCallback().showProgressDialog(null, null);
            getJobCategoriesCallback = new GetJobCategoriesCallback(getNetworkCallback(), 273);
            repository.fetchJobCategories(getJobCategoriesCallback);
        }
    }

    /**
     * Each getter creates its LiveData on first call and returns the same instance afterwards; the
     * matching callback's setValue relies on that instance already existing.
     */
    LiveData getPasswordChanged() {
        if (onPasswordChanged == null) {
            onPasswordChanged = new MutableLiveData<>();
        }
        return onPasswordChanged;
    }

    LiveData getProfileUpdated() {
        if (onProfileUpdated == null) {
            onProfileUpdated = new MutableLiveData<>();
        }
        return onProfileUpdated;
    }

    LiveData getJobCategoriesUpdated() {
        if (onJobCategoriesUpdated == null) {
            onJobCategoriesUpdated = new MutableLiveData<>();
        }
        return onJobCategoriesUpdated;
    }

    LiveData getPageUpdated() {
        if (onPageUpdated == null) {
            onPageUpdated = new MutableLiveData<>();
        }
        return onPageUpdated;
    }

    LiveData getRefCode() {
        if (onRefCode == null) {
            onRefCode = new MutableLiveData<>();
        }
        return onRefCode;
    }

    LiveData getGoLogin() {
        if (goLogin == null) {
            goLogin = new MutableLiveData<>();
        }
        return goLogin;
    }

    /**
     * The slug selects which content page the repository fetches, and the parsed result arrives
     * through getPageUpdated.
     */
    void loadPageContent(String pageSlug) {
        repository.getPageContent(new PageContentCallback(getNetworkCallback(), 273), pageSlug);
    }

    void logout() {
        repository.logoutOnServer(new LogoutCallback(getNetworkCallback(), 273));
    }

    /**
     * The new password also goes to the callback, so the stored credentials can be updated after
     * the server accepts it.
     */
    void resetPassword(String oldPassword, String newPassword) {
        repository.sendResetPassword(new ResetPasswordCallback(getNetworkCallback(), 273, newPassword), oldPassword, newPassword);
    }

    /**
     * Sends whatever setUserToUpdate last stored. A successful update clears that field, so set it
     * again before each call.
     */
    void updateProfile() {
        repository.updateProfile(new UpdateProfileCallback(getNetworkCallback(), 273), userToUpdate);
    }

    public void setUserToUpdate(User userToUpdate) {
        this.userToUpdate = userToUpdate;
    }

    /**
     * The code is kept in the callback so it can be written onto the locally stored user once the
     * server responds.
     */
    void applyPromoCode(String code) {
        repository.postCode(new PromoCodeCallback(getNetworkCallback(), 273, code), code);
    }

    private class ResetPasswordCallback extends MainCallback {

        private final String newPass;

        public ResetPasswordCallback(BaseEvents baseEvents, int loaderId, String newPass) {
            super(baseEvents, loaderId);
            this.newPass = newPass;
        }

        @Override
        public void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            // Index 0 holds the login, which is kept, and only the password slot is replaced.
            // Nothing is saved when no login is stored.
            String[] creds = repository.getCredentials();

            if (creds != null && creds[0] != null)
                repository.saveCredentials(creds[0], newPass); // replace credentials with new password

            // Posts null as a bare signal: observers react to the event, not to a value.
            onPasswordChanged.setValue(null);
            showMessage(R.string.msg_password_changed);
        }

        @Override
        public void onError(String errorMessage, NetworkResponse response) {
            super.onError(errorMessage, response);
        }
    }

    private class PageContentCallback extends MainCallback {

        public PageContentCallback(BaseEvents baseEvents, int loaderId) {
            super(baseEvents, loaderId);
        }

        @Override
        public void inTheEndOfDoInBackground(NetworkResponse response) {
            super.inTheEndOfDoInBackground(response);
            // Parses the page JSON into response.object and stores it, so onPostExecute only has
            // to cast and publish it.
            response.object = MyJsonParser.readPage(response.json);
            repository.savePageContent(response);
        }

        @Override
        public void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            onPageUpdated.setValue((Page) response.object);
        }

        @Override
        public void onError(String errorMessage, NetworkResponse response) {
            super.onError(errorMessage, response);
        }
    }

    private class GetJobCategoriesCallback extends MainCallback {
        public GetJobCategoriesCallback(BaseEvents baseEvents, int loaderId) {
            super(baseEvents, loaderId);
        }

        @Override
        public void inTheEndOfDoInBackground(NetworkResponse response) {
            super.inTheEndOfDoInBackground(response);
            // The parsed list is saved by the repository before onPostExecute publishes the same
            // object.
            response.object = MyJsonParser.readJobCategories(response.json);
            repository.saveJobCategories(response);
        }

        @Override
        public void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            onJobCategoriesUpdated.setValue((List<JobCategory>) response.object);
        }

        @Override
        public void onError(String errorMessage, NetworkResponse response) {
            super.onError(errorMessage, response);
        }
    }

    private class UpdateProfileCallback extends MainCallback {
        public UpdateProfileCallback(BaseEvents baseEvents, int loaderId) {
            super(baseEvents, loaderId);
        }

        @Override
        public void inTheEndOfDoInBackground(NetworkResponse response) {
            super.inTheEndOfDoInBackground(response);
            // Wraps the locally edited user as a response with its own serialized JSON and code
            // 200. The repository then stores the data that was sent rather than anything parsed
            // from the server reply.
            NetworkResponse netResp = new NetworkResponse(MyJsonParser.writeUser(userToUpdate), 200);
            netResp.object = userToUpdate;
            repository.saveUser(netResp);

            // The new email becomes the login and the stored password in index 1 is kept. When no
            // password is stored, the credentials are left unchanged.
            String[] creds = repository.getCredentials();

            if (creds != null && creds[1] != null)
                repository.saveCredentials(userToUpdate.getEmail(), creds[1]); // replace credentials with new email
        }

        @Override
        public void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            // Clearing the pending user means a later updateProfile needs a fresh setUserToUpdate.
            userToUpdate = null;
            onProfileUpdated.setValue(null);
            showMessage(R.string.msg_profile_updated);
        }

        @Override
        public void onError(String errorMessage, NetworkResponse response) {
            super.onError(errorMessage, response);
        }
    }

    private class PromoCodeCallback extends MainCallback {

        private final String code;

        public PromoCodeCallback(BaseEvents baseEvents, int loaderId, String code) {
            super(baseEvents, loaderId);
            this.code = code;
        }

        @Override
        public void inTheEndOfDoInBackground(NetworkResponse response) {
            super.inTheEndOfDoInBackground(response);
            // The server reply is parsed for onPostExecute, and the applied code is written onto
            // the stored user as its referral code.
            response.object = MyJsonParser.readRefCodeResponse(response.json);
            User u = repository.getMyUser();
            u.setReferralCode(code);
            repository.saveUser(u);
        }

        @Override
        public void onError(String errorMessage, NetworkResponse response) {
            // Rewrites response.errorMsg before the base handler runs, so that handler sees the
            // promo-specific message. A 404 maps to err_promo_code_updated, while a 409 maps by
            // the server's error string: REFERRAL_CODE_ALREADY_USED gives err_promo_code_used, and
            // an unknown or unreadable error gives err_promo_code_is_discount. Other codes and a
            // null response keep their message.
            if (response != null) {
                if (response.responseCode == 404)
                    response.errorMsg = R.string.err_promo_code_updated;
                else if (response.responseCode == 409) {
                    ServerError ce = MyJsonParser.readServerError(response.json);
                    if (ce != null && ce.getError() != null) {
                        switch (ce.getError()) {
                            case "REFERRAL_CODE_ALREADY_USED":
                                response.errorMsg = R.string.err_promo_code_used;
                                break;
                            case "REFERRAL_CODE_NO_LONGER_VALID":
                                response.errorMsg = R.string.err_promo_code_updated;
                                break;
                            default:
                                response.errorMsg = R.string.err_promo_code_is_discount;
                                break;
                        }
                    } else {
                        response.errorMsg = R.string.err_promo_code_is_discount;
                    }
                }
            }
            super.onError(errorMessage, response);
        }

        @Override
        public void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            // Publishing and the success message happen only when getRefCode has already created
            // the LiveData.
            if (onRefCode != null) {
                onRefCode.setValue((RefCodeResponse) response.object);
                showMessage(R.string.msg_promo_code_updated);
            }
        }
    }

    private class LogoutCallback extends MainCallback {
        public LogoutCallback(BaseEvents baseEvents, int loaderId) {
            super(baseEvents, loaderId);
        }

        /**
         * Local user data is cleared whether the server logout succeeds or fails. The proceed flag
         * tells the goLogin observer which case occurred: true on success, false on error.
         */
        private void clearUserData(boolean proceed) {
            repository.logoutLocal();
            goLogin.setValue(proceed);
        }

        @Override
        public void onError(String errorMessage, NetworkResponse response) {
            super.onError(errorMessage, response);
            clearUserData(false);
        }

        @Override
        public void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            clearUserData(true);
        }
    }
}
