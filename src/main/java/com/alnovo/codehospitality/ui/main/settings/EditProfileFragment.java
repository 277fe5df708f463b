/*
 * Lets the signed-in user edit their profile fields and choose a location and a job category from
 * spinners, then submits the changes through SettingsViewModel. onCreate loads the spinner lists
 * from the repository, with a placeholder heading the job categories, and gets the view model.
 * onCreateView inflates and binds the views and attaches the listeners. onViewCreated registers
 * the observers, reads the current user, fills the fields and spinners, and asks the view model to
 * reload job categories. That reload returns through an observer that rebuilds the category
 * spinner. A valid submit writes the edits into the user and sends it, and the profile-updated
 * observer then takes the host back through OnFragmentInteractionListener, which onAttach requires
 * the host to implement.
 */
package com.alnovo.codehospitality.ui.main.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.guarded.User;
import com.alnovo.codehospitality.model.unguarded.InfoMessage;
import com.alnovo.codehospitality.model.unguarded.JobCategory;
import com.alnovo.codehospitality.model.unguarded.Location;
import com.alnovo.codehospitality.model.unguarded.SearchStatus;
import com.alnovo.codehospitality.model.unguarded.TabsStatus;
import com.alnovo.codehospitality.model.unguarded.ToolbarStatus;
import com.alnovo.codehospitality.repository.Repository;
import com.alnovo.codehospitality.repository.RepositoryFactory;
import com.alnovo.codehospitality.ui.main.base.BaseAuthorizeFragment;
import com.alnovo.codehospitality.utils.CodeUtils;
import com.alnovo.codehospitality.utils.EtValidator;
import com.alnovo.codehospitality.utils.RippleOnClickListener;
import com.alnovo.codehospitality.utils.RippleUtils;
import com.alnovo.codehospitality.utils.StringUtils;
import com.alnovo.codehospitality.utils.SystemUtils;
import com.alnovo.codehospitality.views.fonts.GaleenTextInputEditTextView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

public class EditProfileFragment extends BaseAuthorizeFragment {

    /**
     * Shared source of the current user, the job categories and the locations.
     */
    private final Repository repository = RepositoryFactory.provide();

    private TextInputLayout inputFirstName;
    private GaleenTextInputEditTextView etFirstName;
    private TextInputLayout inputLastName;
    private GaleenTextInputEditTextView etLastName;
    private TextInputLayout inputEmail;
    private GaleenTextInputEditTextView etEmail;
    private TextInputLayout inputWorkplace;
    private GaleenTextInputEditTextView etWorkplace;
    private TextInputLayout inputJob;
    private GaleenTextInputEditTextView etJob;
    private TextInputLayout inputCountry;
    private GaleenTextInputEditTextView etCountry;
    private TextInputLayout inputCity;
    private GaleenTextInputEditTextView etCity;
    private TextInputLayout inputPostalCode;
    private GaleenTextInputEditTextView etPostalCode;
    private TextView btnUpdate;
    private Spinner spLocation;
    private Spinner spJobCategory;

    /**
     * Set in onViewCreated from the repository. doUpdate writes the edits straight into this
     * object before sending it.
     */
    private User user;
    /**
     * Backs the location spinner. It is never null after loadLocations, though it may be empty.
     */
    private ArrayList<Location> locations;
    /**
     * Backs the job-category spinner. Index 0 is always the placeholder with an empty id.
     */
    private ArrayList<JobCategory> jobCategories;

    private SettingsViewModel viewModel;

    private OnFragmentInteractionListener mListener;

    public EditProfileFragment() {
        // Required empty public constructor
    }

    private void initView(final View p_view) {

        inputFirstName = p_view.findViewById(R.id.inputFirstName);
        etFirstName = p_view.findViewById(R.id.etFirstName);
        inputLastName = p_view.findViewById(R.id.inputLastName);
        etLastName = p_view.findViewById(R.id.etLastName);
        inputEmail = p_view.findViewById(R.id.inputEmail);
        etEmail = p_view.findViewById(R.id.etEmail);
        inputWorkplace = p_view.findViewById(R.id.inputWorkplace);
        etWorkplace = p_view.findViewById(R.id.etWorkplace);
        inputJob = p_view.findViewById(R.id.inputJob);
        etJob = p_view.findViewById(R.id.etJob);
        etCountry = p_view.findViewById(R.id.etCountry);
        inputCountry = p_view.findViewById(R.id.inputCountry);
        inputCity = p_view.findViewById(R.id.inputCity);
        etCity = p_view.findViewById(R.id.etCity);
        inputPostalCode = p_view.findViewById(R.id.inputPostalCode);
        etPostalCode = p_view.findViewById(R.id.etPostalCode);

        btnUpdate = p_view.findViewById(R.id.btnUpdate);
        spLocation = p_view.findViewById(R.id.spLocation);
        spJobCategory = p_view.findViewById(R.id.spJobCategory);
    }

