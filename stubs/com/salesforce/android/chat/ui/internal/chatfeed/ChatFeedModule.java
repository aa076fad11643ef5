// Stand-in for the Salesforce chat UI SDK's chat feed module (the SDK is not served): its builder
// makes the ChatFeedPresenter for a ChatFeedActivityDelegate. The presenter binds the chat service
// (ChatServiceConnection) and starts the chat; a ChatUiClient passes the session's states and
// queue updates to a QueueWaitPresenter (the queue line), and the feed lists the agent's joining,
// the messages both ways, the images sent and the end. The send button sends the input's text; the
// attach button offers the AttachmentSourceDialog, whose choice (a new photo, the last photo or one
// from the gallery, each after its permission) gives an image that goes to the agent; the
// toolbar's home button asks with the EndSessionDialog before ending the chat.
package com.salesforce.android.chat.ui.internal.chatfeed;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.salesforce.android.chat.core.ChatConfiguration;
import com.salesforce.android.chat.core.SessionEvent;
import com.salesforce.android.chat.core.events.ChatSessionListener;
import com.salesforce.android.chat.core.internal.service.ChatServiceConnection;
import com.salesforce.android.chat.core.internal.service.ChatSessionManager;
import com.salesforce.android.chat.core.model.AgentInformation;
import com.salesforce.android.chat.core.model.ButtonMenu;
import com.salesforce.android.chat.core.model.ChatMessage;
import com.salesforce.android.chat.core.model.ChatNotification;
import com.salesforce.android.chat.core.model.ChatRequest;
import com.salesforce.android.chat.core.model.ChatSessionState;
import com.salesforce.android.chat.core.model.FooterMenu;
import com.salesforce.android.chat.core.model.VisitorInfo;
import com.salesforce.android.chat.core.model.WindowMenu;
import com.salesforce.android.chat.ui.api.AttachmentListener;
import com.salesforce.android.chat.ui.formatting.MessageFormatter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.chat.ChatUiClient;
import app.chat.queue.QueueWaitPresenter;
import app.chat.style.QueueStyle;
import app.chat.ui.AttachmentSourceDialog;
import app.chat.ui.EndSessionDialog;
import app.chat.ui.ImageSourceAdapter;
import app.chat.ui.ImageSourceViewHolder;
import app.util.ActivityTracker;
import servicechat.R;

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
            return new StandInPresenter(appContext != null ? appContext : delegate.getContext(), delegate);
        }
    }

    private static final class StandInPresenter implements ChatFeedPresenter, ChatServiceConnection.Callback {
        private static final int MINIMUM_WAIT_MINUTES = 1;
        private static final int MAXIMUM_WAIT_MINUTES = 10;

        private final Context context;
        private final ChatFeedActivityDelegate delegate;
        private final Activity activity;
        private final FeedAdapter feed = new FeedAdapter();
        private final ActivityTracker activityTracker = new ActivityTracker();
        private final ChatUiClient chatUiClient = new ChatUiClient();
        private ChatServiceConnection connection;
        private ChatSessionManager sessionManager;
        private QueueWaitPresenter queuePresenter;
        private boolean active;
        private Toolbar toolbar;
        private EditText input;
        private Uri capturedImage;

        StandInPresenter(Context context, ChatFeedActivityDelegate delegate) {
            this.context = context;
            this.delegate = delegate;
            this.activity = (Activity) delegate.getContext();
        }

        @Override
        public boolean isActive() {
            return active;
        }

        @Override
        public void createView(LayoutInflater inflater, ViewGroup root) {
            active = true;
            RecyclerView messages = root.findViewById(R.id.chat_message_feed);
            messages.setLayoutManager(new LinearLayoutManager(activity));
            messages.setAdapter(feed);
            input = root.findViewById(R.id.salesforce_message_input);
            root.findViewById(R.id.chat_send_button).setOnClickListener(v -> send());
            root.findViewById(R.id.chat_attach_button).setOnClickListener(v -> showAttachmentSources());
            activityTracker.onActivityResumed(activity);
            connection = new ChatServiceConnection(context, this);
            connection.bind(new ChatConfiguration());
        }

        @Override
        public void onConnected(ChatSessionManager manager) {
            sessionManager = manager;
            queuePresenter = new QueueWaitPresenter(chatUiClient, activityTracker, QueueStyle.Position,
                    MINIMUM_WAIT_MINUTES, MAXIMUM_WAIT_MINUTES);
            manager.setListener(chatUiClient.sessionListener(new FeedListener()));
            manager.startChat();
        }

        private void send() {
            final String text = input.getText().toString().trim();
            if (text.isEmpty() || sessionManager == null) {
                return;
            }
            sessionManager.sendMessage(feed.getItemCount(), text)
                    .onComplete(deferred -> {
                        feed.add(activity.getString(R.string.chat_you, text));
                        input.setText("");
                    })
                    .onError((deferred, e) -> Toast.makeText(activity, R.string.chat_send_failed, Toast.LENGTH_SHORT).show());
        }

        /** The attachment dialog: each source asks for its permission first, then gives an image. */
        private void showAttachmentSources() {
            AttachmentSourceDialog dialog = new AttachmentSourceDialog(activity,
                    new ImageSourceAdapter(activity, new ImageSourceViewHolder.Factory()));
            dialog.setTakePhotoAction(askFirst(delegate::hasCameraPermission, this::onCameraPermissionGranted,
                    delegate::requestCameraPermission));
            dialog.setUseLastPhotoAction(askFirst(delegate::hasStoragePermission, this::onFilePermissionGranted,
                    delegate::requestFilePermission));
            dialog.setGalleryAction(askFirst(delegate::hasMediaPermission, this::onGalleryPermissionGranted,
                    delegate::requestGalleryPermission));
            dialog.show(activity);
        }

        /** A source's action: with its permission it gives the image, else it asks for the permission. */
        private kotlin.jvm.functions.Function0<kotlin.Unit> askFirst(BooleanSupplier permitted, Runnable granted, Runnable request) {
            return () -> {
                if (permitted.getAsBoolean()) {
                    granted.run();
                } else {
                    request.run();
                }
                return kotlin.Unit.INSTANCE;
            };
        }

        /** Sends the image's bytes to the agent; the feed lists it once the service has it. */
        private void sendImage(Uri image) {
            if (sessionManager == null) {
                return;
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (InputStream in = activity.getContentResolver().openInputStream(image)) {
                if (in == null) {
                    throw new IOException("No image at " + image);
                }
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0; ) data.write(chunk, 0, n);
            } catch (IOException | SecurityException e) {
                delegate.showToast(R.string.chat_attachment_failed, Toast.LENGTH_SHORT);
                return;
            }
            String type = activity.getContentResolver().getType(image);
            sessionManager.sendFile(data.toByteArray(), type != null ? type : "application/octet-stream")
                    .onComplete(deferred -> feed.add(activity.getString(R.string.chat_you_sent_image)))
                    .onError((deferred, e) -> delegate.showToast(R.string.chat_attachment_failed, Toast.LENGTH_SHORT));
        }

        private void end() {
            if (connection != null) {
                connection.end();
            }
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
            if (queuePresenter != null) {
                queuePresenter.unregisterListeners();
            }
            if (activity.isFinishing()) {
                end();
            }
        }

        @Override
        public void setToolbar(Toolbar toolbar) {
            this.toolbar = toolbar;
            toolbar.setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel);
        }

        @Override
        public boolean createOptionsMenu(Menu menu, MenuInflater inflater) {
            return false;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() != android.R.id.home) {
                return false;
            }
            EndSessionDialog dialog = new EndSessionDialog();
            dialog.setEndSessionAction(() -> {
                end();
                return kotlin.Unit.INSTANCE;
            });
            dialog.show(activity);
            return true;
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
            if (capturedImage != null) {
                activity.getContentResolver().delete(capturedImage, null, null);
                capturedImage = null;
            }
        }

        @Override
        public void onImagePicked(Uri imageUri) {
            sendImage(imageUri);
        }

        @Override
        public void onImageCaptured() {
            if (capturedImage != null) {
                sendImage(capturedImage);
                capturedImage = null;
            }
        }

        /** The camera writes the new photo into a new entry of the shared images. */
        @Override
        public void onCameraPermissionGranted() {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            capturedImage = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (capturedImage != null) {
                delegate.launchImageCapture(capturedImage);
            }
        }

        @Override
        public void onGalleryPermissionGranted() {
            delegate.launchImagePicker();
        }

        /** Sends the last photo taken, the newest of the shared images. */
        @Override
        public void onFilePermissionGranted() {
            try (Cursor last = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] {MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                if (last != null && last.moveToFirst()) {
                    sendImage(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, last.getLong(0)));
                } else {
                    delegate.showToast(R.string.chat_attachment_failed, Toast.LENGTH_SHORT);
                }
            }
        }

        @Override
        public void onPermissionDenied() {
            delegate.showToast(R.string.chat_attachment_permission_denied, Toast.LENGTH_SHORT);
        }

        @Override
        public void setLoadingVisible(boolean isVisible) {
        }

        @Override
        public void setInputEnabled(boolean isEnabled) {
            if (input != null) {
                input.setEnabled(isEnabled);
            }
        }

        /** The chat's events as the feed shows them. */
        private final class FeedListener implements ChatSessionListener {
            @Override
            public void onSessionStateChange(ChatSessionState state) {
                if (state == ChatSessionState.Disconnected) {
                    feed.add(activity.getString(R.string.chat_ended));
                    setInputEnabled(false);
                }
            }

            @Override
            public void onAgentJoined(AgentInformation agent) {
                feed.add(activity.getString(R.string.chat_agent_joined, agent.getName()));
            }

            @Override
            public void onAgentTransferred(AgentInformation agent) {
                onAgentJoined(agent);
            }

            @Override
            public void onTransferInitiated() {
            }

            @Override
            public void onAgentJoinedConference(String name) {
            }

            @Override
            public void onAgentLeftConference(String name) {
            }

            @Override
            public void onAgentTyping(boolean isTyping) {
            }

            @Override
            public void onChatMessageReceived(ChatMessage message) {
                feed.add(message.getText());
            }

            @Override
            public void onChatNotification(ChatNotification notification) {
            }

            @Override
            public void onVisitorInfo(VisitorInfo visitorInfo) {
            }

            @Override
            public void onSessionEvent(SessionEvent event) {
            }

            @Override
            public void onChatRequest(ChatRequest request) {
            }

            @Override
            public void onQueuePositionUpdate(int position) {
            }

            @Override
            public void onEstimatedWaitTimeUpdate(int minutes, int seconds) {
            }

            @Override
            public void onChatButtonMenu(ButtonMenu menu) {
            }

            @Override
            public void onChatWindowMenu(WindowMenu menu) {
            }

            @Override
            public void onChatFooterMenu(FooterMenu menu) {
            }

            @Override
            public void onTextReceived(String message) {
            }
        }
    }

    /** The feed's lines, one TextView each. */
    private static final class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<String> lines = new ArrayList<>();

        void add(String line) {
            lines.add(line);
            notifyItemInserted(lines.size() - 1);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView line = new TextView(parent.getContext());
            line.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(line) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(lines.get(position));
        }

        @Override
        public int getItemCount() {
            return lines.size();
        }
    }
}
