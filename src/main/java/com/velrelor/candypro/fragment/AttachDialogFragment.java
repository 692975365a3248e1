/*
 * Dialog fragment base that records the activity it is attached to in a public field for
 * subclasses.
 */
package com.velrelor.candypro.fragment;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;

public class AttachDialogFragment extends DialogFragment {
    public Activity mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }
}