    /**
     * Writes only non-empty values, so a missing profile field keeps whatever the layout shows.
     * The email caret is moved to the end of the text, or to 0 when the text is null.
     */
    private void populateView() {

        if (user != null) {

            if (!TextUtils.isEmpty(user.getFirstName())) {

                etFirstName.setText(user.getFirstName());
            }
            if (!TextUtils.isEmpty(user.getLastName())) {

                etLastName.setText(user.getLastName());
            }
            if (!TextUtils.isEmpty(user.getEmail())) {

                etEmail.setText(user.getEmail());
                CharSequence text = etEmail.getText();

                etEmail.setSelection(text != null ? text.length() : 0);
            }
            if (!TextUtils.isEmpty(user.getEmployer())) {

                etWorkplace.setText(user.getEmployer());
            }
            if (!TextUtils.isEmpty(user.getJobTitle())) {

                etJob.setText(user.getJobTitle());
            }
            if (!TextUtils.isEmpty(user.getCountry())) {

                etCountry.setText(user.getCountry());
            }
            if (!TextUtils.isEmpty(user.getCity())) {

                etCity.setText(user.getCity());
            }
            if (!TextUtils.isEmpty(user.getZipCode())) {

                etPostalCode.setText(user.getZipCode());
            }
        }
    }

    /**
     * Runs when the view model reports new categories. It re-reads the repository into a fresh
     * list, then builds a new adapter and reselects the user's category.
     */
    private void reloadJobCategories() {

        loadJobCategories();
        setJobCategoriesSpinner();
    }

    /**
     * Each JobCategory's text goes into R.id.tvText. ArrayAdapter uses the item's toString for
     * this text. Selecting the user's current category is handed to CodeUtils with the same list
     * the adapter holds.
     */
    private void setJobCategoriesSpinner() {

        // Create an ArrayAdapter with the job category item layouts.
        ArrayAdapter<JobCategory> adapter = new ArrayAdapter<>(getContext(),
                R.layout.job_category_item, R.id.tvText, jobCategories);
        adapter.setDropDownViewResource(R.layout.job_category_item_drop_down);
        spJobCategory.setAdapter(adapter);

        CodeUtils.selectUserJobCategory(user, spJobCategory, jobCategories);
    }

