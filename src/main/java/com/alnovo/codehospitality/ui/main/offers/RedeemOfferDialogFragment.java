/*
 * Bottom sheet that shows the current user's code id and full name, a place name, and a time and
 * date. newInstance stores the arguments, onCreate reads them and applies the sheet theme,
 * onCreateView binds the views, and onViewCreated marks the window secure, wires the close button
 * and fills the texts. The code id and name come from the repository's current user, not from the
 * arguments.
 */
package com.alnovo.codehospitality.ui.main.offers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.repository.Repository;
import com.alnovo.codehospitality.repository.RepositoryFactory;
import com.alnovo.codehospitality.utils.RippleOnClickListener;
import com.alnovo.codehospitality.utils.RippleUtils;
import com.alnovo.codehospitality.views.fonts.GaleenTextView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class RedeemOfferDialogFragment extends BottomSheetDialogFragment {
    private static final String ARG_CODE = "item_count";
    private static final String ARG_NAME = "ARG_NAME";
    private static final String ARG_DATE = "ARG_DATE";
    private String code;
    private String name;
    private GregorianCalendar date;
    private Listener mListener;
    private GaleenTextView tvCode;
    private GaleenTextView tvUserName;
    private GaleenTextView tvPlaceName;
    private GaleenTextView tvTime;
    private GaleenTextView tvDate;

    private ImageView ivClose;

    public RedeemOfferDialogFragment() {
    }

    private void initView(View view) {
        tvCode = view.findViewById(R.id.tvCode);
        tvUserName = view.findViewById(R.id.tvUserName);
        tvPlaceName = view.findViewById(R.id.tvPlaceName);
        tvTime = view.findViewById(R.id.tvTime);
        tvDate = view.findViewById(R.id.tvDate);
        ivClose = view.findViewById(R.id.ivClose);
    }

    public static RedeemOfferDialogFragment newInstance(String code, String name, GregorianCalendar date) {
        RedeemOfferDialogFragment fragment = new RedeemOfferDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CODE, code);
        args.putString(ARG_NAME, name);
        args.putSerializable(ARG_DATE, date);
        fragment.setArguments(args);
        return fragment;
    }

    private void setListeners() {
        RippleUtils.setRippleEffect(ivClose);
        ivClose.setOnClickListener(new RippleOnClickListener() {
            @Override
            public void onClickListener(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The listener comes from the parent fragment when there is one, otherwise from the host
        // context; a host that does not implement Listener makes the cast throw a
        // ClassCastException.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            mListener = (Listener) parentFragment;
        } else {
            mListener = (Listener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it is called in onCreate.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
        if (getArguments() != null) {
            code = getArguments().getString(ARG_CODE);
            name = getArguments().getString(ARG_NAME);
            date = (GregorianCalendar)getArguments().getSerializable(ARG_DATE);

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_redeem_offer_dialog, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays. The
        // window can be null, hence the check.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setListeners();
        setUpView();
    }

    /**
     * The date argument must not be null, since it is dereferenced here. A single formatter is
     * reused: "kk" gives a 24-hour hour from 1 to 24, so half past midnight shows as "24:30". The
     * second pattern spells out the weekday and month in the default locale.
     */
    public void setUpView(){
        Repository repository = RepositoryFactory.provide();
        tvCode.setText(repository.getMyUser().getCodeId());
        tvUserName.setText(String.format("%s %s", repository.getMyUser().getFirstName(), repository.getMyUser().getLastName()));
        tvPlaceName.setText(name);
        SimpleDateFormat sd = new SimpleDateFormat("kk:mm");
        tvTime.setText(sd.format(date.getTime()));
        sd.applyPattern("EEEE, dd MMMM yyyy");
        tvDate.setText(sd.format(date.getTime()));
    }


    /**
     * Has no methods; onAttach only requires the parent fragment or host to implement it.
     */
    public interface Listener {
    }
}
