/*
 * Shows a top-sheet dialog that sums up the current user's savings. The Saving object comes in
 * through the fragment arguments and is read back in onCreate, so it is present by the time
 * onCreateDialog runs. onCreateDialog sets the layout on a TopSheetDialog, then binds the views,
 * wires the close button and fills the text. The steps must run in that order, because
 * setListeners and setUpView use the fields that initView sets. Profile lines come from the
 * repository's current user, and everything else comes from the Saving.
 */
package com.alnovo.codehospitality.ui.main.saving;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.Saving;
import com.alnovo.codehospitality.repository.Repository;
import com.alnovo.codehospitality.repository.RepositoryFactory;
import com.alnovo.codehospitality.utils.RippleOnClickListener;
import com.alnovo.codehospitality.utils.RippleUtils;
import com.alnovo.codehospitality.views.fonts.GaleenTextView;
import com.github.techisfun.android.topsheet.TopSheetDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SavingDialogFragment extends AppCompatDialogFragment {

    /**
     * Bundle key under which newInstance stores the Saving and onCreate reads it back.
     */
    private static final String ARG_SAVING = "ARG_SAVING";

    private GaleenTextView tvUserName;
    private GaleenTextView tvCodeId;
    private GaleenTextView tvCountOffers;
    private ImageView ivClose;
    private GaleenTextView tvLastVisitName;
    private GaleenTextView tvLastVisitDate;
    private GaleenTextView tvMembershipDate;
    private GaleenTextView tvSaved;
    private GaleenTextView tvMsgSavingBase;
    private Saving saving;

    private Listener mListener;

    public SavingDialogFragment() {
    }

    /**
     * Looks the views up on the Dialog, not a View, because the layout is set on the
     * TopSheetDialog. It must run after setContentView, or every lookup returns null.
     */
    private void initView(Dialog view) {
        tvUserName = view.findViewById(R.id.tvUserName);
        tvCodeId = view.findViewById(R.id.tvCodeId);
        tvCountOffers = view.findViewById(R.id.tvCountOffers);
        ivClose = view.findViewById(R.id.ivClose);
        tvLastVisitName = view.findViewById(R.id.tvLastVisitName);
        tvLastVisitDate = view.findViewById(R.id.tvLastVisitDate);
        tvMembershipDate = view.findViewById(R.id.tvMembershipDate);
        tvSaved = view.findViewById(R.id.tvSaved);
        tvMsgSavingBase = view.findViewById(R.id.tvMsgSavingBase);
    }

    /**
     * Passes the Saving through the arguments Bundle rather than a field, so it is still there
     * when the system re-creates the fragment through the empty constructor.
     */
    public static SavingDialogFragment newInstance(Saving saving) {

        SavingDialogFragment fragment = new SavingDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SAVING, saving);
        fragment.setArguments(args);

        return fragment;
    }

    private void setListeners() {

        RippleUtils.setRippleEffect(ivClose);
        // Press Cancel(image) button:
        ivClose.setOnClickListener(
                new RippleOnClickListener() {
                    @Override
                    public void onClickListener(View v) {
                        dismiss();
                    }
                });
    }

    /**
     * Picks the wording by count. A count of 0 uses the "none" string and 1 uses the "one" string.
     * Any other value, e.g. 5, goes into the formatted string as its argument.
     */
    private void setOffersCount() {

        switch (saving.getUnlockedOffersCount()) {

            case 0: {

                tvCountOffers.setText(getString(R.string.saving_count_offers_none));
                break;
            }
            case 1: {

                tvCountOffers.setText(getString(R.string.saving_count_offers_one));
                break;
            }
            default: {

                tvCountOffers.setText(getString(R.string.saving_count_offers,
                        saving.getUnlockedOffersCount()));
                break;
            }
        }
    }

    /**
     * Prefers the ready-made currency-with-price text when it is non-null. Otherwise it formats
     * the currency and the saved amount as two separate arguments.
     */
    private void setSavedAmount() {

        if (saving.getCurrencyWithPrice() != null) {

            tvSaved.setText(getString(R.string.saving_saved_with_currency, saving.getCurrencyWithPrice()));
        } else {

            tvSaved.setText(getString(R.string.saving_saved, saving.getCurrency(), saving.getSavedAmount()));
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Set the listener.
        Fragment parent = getParentFragment();
        if (parent != null) {
            mListener = (Listener) parent;
        } else {
            mListener = (Listener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            saving = getArguments().getParcelable(ARG_SAVING);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The dialog uses this fragment's theme, and its views belong to this dialog instead of to
        // a view returned from onCreateView.
        TopSheetDialog topSheetDialog = new TopSheetDialog(getContext(), getTheme());
        topSheetDialog.setContentView(R.layout.fragment_saving_dialog);
        initView(topSheetDialog);
        setListeners();
        setUpView();
        return topSheetDialog;
    }

    @Override
    public void onDetach() {
        // Prevent leaking the Activity or memory.
        mListener = null;
        super.onDetach();
    }

    /**
     * Both dates are expected as yyyy-MM-dd strings. For example, "2020-03-05" is parsed and then
     * shown as weekday, day, month name and year in the default locale. A null or empty date
     * leaves its view untouched. An unparseable one prints the stack trace and also leaves the
     * view unchanged.
     */
    public void setUpView() {
        // Fill profile data.
        Repository repository = RepositoryFactory.provide();
        tvUserName.setText(String.format("%s %s", repository.getMyUser().getFirstName(), repository.getMyUser().getLastName()));
        tvCodeId.setText(getString(R.string.saving_code_id_lbl, repository.getMyUser().getCodeId()));
        // set count offers.
        setOffersCount();
        tvLastVisitName.setText(saving.getLastVisitName());
        setSavedAmount();
        tvMsgSavingBase.setText(saving.getMsgSavingBase());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        if (!TextUtils.isEmpty(saving.getDateOfLastVisit())) {
            try {
                Date date = sdf.parse(saving.getDateOfLastVisit());
                // Reuses the same formatter, switching it to the display pattern only after the
                // input has been parsed.
                sdf.applyLocalizedPattern("EEEE, d MMMM yyyy");
                tvLastVisitDate.setText(sdf.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(saving.getMembershipExpiryDate())) {
            // Switches the pattern back to the input format, because the block above may have left
            // the formatter on the display pattern.
            sdf.applyLocalizedPattern("yyyy-MM-dd");
            try {
                Date date = sdf.parse(saving.getMembershipExpiryDate());
                sdf.applyLocalizedPattern("EEEE, d MMMM yyyy");
                tvMembershipDate.setText(sdf.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public interface Listener {
    }
}
