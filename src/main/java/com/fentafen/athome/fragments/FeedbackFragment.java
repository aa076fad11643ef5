/*
 * Shows a feedback form, sends its text through the tax API client and then closes the activity.
 * onCreateView inflates the layout, sets the host header and builds a FeedbackForm that wires the
 * views. On submit, the form checks the text length and shows a loading dialog. It then sends the
 * text on a new thread and posts back to the main thread, where it dismisses the dialog and shows
 * a success alert whose callback finishes the activity.
 */
package com.fentafen.athome.fragments;

import com.fentafen.athome.util.AppPreferences;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.analytics.AnalyticsTracker;
import app.remote.TaxApiClient;

import com.fentafen.AtHome.R;
import com.fentafen.athome.MobileApplication;
import com.fentafen.athome.api.model.request.SaveFeedBackData;
import com.fentafen.athome.util.AppConfig;
import com.fentafen.athome.util.ExternalLinkOpener;
import com.fentafen.athome.util.LoadingDialogFragment;

public class FeedbackFragment extends AbsBaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
		tracker.trackPageView("feedback", "FeedbackFragment");
		tracker.trackDecibelPageView("feedback");
		rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
		((TextView) requireActivity().findViewById(R.id.txtSinglePaneHeader)).setText(getString(R.string.feedback));
		new FeedbackForm(rootView);

		return rootView;
	}

	@Override
	public boolean handleBackPress() {
		// Back always hides the keyboard from the feedback field and finishes the host activity;
		// returning true stops any further back handling.
		AppConfig.INSTANCE.hideKeyboard(requireContext(), requireView().findViewById(R.id.edit_feedback_text));
		requireActivity().finish();
		return true;
	}

	@Override
	public String getLogTag() {
		return "FeedbackFragment";
	}


	static class FeedbackForm {
		private final EditText feedbackText;
		private final Context context;
		private LoadingDialogFragment pinDialog;

		public FeedbackForm(View view) {
			this.context = view.getContext();
			this.feedbackText = view.findViewById(R.id.edit_feedback_text);
			this.feedbackText.requestFocus();
			TextView submitBtn = (TextView) view.findViewById(R.id.submit_btn);
			submitBtn.setTypeface(AppConfig.INSTANCE.getTypeface(AppConfig.FontFamily.NOTO_SANS_BOLD));

			submitBtn.setOnClickListener(this::onSubmitClick);
			// Focus is requested a second time after 250 ms, and this delayed call is the one that
			// also shows the keyboard.
			MobileApplication.postToMainThreadDelayed(this::focusFeedbackText, 250);
		}

		private void onSubmitClick(View v) {
			onSubmit();
		}

		private void focusFeedbackText() {
			feedbackText.requestFocus(View.FOCUS_DOWN);
			AppConfig.INSTANCE.showKeyboard(feedbackText);
		}

		private void showSuccessAndClose() {
			dismissPinDialog();
			ExternalLinkOpener.INSTANCE.showAlertDialog("Success!", "Thanks for your feedback.",
					AppConfig.INSTANCE.getCurrentActivity(),
					false,
					((AppCompatActivity) context)::finish);
		}

		private void submitFeedback() {
			// This runs on the worker thread; the preference flag is set after saveFeedBack
			// returns, and the UI work is posted back to the main thread.
			TaxApiClient.INSTANCE.saveFeedBack(new SaveFeedBackData("", feedbackText.getText().toString()));
			AppPreferences.INSTANCE.putBoolean("hasSentFeedback", true);
			MobileApplication.postToMainThread(this::showSuccessAndClose);
		}

		protected String getString(int resId) {
			return context.getResources().getString(resId);
		}

		protected void dismissPinDialog() {
			try {
				// Dismiss is skipped while the current activity is missing or finishing, but the
				// reference is dropped in every case and any exception is ignored.
				if (pinDialog != null && AppConfig.INSTANCE.getCurrentActivity() != null && !AppConfig.INSTANCE.getCurrentActivity().isFinishing())
					pinDialog.dismiss();
				pinDialog = null;
			} catch (Exception e) {
			}
		}

		public void onSubmit() {
			AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
			tracker.trackEvent("feedback", "submit", "b");
			tracker.trackDecibelButtonClick("feedback", "submit");
			// Text shorter than 5 characters, such as "ok", shows only the error alert and nothing
			// is sent.
			if (feedbackText.getText().length() < 5) {
				ExternalLinkOpener.INSTANCE.showAlertDialog(null, getString(R.string.feedback_error_text),
						AppConfig.INSTANCE.getCurrentActivity(),
						false,
						null);
			} else {

				showPinDialog();
				new Thread(this::submitFeedback).start();
			}
		}

		protected void showPinDialog() {
			try {
				// With no current activity this throws and the exception is ignored, so submission
				// goes ahead without a loading dialog.
				FragmentManager ft = AppConfig.INSTANCE.getCurrentActivity().getSupportFragmentManager();
				pinDialog = new LoadingDialogFragment();
				pinDialog.show(ft, "fragment_pin");
			} catch (Exception e) {
			}
		}
	}
}
