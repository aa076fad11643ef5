package com.salesforce.android.chat.ui.internal.chatfeed;

import android.net.Uri;

import java.io.FileNotFoundException;

import com.salesforce.android.chat.ui.api.Attachment;
import com.salesforce.android.chat.ui.api.Renderers;
import com.salesforce.android.chat.ui.internal.mvp.BaseView;

/**
 * Describes the view associate with the {@link ChatFeedPresenter}. This view handles the UI of
 * the chat feed.
 */
interface ChatFeedView extends BaseView<ChatFeedPresenter> {
    /**
     * Sets the renderer for the messages of the chat feed.
     */
    void setMessageRenderer(Renderers.MessageRenderer messageRenderer);

    /**
     * Scrolls the chat feed to the bottom.
     */
    void scrollToBottom();

    /**
     * Clear the current contents of the input box.
     */
    void clearInput();

    /**
     * Hides the keyboard.
     */
    void hideKeyboard();

    /**
     * Shows the image in the preview region.
     */
    void showImage(Uri uri);

    /**
     * Returns the message in the input box.
     */
    String getMessageText();

    /**
     * Show an error message.
     */
    void showError(String message);

    /**
     * Show a notification message.
     */
    void showNotification(String message);

    /**
     * Show a message.
     */
    void showMessage(String message);

    /**
     * Creates an uri that can be used to store image camera captured data into.
     */
    Uri createImageUri() throws FileNotFoundException;

    /**
     * Gets the uri that the captured image from the camera has been stored.
     */
    Uri getCapturedImageUri();

    /**
     * Opens the image picker.
     */
    void openImagePicker();

    /**
     * Gets the current attachment.
     */
    Attachment getAttachment();

    /**
     * Sets whether the loading indicator is visible.
     */
    void setLoadingVisible(boolean isVisible);

    /**
     * Hides the progress bar.
     */
    void hideProgress();
}
