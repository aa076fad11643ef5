/*
 * Runs the chat feed screen for its activity. initialize inflates the layout and builds the
 * presenter from the module builder, using this delegate, the app context and a view taken from
 * the feed component. It then sets up the toolbar and status bar and restores saved state. After
 * that, the activity's lifecycle, menu, permission and activity-result callbacks are forwarded to
 * the presenter, and each is skipped while no presenter exists. Image capture, image picking and
 * permission requests carry request codes that the result handlers map back to presenter calls, so
 * setComponent must run before initialize for a view to be supplied.
 */
package com.salesforce.android.chat.ui.internal.chatfeed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.salesforce.android.chat.ui.internal.mvp.FeedComponent;
import servicechat.R;
import com.salesforce.android.service.common.utilities.intents.SessionManager;
import com.salesforce.android.service.common.utilities.validation.Preconditions;

/**
 * Handles the logic of the {@link ChatFeedActivity} on its behalf.
 */
public class ChatFeedActivityDelegate {
    /**
     * Activity-result codes; onActivityResult tells the capture result from the pick result by
     * these values.
     */
    private static final int IMAGE_CAPTURED = 11;
    private static final int IMAGE_PICKED = 10;

    /**
     * Permission request codes; onRequestPermissionsResult picks the presenter callback by these
     * three distinct values.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 21;
    private static final int REQUEST_GALLERY_PERMISSION = 20;
    private static final int REQUEST_FILE_PERMISSION = 22;

    private final ChatFeedActivity activity;
    private final ChatFeedModule.Builder chatFeedModule;
    private RecyclerView messageFeed;
    private FeedComponent feedComponent;

    /**
     * Used for the Marshmallow checks in hasPermissions and requestPermissions. The builder sets
     * it to the running SDK, and its package visibility lets it be overridden.
     */
    int sdkVersion;
    private ChatFeedPresenter presenter;

    private ChatFeedActivityDelegate(ChatFeedActivityDelegateBuilder builder) {
        this.activity = builder.activity;
        this.chatFeedModule = builder.chatFeedModule;
        this.sdkVersion = builder.sdkVersion;
    }

    public void announce(CharSequence message) {
        if (messageFeed != null) {
            messageFeed.announceForAccessibility(message);
        }
    }

    public void finish() {
        activity.finish();
    }

    /**
     * @return The context of the activity.
     */
    public Context getContext() {
        return activity;
    }

    /**
     * @return {@code true} if have the necessary permissions to capture an image with the camera.
     */
    boolean hasCameraPermission() {
        // On Q and later only CAMERA is checked; older releases also need WRITE_EXTERNAL_STORAGE.
        // This check reads Build.VERSION.SDK_INT, not sdkVersion.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return hasPermissions(Manifest.permission.CAMERA);
        }
        return hasPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    boolean hasStoragePermission() {
        return hasPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    boolean hasMediaPermission() {
        return hasPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Launch a activity with an implicit intent to capture an image.
     */
    void launchImageCapture(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the image to this uri, so onActivityResult reads no result data
        // for a capture and onImageCaptured takes no argument.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // If no installed app handles the intent, nothing is launched and the presenter gets no
        // callback.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, IMAGE_CAPTURED);
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (presenter == null) {
            return;
        }
        // Any result other than RESULT_OK, for either request code, is reported as a cancelled
        // attachment.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == IMAGE_PICKED) {
                presenter.onImagePicked(data.getData());
            } else if (requestCode == IMAGE_CAPTURED) {
                presenter.onImageCaptured();
            }
        } else {
            presenter.onAttachmentCancelled();
        }
    }

    /**
     * @return A boolean that indicates whether the presenter is active or not.
     */
    boolean isPresenterActive() {
        return presenter != null && presenter.isActive();
    }

    void initialize(Bundle savedInstanceState) {
        // The content view must be set before the findViewById calls below, or they return null.
        activity.setContentView(R.layout.chat_feed_activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        messageFeed = activity.findViewById(R.id.chat_message_feed);

        // Without a feed component, a null view is passed to the module builder.
        ChatFeedView view = feedComponent != null
                ? (ChatFeedView) feedComponent.get(1)
                : null;

        presenter = chatFeedModule.activity(this)
                .appContext(activity.getApplicationContext())
                .view(view)
                .build();
        Preconditions.checkNotNull(presenter);

        // Have the presenter inflate their view, set onto the root.
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        // The presenter inflates its own view into the content root, so the toolbar lookup below
        // depends on that view being in place first.
        presenter.createView(inflater, rootView);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);

        activity.setSupportActionBar(toolbar);
        // Fails fast if setting the toolbar did not produce an action bar, before the title and
        // home description are set on it.
        Preconditions.checkNotNull(activity.getSupportActionBar());
        activity.getSupportActionBar().setTitle(null);
        activity.getSupportActionBar().setHomeActionContentDescription(R.string.chat_end_session_content_description);

        presenter.setToolbar(toolbar);

        Window window = activity.getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and the translucent flag cleared so that
        // setStatusBarColor takes effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.salesforce_brand_primary));

        // Check if we should restore the presenter
        if (presenter != null && savedInstanceState != null) {
            presenter.restoreState(savedInstanceState);
        }
    }

