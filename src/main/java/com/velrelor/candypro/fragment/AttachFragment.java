/*
 * Fragment base that keeps the attaching activity in mContext, set each time onAttach runs.
 */
package com.velrelor.candypro.fragment;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public class AttachFragment extends Fragment {
	public Activity mContext;

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		this.mContext = context;
	}

}
