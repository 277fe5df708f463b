/*
 * Lets the user pick a location from a spinner during registration and passes the updated user to
 * the hosting activity. The list arrives either through newInstance arguments, read in onCreate,
 * or later through setLocations, and the spinner is built only once a list exists. Each selection
 * writes the chosen location's id straight into user, so goNext has nothing to validate and only
 * forwards the user. Both toolbar actions are wired here: back goes to baseListener and next calls
 * goNext directly.
 */
package com.alnovo.codehospitality.ui.login.register;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.guarded.User;
import com.alnovo.codehospitality.model.unguarded.Location;
import com.alnovo.codehospitality.ui.login.base.RegisterFragment;
import com.alnovo.codehospitality.utils.AnalyticsHelper;
import com.alnovo.codehospitality.utils.CodeUtils;
import com.alnovo.codehospitality.utils.RippleOnClickListener;

import java.util.ArrayList;

public class RegisterSelectLocationFragment extends RegisterFragment {

    /**
     * The argument key under which newInstance stores the list and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";

    private ArrayList<Location> locations;

    private OnFragmentInteractionListener mListener;

    private ArrayAdapter<Location> locationsAdapter = null;

    private Spinner spLocation;

    public RegisterSelectLocationFragment() {
        // Required empty public constructor
    }

    public static RegisterSelectLocationFragment newInstance(ArrayList<Location> locations) {
        RegisterSelectLocationFragment fragment = new RegisterSelectLocationFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PARAM1, locations);
        fragment.setArguments(args);
        return fragment;
    }

    private void setSpinner() {
        // ArrayAdapter shows each Location's toString() in the tvText view of location_item, and
        // the drop-down rows use a separate layout.
        locationsAdapter = new ArrayAdapter<>(getContext(), R.layout.location_item, R.id.tvText, locations);
        locationsAdapter.setDropDownViewResource(R.layout.location_item_drop_down);

        spLocation.setAdapter(locationsAdapter);
        spLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                // Every selection overwrites the user's location id at once, so leaving the step
                // keeps the last choice without any further step.
                Location selected = (Location) parent.getItemAtPosition(position);
                if(selected != null) {
                    user.setLocationId(selected.getId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Called after the adapter and listener are attached, so it works on a populated spinner
        // with the listener already in place.
        CodeUtils.selectUserLocation(user, spLocation, locations);
        hideKeyboard();
    }

    @Override
    public boolean goNext() {
        // With no validation on this step it returns true even when no listener is attached.
        if(mListener != null) {
            mListener.registerLocationGoNext(user);
        }
        return true;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the list given to newInstance; without arguments, locations stays null until
        // setLocations is called.
        if (getArguments() != null) {
            locations = getArguments().getParcelableArrayList(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_select_location, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.get(this.getContext()).logScreen(getActivity(), "Register Select Location");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hideKeyboard();
        // The spinner is built here only when a list already arrived; otherwise setLocations
        // builds it later.
        if(locations != null) {
            setSpinner();
        }
    }

    /**
     * Replaces the list and rebuilds the adapter, so the view must already be created for
     * spLocation to exist.
     */
    public void setLocations(ArrayList<Location> locations) {
        this.locations = locations;
        setSpinner();
    }

    private void initView(View view) {
        spLocation = view.findViewById(R.id.spLocation);
    }

    @Override
    public EditText getFirstFocusableEt() {
        return null;
    }

    @Override
    public EditText getLastClickableEt() {
        return null;
    }

    @Override
    public void initToolbar() {
        initToolbar(
                true, true,
                getString(R.string.title_register_location),
                new RippleOnClickListener() {
                    @Override
                    public void onClickListener(View v) {
                        if (baseListener != null) {
                            baseListener.registerGoPrevious(user);
                        }
                    }
                },
                new RippleOnClickListener() {
                    @Override
                    public void onClickListener(View v) {
                        goNext();
                    }
                }
        );
    }

    public interface OnFragmentInteractionListener {
        void registerLocationGoNext(User user);
    }
}
