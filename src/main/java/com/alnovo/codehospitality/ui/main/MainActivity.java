/*
 * Runs the signed-in main screen as one fragment container whose content changes in response to
 * tab clicks, home category picks, push intents and view-model LiveData events. Fragments call
 * back through the listener interfaces it implements, and each call becomes a fragment replace,
 * push or pop, or a view-model request. The view model stores the current flow (favourites, home,
 * settings or job offers), and that flow decides how tab clicks, back presses and location picks
 * behave. The fields offersFragment and bottomFragment, together with the inherited topFragment,
 * record what is shown so that later calls can reuse or remove those fragments.
 */
package com.alnovo.codehospitality.ui.main;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.alnovo.codehospitality.MyApplication;
import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.guarded.User;
import com.alnovo.codehospitality.model.unguarded.Category;
import com.alnovo.codehospitality.model.unguarded.Filter;
import com.alnovo.codehospitality.model.unguarded.JobOffer;
import com.alnovo.codehospitality.model.unguarded.Offer;
import com.alnovo.codehospitality.model.unguarded.PushData;
import com.alnovo.codehospitality.model.unguarded.Saving;
import com.alnovo.codehospitality.model.unguarded.SearchStatus;
import com.alnovo.codehospitality.model.unguarded.TabsStatus;
import com.alnovo.codehospitality.model.unguarded.ToolbarStatus;
import com.alnovo.codehospitality.ui.base.BaseActivity;
import com.alnovo.codehospitality.ui.base.BaseFragment;
import com.alnovo.codehospitality.ui.login.LoginActivity;
import com.alnovo.codehospitality.ui.main.base.BaseAuthorizeFragment;
import com.alnovo.codehospitality.ui.main.controllers.LocationController;
import com.alnovo.codehospitality.ui.main.controllers.SearchController;
import com.alnovo.codehospitality.ui.main.controllers.TabsController;
import com.alnovo.codehospitality.ui.main.controllers.ToolbarController;
import com.alnovo.codehospitality.ui.main.home.HomeFragment;
import com.alnovo.codehospitality.ui.main.jobOffers.JobOffersFragment;
import com.alnovo.codehospitality.ui.main.jobOffers.apply.JobApplyFragment;
import com.alnovo.codehospitality.ui.main.jobOffers.details.JobOfferDetailsFragment;
import com.alnovo.codehospitality.ui.main.offers.FilterOffersDialogFragment;
import com.alnovo.codehospitality.ui.main.offers.OffersFragment;
import com.alnovo.codehospitality.ui.main.offers.details.OfferDetailsFragment;
import com.alnovo.codehospitality.ui.main.saving.SavingDialogFragment;
import com.alnovo.codehospitality.ui.main.settings.EditProfileFragment;
import com.alnovo.codehospitality.ui.main.settings.EditPromoCodeFragment;
import com.alnovo.codehospitality.ui.main.settings.ResetPasswordFragment;
import com.alnovo.codehospitality.ui.main.settings.SettingsFragment;
import com.alnovo.codehospitality.ui.main.settings.SettingsWebViewConstants;
import com.alnovo.codehospitality.ui.main.settings.SettingsWebViewFragment;
import com.alnovo.codehospitality.utils.CodeUtils;
import com.alnovo.codehospitality.utils.FragmentUtils;
import com.alnovo.codehospitality.utils.LogUtils;
import com.alnovo.codehospitality.utils.link.ChromeTabUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity<MainActivityViewModel> implements BaseAuthorizeFragment.ControlToolbarSearchTabs,
        HomeFragment.OnFragmentInteractionListener,
        EditProfileFragment.OnFragmentInteractionListener,
        ResetPasswordFragment.OnFragmentInteractionListener,
        SettingsFragment.OnFragmentInteractionListener,
        OffersFragment.OnListFragmentInteractionListener,
        OfferDetailsFragment.OnFragmentInteractionListener,
        JobOffersFragment.OnFragmentInteractionListener,
        JobOfferDetailsFragment.OnFragmentInteractionListener,
        SettingsWebViewFragment.OnFragmentInteractionListener,
        FilterOffersDialogFragment.OnFragmentInteractionListener,
        JobApplyFragment.OnFragmentInteractionListener,
        EditPromoCodeFragment.OnFragmentInteractionListener,
        SavingDialogFragment.Listener {

    private static final String TAG = "MainActivity";

    /**
     * Intent extra keys. OFFER_ID carries an offer id string and is read only in onCreate. PUSH
     * carries a parcelable PushData, read in onCreate and in onNewIntent.
     */
    private static final String OFFER_ID = "OFFER_ID";
    private static final String PUSH = "PUSH";

    /**
     * Values stored as the view model's current flow. Tab handlers compare against them, so
     * clicking the tab that is already active leaves its screen alone.
     */
    private static final int FAVOURITES_FLOW = 1;
    private static final int HOME_FLOW = 2;
    private static final int SETTINGS_FLOW = 3;
    private static final int JOB_OFFERS_FLOW = 4;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance. onNewIntent looks
     * only for PUSH, so the offer id is acted on only when onCreate runs.
     */
    public static void show(Context context, String offerId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(OFFER_ID, offerId);
        context.startActivity(intent);
    }

    public static void show(Context context, PushData data) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(PUSH, data);
        context.startActivity(intent);
    }

    /**
     * Returns true only when the application's recorded top activity is a MainActivity that
     * reports itself started. A null or different top activity gives false. onCreate sets that
     * field.
     */
    public static boolean isActivityVisible() {
        return MyApplication.getInstance().topActivity != null
                && MyApplication.getInstance().topActivity instanceof MainActivity
                && ((MainActivity) MyApplication.getInstance().topActivity).isStarted();
    }

    private ToolbarController toolbarController;
    private SearchController searchController;
    private TabsController tabsController;
    private int containerId = R.id.container;
    /**
     * The last offers list that was created or reused. An older list is removed before a new one
     * is built so that two lists do not pile up in the container.
     */
    private OffersFragment offersFragment;
    /**
     * Root fragment of the current tab, shown without a back stack entry. Tab switches remove it
     * before they show the next root.
     */
    private Fragment bottomFragment = null;

    /**
     * Adds the fragment on top of the container's current content instead of replacing it.
     */
    private void addFragment(Fragment fragment, boolean addToBackStack) {
        FragmentUtils.createBuilder(this)
                .containerId(containerId)
                .addToBackStack(addToBackStack)
                .add(fragment);
    }

    /**
     * A PushData with a non-null type cancels only its own notification, and it opens an offer
     * only when the type is "VIEW_OFFER". A PushData with no type leaves notifications untouched.
     * An intent without PushData cancels every notification of the app, and a null intent does
     * nothing.
     */
    private void checkForPushData(Intent intent) {
        if (intent != null) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            PushData data = intent.getParcelableExtra(PUSH);
            if (data != null) {
                if (data.getType() != null) {
                    if ("VIEW_OFFER".equals(data.getType())) {
                        refreshOrShowOffer(data);
                    }
                    if (notificationManager != null) {
                        notificationManager.cancel(data.getNotificationId());
                    }
                }
            } else {
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
            }
        }
    }

    private void clearBackStack() {
        FragmentUtils.createBuilder(this).clearBackStack();
        // Cleared because the entries it pointed to are gone. With topFragment null,
        // showOffersFragment builds a fresh list instead of updating a stale one.
        topFragment = null;
    }

    private void initView() {
        toolbarController = new ToolbarController(this);
        searchController = new SearchController(this);
        tabsController = new TabsController(this);
    }

    private void pop() {
        FragmentUtils.createBuilder(this).pop();
    }

    private void pushFragment(Fragment fragment, boolean addToBackStack) {
        FragmentUtils.createBuilder(this)
                .containerId(containerId)
                .setPushAnimations()
                .addToBackStack(addToBackStack)
                .replace(fragment);
    }

    /**
     * The details arrive through the getOfferDetails observer, which opens the details screen.
     * Pushes not marked as coming from a notification are ignored.
     */
    private void refreshOrShowOffer(PushData data) {
        if (data.isFromNotification()) {
            activityViewModel.loadOfferDetails(data.getOfferId());
        }
    }

    private void removeBottomFragment() {
        if (bottomFragment != null) {
            FragmentUtils.createBuilder(this).remove(bottomFragment);
            bottomFragment = null;
        }
    }

    private void replaceFragment(Fragment fragment, boolean addToBackStack) {
        replaceFragment(fragment, addToBackStack, null);
    }

    /**
     * Tags the transaction with the fragment's simple class name and hands the builder the tapped
     * item's image view, which may be null.
     */
    private void replaceFragment(Fragment fragment, boolean addToBackStack, ImageView itemImageView) {
        FragmentUtils.createBuilder(this)
                .containerId(containerId)
                .addToBackStack(addToBackStack)
                .replace(
                        fragment,
                        fragment.getClass().getSimpleName(),
                        itemImageView);
    }

    /**
     * Home and settings roots are shown without a back stack entry, so Back does not return to the
     * tab that was shown before.
     */
    private HomeFragment showHomeFragment() {
        HomeFragment homeFragment = new HomeFragment();
        replaceFragment(homeFragment, false);
        return homeFragment;
    }

    private void showJobOfferDetailsFragment(JobOffer offer) {
        replaceFragment(JobOfferDetailsFragment.newInstance(offer), true);
    }

    /**
     * The flow is set first so that location picks now go to the job location and a back press
     * from this list restores the offers location.
     */
    private void showJobOffersFragment() {
        activityViewModel.setCurrentFlow(JOB_OFFERS_FLOW);
        replaceFragment(new JobOffersFragment(), true);
    }

    private void showLogin() {
        LoginActivity.show(this);
        // Finishing removes the main screen, so Back from login does not return here.
        finish();
    }

    private OffersFragment showOffersFragment(Category category, boolean showMap) {
        offersFragment = showOffersFragment(category, showMap, null);
        return offersFragment;
    }

    /**
     * If the top fragment is already an offers list, it is updated in place with the new category,
     * map flag and filter. Otherwise any old list is removed and a new one replaces the container.
     * The favourites list is a tab root and gets no back stack entry. Other categories add one:
     * for example, tapping ALL on home builds a map list that Back returns from.
     */
    private OffersFragment showOffersFragment(Category category, Boolean showMap, Filter filter) {
        if (!(topFragment instanceof OffersFragment)) {
            if (offersFragment != null)
                FragmentUtils.createBuilder(this).remove(offersFragment);
            offersFragment = OffersFragment.newInstance(category, showMap, filter);
            replaceFragment(offersFragment, !CodeUtils.isFavorite(category));
        } else {
            offersFragment = (OffersFragment) topFragment;
            offersFragment.updateProperties(category, showMap, filter);
            offersFragment.updateView();
        }
        return offersFragment;
    }

    /**
     * A nearby list is always built fresh with the preloaded offers and gets a back stack entry.
     */
    private void showOffersFragment(Category category, ArrayList<Offer> nearbyOffers) {
        if (offersFragment != null)
            FragmentUtils.createBuilder(this).remove(offersFragment);
        offersFragment = OffersFragment.newInstance(category, nearbyOffers, true);
        replaceFragment(offersFragment, true);
    }

    /**
     * Keeps the current map mode. If the top is an offers list showing the map, a new filter keeps
     * the map; from any other screen showMap is false. The category is null, so an existing list
     * keeps only what updateProperties does with null.
     */
    private OffersFragment showOffersFragment(Filter filter) {
        boolean showMap = (topFragment instanceof OffersFragment) && ((OffersFragment) topFragment).isShowMap();
        offersFragment = showOffersFragment(null, showMap, filter);
        return offersFragment;
    }

    private void showOfferDetailsFragment(Offer offer, boolean useTransition, ImageView itemImageView) {
        if (useTransition) {
            replaceFragment(OfferDetailsFragment.newInstance(offer), true, itemImageView);
        } else {
            replaceFragment(OfferDetailsFragment.newInstance(offer), true, itemImageView);
        }
    }

    private void showSavingFragment(Saving saving) {
        // Shown as a dialog with the tag "dialog", outside the main container and its back stack.
        SavingDialogFragment.newInstance(saving)
                .show(getSupportFragmentManager(), "dialog");
    }

    private SettingsFragment showSettingsFragment() {
        SettingsFragment settingsFragment = new SettingsFragment();
        replaceFragment(settingsFragment, false);
        return settingsFragment;
    }

    @Override
    public void applyForJob(String email, String subject, String id) {
        replaceFragment(JobApplyFragment.newInstance(email, subject, id), true);
    }

    @Override
    public void clearFilter() {
        // Stores a null filter and clears the search text, so the next search starts unfiltered.
        activityViewModel.repository.saveFilter(null);
        searchController.clearSearchText();
    }

    @Override
    public void editProfileGoPrevious() {
        pop();
    }

    @Override
    public void editPromoCodeReturn() {
        pop();
    }

    @Override
    public String getCurrentLocationId() {
        // In the job offers flow the id comes from the job location selection. Every other flow
        // uses the offers location.
        if (activityViewModel.getCurrentFlow() == JOB_OFFERS_FLOW) {
            return activityViewModel.getSelectedLocation().getId();
        }
        return activityViewModel.getLocationOffers().getId();
    }

    @Override
    public void goClubRulesFromSettings() {
        showClubRules();
    }

    @Override
    public void goContactsFromSettings() {
        showContacts();
    }

    @Override
    public void goEditProfileFromSettings() {
        showEditProfileFragment();
    }

    @Override
    public void goEditPromoCode() {
        replaceFragment(new EditPromoCodeFragment(), true);
    }

    @Override
    public void goLoginFromSettings() {
        showLogin();
    }

    @Override
    public void goResetPasswordFromSettings() {
        showResetPasswordFragment();
    }

    public void notifyJobOffersFragment(String locationId) {
        // Only a job offers list on top receives the new location. Otherwise the update is logged
        // and dropped.
        if (topFragment instanceof JobOffersFragment) {
            ((JobOffersFragment) topFragment).onLocationUpdate(locationId);
        } else {
            LogUtils.e("notifyJobOffersFragment", "not on top");
        }
    }

    @Override
    protected Class getViewModelClass() {
        return MainActivityViewModel.class;
    }

    @Override
    public void onBackPressed() {
        // Leaving the job offers list restores HOME_FLOW and puts the offers location back in the
        // toolbar before default handling pops the fragment. A back press from a job detail screen
        // keeps the job flow, because the list still lies below it.
        if (activityViewModel.getCurrentFlow() == JOB_OFFERS_FLOW) {
            if (topFragment instanceof JobOffersFragment) {
                activityViewModel.setCurrentFlow(HOME_FLOW);
                toolbarController.selectLocation(activityViewModel.getLocationOffers());
            }
        }
        super.onBackPressed();

    }

    public void onCancelSearchButtonPressed() {
        // Re-applies the stored filter only while an offers list is on top, which resets the
        // search to the saved filter.
        if (topFragment instanceof OffersFragment) {
            onNewFilterCreated(activityViewModel.getFilter());
        }
    }

    @Override
    public void onHomeCareersClicked() {
        showJobOffersFragment();
    }

    @Override
    public void onHomeCategoriesClicked(Category category) {
        // CAREERS opens job offers. TYPE_NEAR asks for a mandatory location with a progress
        // message and loads the nearest offers, which come back through the nearby observer. Any
        // other id opens an offers list whose map is shown only for ALL.
        if (category.getId().equals("CAREERS")) {
            onHomeCareersClicked();
        } else if (category.getId().equals("TYPE_NEAR")) {
            requestLocation(new LocationController.Callback() {
                @Override
                public void onLocation(Location location) {
                    // Hides the progress dialog that requestLocation showed while it waited for a
                    // fix.
                    getBaseUI().hideProgressDialog();
                    activityViewModel.loadNearestOffers(location);
                }

                @Override
                public void onLocationCanceled() {

                }
            }, getString(R.string.msg_getting_location), true, true);
        } else {
            showOffersFragment(category, category.getId().equals("ALL"));
        }
    }

    @Override
    public void onHomeJobOffersClicked(JobOffer offer) {
        showJobOfferDetailsFragment(offer);
    }

    @Override
    public void onHomeSavingClicked() {
        activityViewModel.loadSaving();
    }

    @Override
    public void onHomeShowSavingAnimation() {
        if (toolbarController != null) {
            toolbarController.startLeftIconAnimation();
        }
    }

    @Override
    public void onNewFilterCreated(Filter filter) {
        // A non-null filter takes the current search text and opens or updates the list. The
        // filter is saved even when it is null, which clears the stored one.
        if (filter != null) {
            showOffersFragment(filter.setSearchText(searchController.getSearchText()));
        }
        activityViewModel.saveFilter(filter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reused instances get push data here, because onCreate does not run again.
        checkForPushData(intent);
    }

    public void onNewLocationSelected(com.alnovo.codehospitality.model.unguarded.Location location) {
        // In the job offers flow the pick is stored as the job location and pushed to an open job
        // list. Otherwise the view model selects it for offers.
        if (activityViewModel.getCurrentFlow() == JOB_OFFERS_FLOW) {
            activityViewModel.saveLocationJobs(location);
            notifyJobOffersFragment(location.getId());
        } else {
            activityViewModel.selectLocation(location);
        }
    }

    @Override
    public void onOfferClicked(Offer offer, ImageView iv) {
        showOfferDetailsFragment(offer, false, iv);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The controller can still be null here if onCreate did not reach initView.
        if (toolbarController != null)
            toolbarController.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. The user observer sends the user to login when the fetched user is
        // missing or not ACTIVE.
        activityViewModel.reloadLocations();
        activityViewModel.fetchMyUser();
    }

    public void onSearchButtonPressed() {
        onNewFilterCreated(activityViewModel.getFilter());
    }

    /**
     * Tab handlers share one order. They restore the offers location if the job flow was active,
     * clear the back stack (which nulls topFragment), and swap the root only when the flow
     * changes. offersFragment is nulled so that the new list is built without another remove call
     * on a fragment that removeBottomFragment may already have dropped.
     */
    public void onTabFavouriteClick() {
        refreshOffersOnTabClick();
        clearBackStack();
        if (activityViewModel.getCurrentFlow() != FAVOURITES_FLOW) {
            activityViewModel.setCurrentFlow(FAVOURITES_FLOW);
            removeBottomFragment();
            offersFragment = null;
            bottomFragment = showOffersFragment(new Category("FAVOURITE"), false);
        }
    }

    public void onTabHomeClick() {
        refreshOffersOnTabClick();
        clearBackStack();
        // The null check makes the first home click from onCreate build the home screen even when
        // the stored flow already equals HOME_FLOW.
        if (activityViewModel.getCurrentFlow() != HOME_FLOW || bottomFragment == null) {
            activityViewModel.setCurrentFlow(HOME_FLOW);
            removeBottomFragment();
            bottomFragment = showHomeFragment();
        } else {
            LogUtils.d("onTabHomeClick", "bottomFragment : " + bottomFragment.isVisible());
        }
    }

    public void onTabSettingsClick() {
        refreshOffersOnTabClick();
        clearBackStack();
        if (activityViewModel.getCurrentFlow() != SETTINGS_FLOW) {
            activityViewModel.setCurrentFlow(SETTINGS_FLOW);
            removeBottomFragment();
            bottomFragment = showSettingsFragment();
        }
    }

    public void refreshOffersOnTabClick() {
        // Only the job flow changes the toolbar location, so switching tabs away from it shows the
        // offers location again.
        if (activityViewModel.getCurrentFlow() == JOB_OFFERS_FLOW) {
            toolbarController.selectLocation(activityViewModel.getLocationOffers());
        }

    }

    @Override
    public void requestGpsLocation(LocationController.Callback callback, String progressMessage, Boolean isMandatory, boolean showProgress) {
        requestLocation(callback, progressMessage, isMandatory, showProgress);
    }

    @Override
    public void resetPasswordGoPrevious() {
        pop();
    }

    @Override
    public void setSearchStatus(SearchStatus searchStatus) {
        searchController.setSearchStatus(searchStatus);
    }

    @Override
    public void setTabs(TabsStatus tabsStatus) {
        tabsController.setTabs(tabsStatus);
    }

    @Override
    public void setToolbar(ToolbarStatus toolbarStatus) {
        toolbarController.setToolbar(toolbarStatus);
    }

    /**
     * Most handlers act only when a matching fragment is on top, so updates that arrive while
     * another screen is showing are dropped. The exceptions are nearby offers, which open a new
     * list when none is on top, and offer details, which always open.
     */
    @Override
    protected void setObservers() {
        activityViewModel.getSavingLiveData().observe(this, saving -> {
            if (saving != null) {
                showSavingFragment(saving);
            }
        });
        activityViewModel.getUserFetched().observe(this, user -> {
            // A null user or any status other than "ACTIVE" sends the user to login and finishes
            // this activity.
            if (user == null || !user.getStatus().equals("ACTIVE")) {
                showLogin();
            }
        });
        activityViewModel.getLocationsUpdated().observe(this, locations -> {
                    // The toolbar gets every location list update, whatever screen is on top.
                    toolbarController.setLocations(locations);
                }
        );
        activityViewModel.getOffersUpdated().observe(this, filteredOffers -> {
            if (topFragment instanceof OffersFragment) {
                ((OffersFragment) topFragment).updateView();
            }
        });
        activityViewModel.getNearbyOffersUpdated().observe(this, nearestOffers -> {
                    // An open list is updated in place. Otherwise a TYPE_NEAR list is built from
                    // the nearby offers with a back stack entry.
                    if (topFragment instanceof OffersFragment) {
                        ((OffersFragment) topFragment).updateView((ArrayList<Offer>) nearestOffers, false);
                    } else {
                        showOffersFragment(new Category("TYPE_NEAR"), (ArrayList<Offer>) nearestOffers);
                    }
                }
        );
        activityViewModel.getFavoritesUpdated().observe(this, updatedOffers -> {
            if (topFragment instanceof OffersFragment) {
                ((OffersFragment) topFragment).updateFavorites();
            }
        });
        activityViewModel.getOfferNotUpdated().observe(this, offer -> {
            if (topFragment instanceof OffersFragment) {
                ((OffersFragment) topFragment).refreshList();
            }
        });
        activityViewModel.getCategoriesUpdated().observe(this, categories -> {
            if (topFragment instanceof HomeFragment) {
                ((HomeFragment) topFragment).setCategories();
            }
        });
        // Details opened from data, such as a push or an id extra, have no tapped image view to
        // share.
        activityViewModel.getOfferDetails().observe(this, (offer) -> showOfferDetailsFragment(offer, true, null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViewModel runs before initView and before the view model is used below, because the
        // controllers and loaders depend on activityViewModel.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        initViewModel(savedInstanceState);
        initView();

        activityViewModel.loadCategoriesIfNeeded();
        // After recreation the fragment manager restores the screens, so the home tab is clicked
        // only on a fresh start.
        if (savedInstanceState == null) {
            tabsController.clickOnHomeTab();
        }

        Intent intent = getIntent();
        String receivedOfferId = intent.getStringExtra(OFFER_ID);
        // On recreation the restored screens already hold the offer and the push.
        if (receivedOfferId != null && savedInstanceState == null) {
            activityViewModel.loadOfferDetails(receivedOfferId);
        }
        // Recorded here so that isActivityVisible can find this instance.
        MyApplication.getInstance().topActivity = this;
        if (savedInstanceState == null)
            checkForPushData(intent);
    }

    @Override
    public void showCancelSubscriptionExample() {
        // Opens a fixed help page in a custom tab outside the fragment container.
        ChromeTabUtils.openLink(this, "https://support.google.com/googleplay/answer/7018481");
    }

    private void showClubRules() {
        replaceFragment(SettingsWebViewFragment.newInstance(SettingsWebViewConstants.CLUB_RULES), true);
    }

    private void showContacts() {
        replaceFragment(SettingsWebViewFragment.newInstance(SettingsWebViewConstants.CONTACT_CODE), true);
    }

    private void showEditProfileFragment() {
        replaceFragment(new EditProfileFragment(), true);
    }

    private void showResetPasswordFragment() {
        replaceFragment(new ResetPasswordFragment(), true);
    }

    @Override
    public void showTermsAndConditionsApplyJob() {
        replaceFragment(SettingsWebViewFragment.newInstance(SettingsWebViewConstants.APPLY_JOB_POLICY), true);
    }

    @Override
    public void updateFavouriteOffer(Offer offer) {
        // The view model toggles the stored favourite state of the offer.
        activityViewModel.toggleFavorite(offer);
    }
}
