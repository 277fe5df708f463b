package com.alnovo.codehospitality.ui.base;

import androidx.fragment.app.Fragment;

import com.alnovo.codehospitality.repository.Repository;
import com.alnovo.codehospitality.repository.RepositoryFactory;

/**
 * Base of the screens' fragments: the repository and the fragment's BaseUI.
 */
public class BaseFragment extends Fragment {

    protected Repository repository = RepositoryFactory.provide();

    private BaseUI baseUI;

    /**
     * Made on first use, so it works from onCreate, before the view exists.
     */
    public BaseUI getBaseUI() {
        if (baseUI == null) baseUI = new BaseUI(this, getContext());
        return baseUI;
    }
}
