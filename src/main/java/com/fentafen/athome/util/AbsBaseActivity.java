/*
 * Base activity that keeps its own list of shown fragments, newest at index 0, next to the
 * FragmentManager back stack, and sends back keys, menu items, activity results and permission
 * results to the top of that list. showFragment and popBackStackSafely keep the two in step:
 * showFragment pushes onto both, except that the first fragment is never put on the back stack,
 * and popBackStackSafely pops both but never empties the list. onStop saves the stop time, which
 * onResume reads to decide whether to clear the saved pod data. onResume also compares the token
 * age with the app timeout to either broadcast a restart or check the session.
 */
package com.fentafen.athome.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fentafen.AtHome.R;
import com.fentafen.athome.BlockActivity;
import com.fentafen.athome.MobileApplication;
import com.fentafen.athome.PopUpCallActivity;
import com.fentafen.athome.fragments.AbsBaseFragment;
import com.fentafen.athome.fragments.FileAnExtensionFragment2;
import com.fentafen.athome.fragments.HelpCenterFragment;
import com.fentafen.athome.fragments.MoreInfoFragment;
import com.fentafen.athome.fragments.WebviewFragment;
import com.fentafen.athome.fragments.PopUpFragment;
import com.zalbetia.dxa.builder.prod.DXA;
import dialogs.AlertDialogConfig;
import app.analytics.ErrorReporter;
import app.main.MainActivityViewModel;
import app.home.HomePageFragment;
import app.network.AccountConfig;
import app.remote.TaxApiClient;
import utils.FileUtils;
import app.permissions.PermissionCodes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Abstract base class for the app's activities.
 * Keeps a stack of the fragments it has added.
 */
public abstract class AbsBaseActivity extends AppCompatActivity {
	/**
	 * Loading dialog shown by showPinDialog; dismissPinDialog and onDestroy drop it, and null
	 * means no dialog is tracked.
	 */
	private LoadingDialogFragment pinDialog;
	/**
	 * When non-null, onActivityResult hands results to this fragment instead of the top of
	 * fragmentStack.
	 */
	private DialogFragment activeFragment;
	/**
	 * Fragments added through showFragment, newest first, so index 0 is the top. The
	 * FragmentManager does not update it; entries leave only through popBackStackSafely or
	 * dropRemovedFragments.
	 */
	private ArrayList<Fragment> fragmentStack;
	/**
	 * "file:" path of the last image file created for a camera capture, read back through
	 * getPhotoUri.
	 */
	private String photoUri = null;
	/**
	 * Last connection-error dialog built; kept so that a new call can dismiss the one still
	 * showing.
	 */
	private AlertDialog alertDialog;

	/**
	 * The list is created here, before onCreate, so the lookup methods never see a null list.
	 */
	protected AbsBaseActivity() {
		fragmentStack = new ArrayList<>();
	}

	/**
	 * Builds fragment arguments from an intent: the data URI goes under "_uri", then every extra
	 * is copied in. A null intent gives an empty bundle, and an extra also named "_uri" replaces
	 * the URI because putAll runs last.
	 */
	public static Bundle createArguments(Intent intent) {
		Bundle args = new Bundle();
		if (intent == null) return args;
		Uri uri = intent.getData();
		if (uri != null) {
			args.putParcelable("_uri", uri);
		}
		if (intent.getExtras() != null) {
			args.putAll(intent.getExtras());
		}
		return args;
	}

	/**
	 * Used as the log tag for the analytics messages this class writes.
	 */
	protected abstract String getScreenName();
	/**
	 * Click handler for the positive button of the connection dialog; opens BlockActivity with
	 * MoreInfoFragment's class name in the "classname" extra.
	 */
	private void openBlockScreen(View v){
		Intent blockIntent = new Intent(this, BlockActivity.class);
		blockIntent.putExtra("classname", MoreInfoFragment.class.getName());
		startActivity(blockIntent);

	}

