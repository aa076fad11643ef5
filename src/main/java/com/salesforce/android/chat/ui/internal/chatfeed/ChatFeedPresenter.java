package com.salesforce.android.chat.ui.internal.chatfeed;

import android.content.Context;
import android.net.Uri;

import com.salesforce.android.chat.ui.api.AttachmentListener;
import com.salesforce.android.chat.ui.formatting.MessageFormatter;
import com.salesforce.android.chat.ui.internal.presenter.Lifecycle;
import com.salesforce.android.chat.ui.internal.presenter.OptionsMenu;

/**
 * Handles executing chat feed logic.
 */
interface ChatFeedPresenter extends Lifecycle, OptionsMenu {
    /**
     * Sets any custom message formatting.
     * @param messageFormatter Message formatting logic.
     */
    void setMessageFormatter(MessageFormatter messageFormatter);

    /**
     * Sets an {@link AttachmentListener} to listen for events.
     */
    void setAttachmentListener(AttachmentListener listener);

    /**
     * Gets the context of the presenter.
     */
    Context getContext();

    /**
     * Handles pausing the presenter.
     */
    void onPause();

    /**
     * Handles resuming the presenter.
     */
    void onResume();

    /**
     * Handles loading more messages.
     */
    void onLoadMore();

    /**
     * Handles refreshing the presenter.
     */
    void onRefresh();

    /**
     * Sets the {@link ChatFeedListener} for this presenter.
     */
    void setListener(ChatFeedListener feedListener);

    /**
     * Handle starting the chat feed activity.
     */
    void onActivityStarted();

    /**
     * Handle canceling before an image is sent.
     */
    void onAttachmentCancelled();

    /**
     * When an image is picked.
     */
    void onImagePicked(Uri imageUri);

    /**
     * When an Image is captured.
     */
    void onImageCaptured();

    /**
     * Handle the result of a permission request to capture an image.
     */
    void onCameraPermissionGranted();

    /**
     * Handle the result of a permission request to select an image from the gallery.
     */
    void onGalleryPermissionGranted();

    /**
     * Handle the result of a permission request to send a file.
     */
    void onFilePermissionGranted();

    /**
     * Handle the result of denying permissions.
     */
    void onPermissionDenied();

    /**
     * Sets whether to show the loading visual indicators.
     * @param isVisible Whether the loading views should be visible.
     */
    void setLoadingVisible(boolean isVisible);

    /**
     * Sets whether the input is enabled.
     */
    void setInputEnabled(boolean isEnabled);
}
