/*
 * A loading dialog that can't be cancelled, with no title bar and a see-through window background,
 * so only the fragment_loading_dialog layout shows.
 */
package com.fentafen.athome.util;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.fentafen.AtHome.R;

/**
 * The dialog fragment with transparent background
 *
 */
public class LoadingDialogFragment extends DialogFragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setCancelable on the Dialog itself stops back presses and outside touches from closing
		// it.
		this.getDialog().setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState) {
		// remove title bar
		this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Color 0 is fully transparent, which removes the dialog's default window background.
		this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		return inflater.inflate(R.layout.fragment_loading_dialog, container);
	}
}