    private void setListeners() {

        RippleUtils.setRippleEffectCircle(btnUpdate);
        // Press Update button:
        btnUpdate.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View v) {

                doUpdate();
            }
        });

        etJob.setOnEditorActionListener((textView, actionId, event) -> {
            // && binds tighter than ||, so this fires on an Enter key press (its down event only) or
            // on the Done action.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                // On failed validation, returning true consumes the action, so the keyboard stays
                // up and the errors stay visible. On success, the keyboard is hidden and false
                // lets the default handling go on.
                if (!doUpdate()) {
                    return true;
                }
                SystemUtils.hideKeyboard(getActivity(), etJob);
            }
            return false;
        });
    }

    private void setSpinner() {

        // Create an ArrayAdapter with the location item layouts.
        ArrayAdapter<Location> adapter = new ArrayAdapter<>(getContext(),
                R.layout.location_item, R.id.tvText, locations);
        adapter.setDropDownViewResource(R.layout.location_item_drop_down);
        spLocation.setAdapter(adapter);

        // The selection is set against the same list the adapter was built from, so positions
        // match.
        CodeUtils.selectUserLocation(user, spLocation, locations);
    }

    /**
     * Returns true only when an update request was actually sent. `&=` always evaluates its right
     * side, so every validator runs and each invalid field shows its own error at once. It does
     * not stop at the first failure.
     */
    private boolean doUpdate() {

        Location location = (Location) spLocation.getSelectedItem();
        JobCategory jobCategory = (JobCategory) spJobCategory.getSelectedItem();

        boolean isValid = EtValidator.isValidEmail(getActivity(), etEmail, inputEmail,
                etEmail.getText() != null ? etEmail.getText().toString() : "", getString(R.string.err_register_email));
        isValid &= EtValidator.isNotEmptyField(getActivity(), etJob, inputJob,
                etJob.getText() != null ? etJob.getText().toString() : "", getString(R.string.err_no_job));
        isValid &= EtValidator.isNotEmptyField(getActivity(), etWorkplace, inputWorkplace,
                etWorkplace.getText() != null ? etWorkplace.getText().toString() : "", getString(R.string.err_no_employer));
        isValid &= EtValidator.isNotEmptyField(getActivity(), etLastName, inputLastName,
                etLastName.getText() != null ? etLastName.getText().toString() : "", getString(R.string.err_empty_family));
        isValid &= EtValidator.isNotEmptyField(getActivity(), etFirstName, inputFirstName,
                etFirstName.getText() != null ? etFirstName.getText().toString() : "", getString(R.string.err_empty_name));
        isValid &= EtValidator.isNotEmptyField(getActivity(), etCountry, inputCountry,
                etCountry.getText() != null ? etCountry.getText().toString() : "", getString(R.string.err_empty_country));
        isValid &= EtValidator.isNotEmptyField(getActivity(), etCity, inputCity,
                etCity.getText() != null ? etCity.getText().toString() : "", getString(R.string.err_empty_city));
        isValid &= EtValidator.isNotEmptyField(getActivity(), etPostalCode, inputPostalCode,
                etPostalCode.getText() != null ? etPostalCode.getText().toString() : "", getString(R.string.err_empty_postal_code));

        if (isValid) {
            // With no selected location nothing is sent and no message is shown. The method simply
            // returns false.
            if (location != null) {
                // The placeholder has an empty id, so leaving it selected shows the "job category
                // required" message instead of sending.
                if (jobCategory != null && !StringUtils.isNullOrEmpty(jobCategory.getId())) {

                    user.setEmployer(etWorkplace.getText().toString());
                    user.setJobTitle(etJob.getText().toString());
                    user.setEmail(etEmail.getText().toString());
                    user.setFirstName(etFirstName.getText().toString());
                    user.setLastName(etLastName.getText().toString());
                    user.setLocationId(location.getId());
                    // Job category.
                    user.setJobCategoryId(jobCategory.getId());
                    // Country.
                    user.setCountry(etCountry.getText().toString());
                    // City.
                    user.setCity(etCity.getText().toString());
                    // Postal code.
                    user.setZipCode(etPostalCode.getText().toString());

                    // The edits are already written into the shared user object before the request
                    // goes out. The result comes back through the profile-updated observer.
                    sendUpdateProfile(user);
                    return true;
                } else {
                    getBaseUI().showMessage(new InfoMessage(R.string.err_job_category_required));
                }
            }
        }
        return false;
    }

    /**
     * Builds a new list on each call rather than clearing the old one, so an adapter still holding
     * the previous list is not changed under it. A null result from the repository leaves only the
     * placeholder.
     */
    protected void loadJobCategories() {

        JobCategory plug = new JobCategory();
        plug.setId("");
        plug.setName("tap to select");

        ArrayList<JobCategory> jobCategs = new ArrayList<>();

        jobCategs.add(plug);
        ArrayList<JobCategory> jobCats = repository.getJobCategories();
        if (jobCats != null) {
            jobCategs.addAll(jobCats);
        }

        this.jobCategories = jobCategs;
    }

    protected void loadLocations() {

        ArrayList<Location> locs = repository.getLocations();
        // A null result becomes an empty list, so the spinner adapter always gets a list.
        this.locations = locs != null ? locs : new ArrayList<>();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Fails fast at attach time, so the null checks before editProfileGoPrevious only
            // guard the period after detach.
            throw new RuntimeException(context + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadJobCategories();
        loadLocations();

        // Scoped to this fragment, so it survives configuration changes for as long as the
        // fragment does. It is also handed to the base UI.
        viewModel = ViewModelProviders.of(this).get(SettingsViewModel.class);
        getBaseUI().setBaseViewModel(viewModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        initView(view);
        setListeners();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that observer or toolbar callbacks arriving after detach are skipped by their
        // null checks.
        mListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here with the view lifecycle owner, so each new view gets fresh observers and
        // the old ones stop when their view is destroyed.
        setObservers();
        // The user must be read before populateView and the spinner setup, because both read this
        // field.
        user = repository.getMyUser();

        populateView();
        SystemUtils.hideKeyboard(getActivity(), etFirstName);

        setSpinner();
        setJobCategoriesSpinner();
        // Requests fresh categories. The spinner built just above from cached data is rebuilt when
        // the job-categories observer fires.
        viewModel.loadJobCategories();
    }

    /**
     * Stores the user in the view model first, because updateProfile takes no argument and sends
     * what was stored.
     */
    public void sendUpdateProfile(User user) {
        viewModel.setUserToUpdate(user);
        viewModel.updateProfile();
    }

    protected void setObservers() {

        viewModel.getProfileUpdated().observe(getViewLifecycleOwner(),
                v -> {
                    // Go to previous screen:
                    if (mListener != null) {
                        mListener.editProfileGoPrevious();
                    }
                });

        // The emitted value is ignored, and reloadJobCategories reads the categories from the
        // repository again.
        viewModel.getJobCategoriesUpdated().observe(getViewLifecycleOwner(), jobCategoriesUpdated -> {
            reloadJobCategories();
        });
    }

    /**
     * Hides search while this screen is shown.
     */
    @Override
    public SearchStatus getSearchStatus() {
        return new SearchStatus()
                .setShowSearch(false);
    }

    /**
     * Hides the tabs while this screen is shown.
     */
    @Override
    public TabsStatus getTabsStatus() {
        return new TabsStatus()
                .setShowTabs(false);
    }

    /**
     * Shows the toolbar with the profile title and only its left item visible. A click on that
     * item goes back the same way a successful update does.
     */
    @Override
    public ToolbarStatus getToolbarStatus() {
        return new ToolbarStatus()
                .setShowToolbar(Boolean.TRUE)
                .setVisibleLeft(true)
                .setVisibleRight1(false)
                .setVisibleRight2(false)
                .setVisibleSpinner(false)
                .setTitle(getString(R.string.your_profile))
                .setLeftClick(view -> {
                    if (mListener != null) {
                        mListener.editProfileGoPrevious();
                    }
                });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {

        /**
         * Back to previous screen.
         */
        void editProfileGoPrevious();
    }
}
