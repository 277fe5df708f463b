/*
 * Runs the search bar in MainActivity. It finds the cancel label, the search icon and the text
 * field, and hides the keyboard when the field loses focus. Enter or the keyboard search action
 * calls activity.onSearchButtonPressed. Cancel clears the text, tells the activity and hides the
 * keyboard. The whole bar's visibility comes from a SearchStatus through applyVisibility.
 */
package com.alnovo.codehospitality.ui.main.controllers;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.alnovo.codehospitality.R;
import com.alnovo.codehospitality.model.unguarded.SearchStatus;
import com.alnovo.codehospitality.ui.main.MainActivity;
import com.alnovo.codehospitality.utils.RippleUtils;
import com.alnovo.codehospitality.utils.SystemUtils;
import com.alnovo.codehospitality.views.fonts.GaleenTextView;

public class SearchController extends BaseController {
    private GaleenTextView tvCancelSearch;
    private ImageView ivSearchLeft;
    private EditText etSearch;

    public SearchController(MainActivity activity) {
        // The super constructor has already run initViews, so the views exist before the listeners
        // are attached.
        super(activity);

        setListeners(activity);
    }

    private void setListeners(MainActivity activity) {
        etSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                // this.activity is the base-class field, the same instance as the parameter.
                SystemUtils.hideKeyboard(this.activity, v);
            }
        });
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Triggers on a hardware Enter press (its down event only, as the up event follows it)
            // or on the keyboard's search action.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    && event.getAction() == KeyEvent.ACTION_DOWN
                    || actionId == EditorInfo.IME_ACTION_SEARCH)) {
                activity.onSearchButtonPressed();
            }
            // Returning false leaves the event unconsumed, so the editor's default handling still
            // runs.
            return false;
        });
        RippleUtils.setRippleEffectSquare(tvCancelSearch);
        tvCancelSearch.setOnClickListener((v) -> {
            // The text is cleared before the activity is told, so getSearchText returns an empty
            // string from then on.
            clearSearchText();
            activity.onCancelSearchButtonPressed();
            SystemUtils.hideKeyboard(this.activity, v);
        });
    }

    @Override
    void initViews() {
        // With a null activity the views stay unset.
        if (activity == null) return;
        tvCancelSearch = activity.findViewById(R.id.tvCancelSearch);
        ivSearchLeft = activity.findViewById(R.id.ivSearchLeft);
        etSearch = activity.findViewById(R.id.etSearch);
    }

    public void setSearchStatus(SearchStatus searchStatus) {
        // A null status shows the bar. Otherwise getShowView picks visible, gone or, for null,
        // invisible.
        if (searchStatus != null) {
            applyVisibility(searchStatus.getShowView());
        } else {
            applyVisibility(true);
        }
    }

    @Override
    int getViewId() {
        return R.id.searchView;
    }

    public void clearSearchText() {
        etSearch.setText("");
    }

    public String getSearchText() {
        return etSearch.getText().toString();
    }
}