	/**
	 * On a grant, creates an image file, stores its "file:" path in photoUri, and opens a chooser
	 * for an image-capture intent whose EXTRA_OUTPUT is a FileProvider URI for that file. If
	 * creating the file throws, the error is logged and no camera is opened. On denial, the main
	 * web fragment's file upload is cancelled.
	 */
	private void handleCameraPermission(@NonNull int[] grantResults) {
		// An empty grantResults array, which Android sends when the request is interrupted, counts
		// as a denial.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// Open the camera
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = FileUtils.createImageFile();
				takePictureIntent.putExtra("PhotoPath", photoUri);
			} catch (IOException ex) {
				AnalyticsHelper.instance.error(getScreenName(), "Unable to create Image File", ex);
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				photoUri = "file:" + photoFile.getAbsolutePath();
				// The authority is the package name plus ".provider", so it must match the app's
				// declared provider; getUriForFile throws if the file lies outside that provider's
				// paths.
				Uri photoURI = FileProvider.getUriForFile(this,
						getApplicationContext().getPackageName() + ".provider",
						photoFile);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
			} else {
				takePictureIntent = null;
			}
			if (takePictureIntent != null) {
				// Request code 2 is the code the result handler sees for this capture.
				startActivityForResult(Intent.createChooser(takePictureIntent, "Open Camera"), 2);
			}
		} else {
			// getMainFragment returns the first WebviewFragment in the list, which need not be the
			// top fragment.
			getMainFragment().cancelFileUpload();
		}
	}

	private void handleLocationPermission(@NonNull int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// The hook is posted to the main thread 100 ms later instead of running inside the
			// permission callback.
			MobileApplication.postToMainThreadDelayed(this::onPermissionGrantedLocation, 100);
		}
	}

	protected void onPermissionGrantedLocation() {
		/* in case the subclass wants to do something */
	}

	private void handleStoragePermission(@NonNull int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			MobileApplication.postToMainThreadDelayed(this::onPermissionGrantedStorage, 100);

		}
	}

	protected void onPermissionGrantedStorage() {
		/* in case the subclass wants to do something */
	}

	/**
	 * Last step of back handling in onKeyDown and in SinglePaneActivity's back button. Returning
	 * true uses up the press; the default false lets normal handling go on.
	 */
	protected boolean onBackIntercepted() {
		return false;
	}

	/**
	 * Adds a fragment
	 *
	 * @param fragment the fragment to attach
	 * @param tag      a string tag that can be used to get the fragment from the Activity
	 */
	public void addFragment(Fragment fragment, String tag) {
		// The id argument is not used by showFragment; the container is picked from the tag.
		showFragment(fragment, tag, 0);
	}
	/**
	 * Adds the fragment and makes it the top of fragmentStack. Once state is saved nothing
	 * happens, since committing then would throw, so the fragment is not added anywhere. The tag
	 * "helpCenter" goes into the help overlay, and any other tag into root_container. Exceptions
	 * are reported, not thrown.
	 */
	public void showFragment(Fragment fragment, String tag, int id) {
		try {
			FragmentManager fm = getSupportFragmentManager();
			if (!fm.isStateSaved()) {
				FragmentTransaction ft = fm.beginTransaction();
				if (Objects.equals(tag, "helpCenter")){
					ft.add(R.id.help_fragment_overlay, fragment, tag);
				}else {
					ft.add(R.id.root_container, fragment, tag);
				}
				// Only when some fragment is already tracked is this transaction put on the back
				// stack and the old top hidden. This makes the first fragment a base that popping
				// never removes.
				if (fragmentStack.size() > 0) {
					ft.addToBackStack(tag);
					// getTopFragment is read before the new fragment is inserted at index 0, so
					// the hidden one is the old top.
					ft.hide(getTopFragment());
				}
				fragmentStack.add(0,fragment);
				ft.commit();
				DXA.getInstance(this)
						.startNewScreen(tag);
			}
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
	}

	/**
	 * Blanks the stored "DynamicPodData" string; onDestroy calls this, and so does onResume when
	 * the session has expired.
	 */
	public void clearDynamicPodData() {
		AppPreferences.instance.putString("DynamicPodData", "");
	}

	/*
		This method is used for PopUpCall functionality.
		This method allow us to open PopUpCallActivity by passing the URL in it
	 */
	public void openPopUpCall(String url) {
		try {
			Intent blockIntent = new Intent(this, PopUpCallActivity.class);
			blockIntent.putExtra("classname", PopUpFragment.class.getName());
			blockIntent.putExtra("url", url);
			// Request code 1013 marks this result when it comes back through onActivityResult.
			startActivityForResult(blockIntent, 1013);
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
	}

	public String getPhotoUri() {
		return photoUri;
	}

	/**
	 * @return the topmost fragment
	 */
	public Fragment getTopFragment() {
		// Returns null when nothing has been shown yet.
		if (fragmentStack.size() > 0) {
			return fragmentStack.get(0);
		}
		return null;
	}

	/**
	 * Drops from the managed list the fragments that are no longer added, once the back stack was
	 * popped at once (popBackStackImmediate).
	 */
	protected void dropRemovedFragments() {
		// Relies on isAdded, so this only drops fragments whose removal has already run, as after
		// popBackStackImmediate.
		fragmentStack.removeIf(fragment -> !fragment.isAdded());
	}

	/**
	 * @return the number of managed 'backstack' fragments
	 */
	public int getFragmentCount() {
		return fragmentStack.size();
	}

	/**
	 * Scans from the top down and returns the first HelpCenterFragment, or null if there is none.
	 */
	public HelpCenterFragment getHelpCenterFragment() {
		for (Fragment fragment:
				fragmentStack) {
				if (fragment instanceof HelpCenterFragment){
					return (HelpCenterFragment)fragment;
				}
		}
		return null;
	}
	/**
	 * Same top-down scan for the first HomePageFragment; returns null if there is none.
	 */
	public HomePageFragment getContentFragment() {
		for (int i = 0; i < fragmentStack.size(); i++) {
			Fragment f = fragmentStack.get(i);
			if (f instanceof HomePageFragment) {
				return (HomePageFragment)f;
			}
		}
		return null;
	}

	/**
	 * Same top-down scan for the first WebviewFragment; returns null if there is none.
	 */
	public WebviewFragment getMainFragment() {
		for (Fragment fragment:
			 fragmentStack) {
			if (fragment instanceof WebviewFragment){
				return (WebviewFragment)fragment;
			}
		}
		return null;
	}

	/**
	 * dismiss pin dialog
	 */
	protected void dismissPinDialog() {
		// The dismiss is skipped while the activity is finishing; the reference is then dropped,
		// and any exception is swallowed.
		try {
			if (pinDialog != null && !isFinishing()) {
				pinDialog.dismiss();
			}
			pinDialog = null;
		} catch (Exception e) {
			/* ignored */
		}
	}

	/**
	 * Pops one level without resuming the new top, and returns false whatever the pop did.
	 */
	public boolean handleBack() {
		popBackStackSafely(false);
		return false;
	}

	/**
	 * Pops the fragment back stack; the managed fragment list keeps at least one entry.
	 *
	 * @return true if the back stack was not empty
	 */
	public boolean popBackStackSafely(boolean isBackResume) {
		try {
			// With an empty back stack nothing changes and false is returned, so the base fragment
			// stays.
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				FragmentManager fm = getSupportFragmentManager();
				try {
					// popBackStack runs its transaction later, while fragmentStack below changes
					// at once.
					fm.popBackStack();
				} catch (IllegalStateException e) {
					AnalyticsHelper.instance.debug(getScreenName(), "Error: IllegalStateException on popBackStack.");
				}
				// The list always keeps one entry. With two tracked fragments the top is removed
				// and one is left; with one tracked fragment the list is not touched.
				if (fragmentStack.size() > 1) {
					// Popping FileAnExtensionFragment2 resets the preference that marks its second
					// screen as shown.
					if (fragmentStack.get(0) instanceof FileAnExtensionFragment2) {
						AppPreferences.instance.putBoolean("prefIsFileAnExtensionSecondScreenShown", false);
					}
					fragmentStack.remove(0);
				}
				// With isBackResume, the new top's onResume is called directly and DXA gets the
				// screen name "TAXES".
				if(isBackResume) {
					fragmentStack.get(0).onResume();
					DXA.getInstance(this)
							.startNewScreen("TAXES");
				}
				// Returns true once a pop was attempted, even if popBackStack threw
				// IllegalStateException and was only logged.
				return true;
			}

		} catch (Exception e) {
			ErrorReporter.report(e);
		}
		return false;
	}

	/**
	 * Replaces the fragment in the root container
	 *
	 * @param f   the fragment to attach
	 * @param tag a string tag that can be used to get the fragment from the Activity
	 */
	public void replaceFragment(Fragment f, String tag) {
		// Replaces the contents of root_container but leaves fragmentStack untouched, so
		// getTopFragment still returns the fragment that was tracked before. Like showFragment, it
		// does nothing once state is saved.
		try {
			FragmentManager fm = getSupportFragmentManager();
			if (!fm.isStateSaved()) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.root_container, f, tag);
				ft.commit();
				// The current DXA screen is stopped before the one named by tag is started.
				DXA.getInstance(this)
						.stopScreen();
				DXA.getInstance(this)
						.startNewScreen(tag);
			}
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
	}

	public void showConnectionErrorDialog(DialogInterface.OnClickListener onClickListener) {
		// Builds a dialog that can't be cancelled from a fixed NO_INTERNET config. The negative
		// button runs the caller's listener, and the positive button opens the block screen.
		final AlertDialogConfig alertDialogConfig = new AlertDialogConfig(
				R.string.poor_internet_connection,
				R.string.check_your_connection_web_view,
				R.string.more_info,
				R.string.alert_retry,
				MainActivityViewModel.AlertType.NO_INTERNET);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// A resource id of -1 in the config means no title or message, so that part is left out.
		if (alertDialogConfig.getTitleRes() != -1) {
			alertDialogBuilder.setTitle(getString(alertDialogConfig.getTitleRes()));
		}
		if (alertDialogConfig.getMessageRes() != -1) {
			alertDialogBuilder.setMessage(getString(alertDialogConfig.getMessageRes()));
		}

		alertDialogBuilder.setCancelable(false);

		alertDialogBuilder.setNegativeButton(getString(alertDialogConfig.getNegativeRes()), onClickListener);

		// The listener is null here and is replaced after show with a plain view click listener.
		// Pressing the button then opens the block screen without closing the dialog.
		alertDialogBuilder.setPositiveButton(getString(alertDialogConfig.getPositiveRes()), null);

		// A dialog that is still showing is dismissed first, so repeated calls leave only one on
		// screen.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}

		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		// getButton returns the buttons only after show has built the dialog's views, so these
		// calls must come after show.
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(this::openBlockScreen);
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
		alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
	}

	/**
	 * show pin dialog
	 */
	public void showPinDialog() {
		// Each call creates and shows a new LoadingDialogFragment under the tag "fragment_pin".
		// Exceptions, such as one thrown for showing after state is saved, are ignored.
		try {

			final FragmentManager fm = getSupportFragmentManager();
			pinDialog = new LoadingDialogFragment();
			pinDialog.show(fm, "fragment_pin");

		} catch (Exception e) {
			/* ignored */
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			AnalyticsHelper.instance.info(getScreenName(), "onActivityResult(" + requestCode + "," + resultCode + "," + data);
			// Results go to activeFragment when it is set, and to the top of fragmentStack
			// otherwise. Any exception in logging or dispatch is reported.
			if (activeFragment != null) {
				activeFragment.onActivityResult(requestCode, resultCode, data);
			} else {
				getTopFragment().onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// If ErrorReporter has recorded a crash, the activity finishes at once without setting up
		// its window.
		if (ErrorReporter.hasCrashed()) {
			finish();
			return;
		}
		// FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		AppConfig.instance.configureWindow(this);
		// no window background
		Window bgWin = this.getWindow();
		// With RGBA_8888 and a null background drawable, the window draws no background of its
		// own.
		bgWin.setFormat(PixelFormat.RGBA_8888);
		bgWin.setBackgroundDrawable(null);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		/* clear data stored in preferences */
		 clearDynamicPodData();

		pinDialog = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode,
							 KeyEvent event) {
		// A back press goes first to a visible help-center fragment, then to the top fragment's
		// handleBackPress if it is an AbsBaseFragment, then to onBackIntercepted. Default handling
		// runs only if none of these uses it up.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Looks the fragment up by the same tag that showFragment uses for the help overlay.
			HelpCenterFragment frag =(HelpCenterFragment)getSupportFragmentManager().findFragmentByTag("helpCenter");
			if (frag != null && frag.isVisible()) {
				frag.handleBackPress();
				return true;
			}
			/* allow fragments to override our default back navigation */
			if ((getTopFragment() instanceof AbsBaseFragment) && ((AbsBaseFragment)getTopFragment()).handleBackPress()){
				return true;
			}
			if (onBackIntercepted())return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the options menu be shown; nothing is inflated here.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The top fragment gets the item first, but only when it is an AbsBaseFragment.
		if ((getTopFragment() instanceof AbsBaseFragment) &&
				getTopFragment().onOptionsItemSelected(item))  {
				return true;
			}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Dispatches on the PermissionCodes request code. Other codes are ignored, and any
		// exception from a handler is logged, not thrown.
		try {
			if (requestCode == PermissionCodes.STORAGE) {
				handleStoragePermission(grantResults);
			} else if (requestCode == PermissionCodes.LOCATION) {
				handleLocationPermission(grantResults);
			} else if(requestCode == PermissionCodes.CAMERA) {
				handleCameraPermission(grantResults);
			}
		} catch (Exception ex){
			AnalyticsHelper.instance.info("OnRequestPermissionError", ex.toString());
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// The stop time is the one onStop saved. When none is stored, the current time is used
		// instead.
		String lastAppOnStopTimeStr=AppPreferences.instance.getString("AppOnStopTime", String.valueOf(System.currentTimeMillis()));
		long appOnStopTime = Long.parseLong(lastAppOnStopTimeStr);
		if(AppConfig.instance.isSessionExpired(System.currentTimeMillis(),appOnStopTime)) {
			clearDynamicPodData();
		}
		super.onResume();
		AppConfig.instance.configureWindow(this);
		// The token age is compared with the prefAppTimeout setting, in seconds. With the default
		// of 1740 the limit is 1,740,000 ms: a token 1,800,000 ms old sends the restart broadcast,
		// while one 1,000,000 ms old leads to a session check. A token time of 0 or less skips
		// both.
		long curl= System.currentTimeMillis();
		long tokenTime= AccountConfig.getTokenTime();
		if (tokenTime > 0) {
			final long SECOND_IN_MILLIS = 1000;
			long timeout=AppPreferences.instance.getInt("prefAppTimeout",
					1740) * SECOND_IN_MILLIS;
			long curlen=curl - tokenTime;
			AnalyticsHelper.instance.debug(getScreenName(), "session length=" + curlen);
			if (curlen > timeout) {
				// request an app restart
				sendBroadcast(new Intent("com.fentafen.AtHome.restart"));
			} else {
				TaxApiClient.instance.checkSession();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// The stop time is saved before super.onStop so that the next onResume can test the
		// session against it. A failure is logged with the screen name only.
		final long stopTime = System.currentTimeMillis();
		try {
			AppPreferences.instance.putString("AppOnStopTime",String.valueOf(stopTime));
			super.onStop();
		} catch (Exception e) {
			AnalyticsHelper.instance.info(getScreenName(), "Activity Stop");
		}
	}
}
