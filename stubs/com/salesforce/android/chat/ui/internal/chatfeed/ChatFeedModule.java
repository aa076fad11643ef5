// Stand-in for the Salesforce chat UI SDK's chat feed module (the SDK is not served): its builder
// makes the ChatFeedPresenter for a ChatFeedActivityDelegate. The presenter it makes has no chat
// behind it: it tracks whether its view exists and keeps the toolbar, and does nothing
// else.
package com.salesforce.android.chat.ui.internal.chatfeed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.salesforce.android.chat.ui.api.AttachmentListener;
import com.salesforce.android.chat.ui.formatting.MessageFormatter;

class ChatFeedModule {

    static class Builder {
        private ChatFeedActivityDelegate delegate;
        private Context appContext;
        private ChatFeedView view;

        Builder activity(ChatFeedActivityDelegate delegate) {
            this.delegate = delegate;
            return this;
        }

        Builder appContext(Context appContext) {
            this.appContext = appContext;
            return this;
        }

        Builder view(ChatFeedView view) {
            return this;
        }

        ChatFeedPresenter build() {
            return new StandInPresenter(appContext != null ? appContext : delegate.getContext());
        }
    }

    private static final class StandInPresenter implements ChatFeedPresenter {
        private final Context context;
        private boolean active;
        private Toolbar toolbar;

        StandInPresenter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isActive() {
            return active;
        }

        @Override
        public void createView(LayoutInflater inflater, ViewGroup root) {
            active = true;
        }

        @Override
        public void restoreState(Bundle savedInstanceState) {
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
        }

        @Override
        public void onDestroyView() {
            active = false;
            toolbar = null;
        }

        @Override
        public void setToolbar(Toolbar toolbar) {
            this.toolbar = toolbar;
        }

        @Override
        public boolean createOptionsMenu(Menu menu, MenuInflater inflater) {
            return false;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return false;
        }

        @Override
        public void setMessageFormatter(MessageFormatter messageFormatter) {
        }

        @Override
        public void setAttachmentListener(AttachmentListener listener) {
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onLoadMore() {
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void setListener(ChatFeedListener feedListener) {
        }

        @Override
        public void onActivityStarted() {
        }

        @Override
        public void onAttachmentCancelled() {
        }

        @Override
        public void onImagePicked(Uri imageUri) {
        }

        @Override
        public void onImageCaptured() {
        }

        @Override
        public void onCameraPermissionGranted() {
        }

        @Override
        public void onGalleryPermissionGranted() {
        }

        @Override
        public void onFilePermissionGranted() {
        }

        @Override
        public void onPermissionDenied() {
        }

        @Override
        public void setLoadingVisible(boolean isVisible) {
        }

        @Override
        public void setInputEnabled(boolean isEnabled) {
        }
    }
}
