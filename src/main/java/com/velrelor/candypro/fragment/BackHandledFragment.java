package com.velrelor.candypro.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A fragment that gets the back key first: it tells its BackHandledInterface host that it is
 * the selected one, and the host asks onBackPressed before going back itself.
 */
public abstract class BackHandledFragment extends Fragment {

    /**
     * True when the fragment used the back key.
     */
    protected abstract boolean onBackPressed();

    public boolean handleBack() {
        return onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof BackHandledInterface) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }
}