    boolean onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // With no presenter, false is returned, so no menu is shown.
        return presenter != null && presenter.createOptionsMenu(menu, inflater);
    }

    void onDestroy() {
        if (presenter != null) {
            presenter.onDestroyView();
        }
    }

    boolean onOptionsItemSelected(MenuItem item) {
        return presenter != null && presenter.onOptionsItemSelected(item);
    }

    void onRequestPermissionsResult(int requestCode, @NonNull int[] grantResults) {
        if (presenter == null) {
            return;
        }

        // A single denial among several permissions counts as denied. For example, results of
        // [GRANTED, DENIED] call onPermissionDenied. An empty result array counts as all granted.
        if (!allGranted(grantResults)) {
            presenter.onPermissionDenied();
            return;
        }

        if (requestCode == REQUEST_GALLERY_PERMISSION) {
            presenter.onGalleryPermissionGranted();
        } else if (requestCode == REQUEST_CAMERA_PERMISSION) {
            presenter.onCameraPermissionGranted();
        } else if (requestCode == REQUEST_FILE_PERMISSION) {
            presenter.onFilePermissionGranted();
        }
    }

    void onSaveInstanceState(@NonNull Bundle outState) {
        if (presenter != null) {
            presenter.onSaveInstanceState(outState);
        }
    }

    void requestCameraPermission() {
        // The permission sets match hasCameraPermission, so a successful request satisfies that
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requestPermissions(REQUEST_CAMERA_PERMISSION, Manifest.permission.CAMERA);
        } else {
            requestPermissions(REQUEST_CAMERA_PERMISSION,
                    Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    void requestGalleryPermission() {
        requestPermissions(REQUEST_GALLERY_PERMISSION, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    void requestFilePermission() {
        requestPermissions(REQUEST_FILE_PERMISSION, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Launch a activity with an implicit intent to grab a image.
     */
    void launchImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Restricts the picker to images in external media storage. The chosen item's uri comes
        // back as the result data read in onActivityResult.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra("return-data", true);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, IMAGE_PICKED);
        }
    }

    public void setComponent(FeedComponent feedComponent) {
        this.feedComponent = feedComponent;
    }

    void showToast(@StringRes int message, int duration) {
        Toast.makeText(activity, message, duration).show();
    }

    /**
     * @param permissions
     *          The requested permissions.
     */
    @SuppressLint("NewApi")
    private boolean hasPermissions(@NonNull String... permissions) {
        // permissions are only evaluated on api 23+
        if (sdkVersion < Build.VERSION_CODES.M) {
            return true;
        }

        boolean hasAllPermissions = true;
        // Every permission is checked without stopping early. The result is true only if all are
        // granted, and true for an empty list.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                hasAllPermissions = false;
            }
        }

        return hasAllPermissions;
    }

    @SuppressLint("NewApi")
    private void requestPermissions(int requestCode,
                                    @NonNull String... permissions) {
        // Below Marshmallow no request is made, so onRequestPermissionsResult is not reached
        // through this path.
        if (sdkVersion >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    private boolean allGranted(@NonNull int[] grantResults) {
        boolean granted = true;
        for (int result : grantResults) {
            // Once false, granted stays false. For example, [0, -1, 0] gives false, because
            // PERMISSION_GRANTED is 0.
            granted = granted && result == PackageManager.PERMISSION_GRANTED;
        }

        return granted;
    }

    public static Intent createIntent(Context context, SessionManager sessionManager) {
        Intent intent = sessionManager.newIntent(context, ChatFeedActivity.class);
        // NEW_TASK allows the activity to be started from a non-activity context such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Collects the activity, module builder and SDK level for the private constructor.
     */
    static class ChatFeedActivityDelegateBuilder {
        private ChatFeedActivity activity;
        private ChatFeedModule.Builder chatFeedModule;
        private int sdkVersion = Build.VERSION.SDK_INT;

        ChatFeedActivityDelegate build() {
            // An activity is required. A missing module builder is replaced with a default one, so
            // the delegate always has a builder for initialize.
            Preconditions.checkNotNull(activity);
            if (chatFeedModule == null) {
                chatFeedModule = new ChatFeedModule.Builder();
            }
            return new ChatFeedActivityDelegate(this);
        }

        ChatFeedActivityDelegateBuilder activity(ChatFeedActivity activity) {
            this.activity = activity;
            return this;
        }
    }
}
