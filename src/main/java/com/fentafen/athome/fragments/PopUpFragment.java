/*
 * Shows a pop-up web page whose URL comes from the fragment arguments, shares the session cookie
 * with it, and reports load progress to the host activity. When the page's web view client reports
 * a result, the inner bridge asks the page's JavaScript for a signature string. It then builds a
 * PDF address from the result URL's query values plus that string and starts a download.
 * onDownloadFinished opens the saved file in another app and finishes the activity. Pause and
 * resume gate a deferred load, and a lost connection brings up a retry dialog that reloads the
 * current URL.
 */
package com.fentafen.athome.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.JsonReader;
import android.util.JsonToken;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.fentafen.AtHome.R;
import com.fentafen.athome.MobileApplication;
import com.fentafen.athome.PopUpCallActivity;
import com.fentafen.athome.util.AbsBaseActivity;
import com.fentafen.athome.util.AnalyticsHelper;
import com.fentafen.athome.util.AppConfig;
import com.fentafen.athome.util.AtHomeWebChromeClient;
import com.fentafen.athome.util.AttachmentDownloader;
import com.fentafen.athome.util.DownloadCallback;
import com.fentafen.athome.util.PopUpCallWebViewClient;
import com.fentafen.athome.util.ResultCallback;

import app.analytics.ErrorReporter;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import listeners.LoadingListener;
import app.network.AccountConfig;
import app.network.ServerConfig;

public class PopUpFragment extends AbsBaseFragment implements DownloadCallback {

    /**
     * Created in onCreateView; the bridge and onRetryClicked read it, and it stays null until the
     * view exists.
     */
    protected WebView webView;
    protected AtHomeWebChromeClient chromeClient;

    /**
     * Cached in onAttach only when the context is an Activity; used as a fallback when
     * getActivity() returns null.
     */
    private Activity activity;
    /**
     * Stays null when the host does not implement LoadingListener; the progress callback checks
     * for that.
     */
    private LoadingListener listener;
    private String pendingText = "";
    /**
     * Set in onPause and cleared in onResume; while true, loadPendingPage only records the request
     * in hasPendingLoad.
     */
    private boolean isPaused = false;
    private boolean hasPendingLoad = false;
    /**
     * Read from the arguments in onCreateView and passed back in the result intent built by
     * onWarning.
     */
    private Boolean isFromFileAmendment = false;

    /**
     * Opens the downloaded file with an app that handles its type.
     */
    private void openFile(String fileName, File file){

        // For "report.pdf" the split gives ["report", "pdf"], so extension is "pdf"; only the text
        // between the first and second dot is examined.
        String[] nameParts = fileName.split("\\.");
        final String extension = nameParts[1];

        // Builds a content URI through the app's FileProvider (authority is package name plus
        // ".provider"); the viewing app can read it through the read grant that
        // launchSupportingApp adds.
        Uri path = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The checks use contains and run in order, so "docx" is caught here by the "doc" test and
        // "xlsx" later by the "xls" test.
        if(extension.toLowerCase().contains("doc") || extension.toLowerCase().contains("docx")) {
            intent.setDataAndType(path, "application/msword");
        }
        else if(extension.toLowerCase().contains("pdf")) {
            intent.setDataAndType(path, "application/pdf");
        }
        else if(extension.toLowerCase().contains("ppt") || extension.toLowerCase().contains("pptx")) {
            intent.setDataAndType(path, "application/vnd.ms-powerpoint");
        }
        else if(extension.toLowerCase().contains("xls") || extension.toLowerCase().contains("xlsx")) {
            intent.setDataAndType(path, "application/vnd.ms-excel");
        }
        else if(extension.toLowerCase().contains("zip") || extension.toLowerCase().contains("rar")) {
            // A second contains test picks the exact type: "zip" gives application/zip, otherwise
            // rar's type.
            intent.setDataAndType(path, extension.toLowerCase().contains("zip") ? "application/zip" : "application/x-rar-compressed");
        }
        else if(extension.toLowerCase().contains("rtf")) {
            intent.setDataAndType(path, "application/rtf");
        }
        else if(extension.toLowerCase().contains("gif"))
        {
            intent.setDataAndType(path, "image/gif");
        }
        else if(extension.toLowerCase().contains("jpg") || extension.toLowerCase().contains("jpeg") || extension.toLowerCase().contains("png")  )
        {
            // "png" maps to image/png; "jpg" and "jpeg" both map to image/jpeg.
            intent.setDataAndType(path, extension.toLowerCase().contains("png") ? "image/png" : "image/jpeg");
        }
        else
        {
            // Unknown extensions use a wildcard type, so any viewer may be offered.
            intent.setDataAndType(path, "*/*");
        }

        // launchSupportingApp only logs a missing handler, so the activity below is finished
        // whether or not a viewer opened.
        launchSupportingApp(intent);
        ((PopUpCallActivity) activity).finish();
    }

    /**
     * Prefers the current host and falls back to the cached activity when the fragment is already
     * detached.
     */
    private void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        } else if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Closing is delegated to the host's back handling, so the host must be an AbsBaseActivity.
     */
    private void onCloseClicked(View view) {
        ((AbsBaseActivity) getActivity()).onBackPressed();
    }

    /**
     * The request is deferred while paused; onResume clears hasPendingLoad and calls this again
     * once isPaused is false.
     */
    private void loadPendingPage()
    {
        if(isPaused) {
            hasPendingLoad = true;
        }
        else {
            showPdfNotAvailable();
        }
    }

    /**
     * Held in a field so the runnable posted in shouldSkipCloseBroadcast is a single stable
     * instance.
     */
    private final Runnable restartRunnable = PopUpFragment.this::finishActivity;

    /**
     * This method displays the poor internet dialog with a retry action.
     */
    private void showPoorInternet() {
        AnalyticsHelper.INSTANCE.debug(getLogTag(), "showPoorInternet()");
        // The dialog is shown only by an AbsBaseActivity host, and its retry action is
        // onRetryClicked.
        if (requireActivity() instanceof AbsBaseActivity) {
            ((AbsBaseActivity) requireActivity()).showConnectionErrorDialog(PopUpFragment.this::onRetryClicked);
        }
    }

    /**
     * Starts the supporting app for the given intent. If no supporting app is
     * installed, this is only logged.
     *
     * @param i Holds the intent to start
     */
    private void launchSupportingApp(Intent i) {
        if (activity != null) {
            try {
                AnalyticsHelper.INSTANCE.debug(getLogTag(), "Supporting app is installed");
                // setFlags replaces all flags, so it must come before addFlags; otherwise the read
                // grant needed for the content URI would be lost.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                AnalyticsHelper.INSTANCE.debug(getLogTag(), "Supporting app is not installed");
            }
        }
    }

    @Override
    public void onDownloadFinished(final String title, final String directory) {
        // Hides the dialog that onInfo showed when the download started.
        hideProgressDialog();
        // The same title names the file on disk and supplies the extension in openFile.
        File file = new File(directory, title);
        if (file.exists()) {
            openFile(title, file);
        } else {
            Toast.makeText(getActivity(), "The file does not exist! ", Toast.LENGTH_SHORT).show();
        }
    }

    /********* WEB VIEW METHODS BEGIN  ****************/
    @Override
    public void onAttach( @NonNull  Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        try{
            if (context instanceof LoadingListener) {
                listener = (LoadingListener)context;
            }
        }catch (Exception e){
            ErrorReporter.report(e);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated detached from the container; the framework attaches the returned
        // view.
        View linearLayoutView = inflater.inflate(R.layout.fragment_popupcall_webview, container, false);
        String rawUrl = null;
        if (getArguments() != null) {
            rawUrl = getArguments().getString("url");
            isFromFileAmendment = getArguments().getBoolean("isFromFileAnAmendmentPod");
        }
        // For "OAUpsell" pages the host shows its close button wired to onCloseClicked and hides
        // its back button.
        if(rawUrl != null && rawUrl.contains("OAUpsell")) {
            getActivity().findViewById(R.id.button_close).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.button_back).setVisibility(View.GONE);
            getActivity().findViewById(R.id.button_close).setOnClickListener(this::onCloseClicked);
        }
        webView = linearLayoutView.findViewById(R.id.popup_call_webview);
        // JavaScript is required because the bridge calls getClientSignature() on the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(AppConfig.INSTANCE.getUserAgent());
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        // The session token is set as a cookie for the server domain before loading. The page gets
        // it, and so does the download, which reads cookies for its URL in onInfo.
        if (AccountConfig.getSessionAuthToken() != null) {
            cm.setCookie(ServerConfig.getDomain(), AccountConfig.getSessionAuthToken());
        }
        chromeClient = new AtHomeWebChromeClient(getActivity()) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if(listener != null){
                    // Any progress below 100 reports loading as true; exactly 100 reports false.
                    if(newProgress == 100)
                        listener.onLoadingChanged(false);
                    else
                        listener.onLoadingChanged(true);
                }
            }
        };
        // The web view client calls back into the bridge's onResult, onError, onWarning and
        // onInfo.
        webView.setWebViewClient(new PopUpCallWebViewClient(new PopUpCallJsBridge()));
        webView.setWebChromeClient(chromeClient);
        // With no "url" argument the web view stays empty.
        if (rawUrl != null) {
            webView.loadUrl(rawUrl);
        }
        return linearLayoutView;
    }

    /**
     * class PopUpCallJsBridge.
     * <p>
     * Inner class that handles the callbacks of the pop-up call web view client.
     */
    class PopUpCallJsBridge implements ResultCallback {
        PopUpCallJsBridge() {
            // Empty Constructor
        }

        @Override
        public void onResult(final HashMap<String, String> result) {
            // evaluateJavascript hands back the result as JSON text: a string arrives quoted, such
            // as "\"abc\"", and an undefined or null result arrives as null.
            webView.evaluateJavascript("javascript:getClientSignature();", value -> {
                JsonReader jsonReader = new JsonReader(new StringReader(value));
                // Lenient mode lets a lone top-level value such as a bare string be read.
                jsonReader.setLenient(true);
                try {
                    // Only a non-null, non-empty string starts a download; numbers, objects and
                    // null are ignored.
                    if (jsonReader.peek() != JsonToken.NULL) {
                        if (jsonReader.peek() == JsonToken.STRING) {
                            String msg = jsonReader.nextString();
                            if (msg != null && !msg.isEmpty()) {
                                startPdfDownload(msg, result);
                            }
                        }
                    }
                } catch (IOException e) {
                    // A malformed value is only logged, and no download starts.
                    AnalyticsHelper.INSTANCE.errorWithThrowable("TAG", "MainActivity: IOException", e);
                } finally {
                    try {
                        jsonReader.close();
                    } catch (IOException e) {
                        AnalyticsHelper.INSTANCE.debug("nks", "Ignore");
                    }
                }
            });
        }

        /**
         * Creates the String Pdf url and sends the request to the JS Bridge.
         *
         * @throws UnsupportedEncodingException Exceptions due to unavailable or
         * not supported output character encoding.
         */
        private void startPdfDownload(String msg, HashMap<String, String> result) throws UnsupportedEncodingException {
            String download;
            // Random PDF Number
            int rand;
            // Without a "url" key in the result, nothing happens.
            if (result.containsKey("url")) {
                download = result.get("url").trim();
                // Keeps everything before the first "DisplayReturn"; for
                // ".../app/DisplayReturn.hrbx?Year=X" it gives ".../app/", and the PDF page name
                // is then appended.
                String pdfUrl = download.split("DisplayReturn")[0];
                // 1 to 50000
                rand = new SecureRandom().nextInt(50000) + 1;
                AppConfig appInstance = AppConfig.INSTANCE;
                // The lookups pass lower-cased keys, so parseQueryParams and getQueryValue are
                // expected to match lower-cased names.
                Map<String, String> urlParams = appInstance.parseQueryParams(download);
                // msg is appended as is with no separator, so the signature text ends the query.
                pdfUrl += "DisplayReturnPdf.hrbx?x=" + rand + "&x=y.pdf&Year=" + appInstance.getQueryValue("Year".toLowerCase(), urlParams) +
                        "&Source=" + appInstance.getQueryValue("Source".toLowerCase(), urlParams) +
                        "&DocType=" + appInstance.getQueryValue("DocType".toLowerCase(), urlParams) +
                        "&DisplayOtherDoc=" + appInstance.getQueryValue("DisplayOtherDoc".toLowerCase(), urlParams) +
                        "&DocName=" + appInstance.getQueryValue("DocName".toLowerCase(), urlParams) +
                        msg;
                // A fresh bridge works because onInfo reads only the fragment's state.
                PopUpCallJsBridge j = new PopUpCallJsBridge();
                j.onInfo(pdfUrl);
            }
        }

        @Override
        public void onError(final String msg) {
            // Only a timeout page finishes the activity; other errors are ignored.
            if(msg.contains("TimedOut.hrbx")) {
                if(getActivity() != null) {
                    getActivity().finish();
                }
            }
        }

        @Override
        public void onWarning(final String msg) {
            // An empty message finishes the activity without setting a result.
            if (msg.isEmpty()) {
                if (getActivity() != null) {
                    getActivity().finish();
                } else {
                    activity.finish();
                }
            } else {
                // A non-empty message goes back to the caller as RESULT_OK extras, together with
                // the amendment flag from the arguments.
                Intent intent = new Intent();
                intent.putExtra("isFromPopUpCallPage", true);
                intent.putExtra("jsFromPopUpCallPage", msg);
                intent.putExtra("isFromFileAnAmendmentPod", isFromFileAmendment);
                // Falls back to the current host if onAttach did not cache an Activity.
                if (activity == null) {
                    activity = getActivity();
                }
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }

        @Override
        public void onInfo(final String msg) {
            // The dialog stays up until onDownloadFinished or onPause hides it.
            showProgressDialog();
            // The download request carries the cookies CookieManager holds for that URL and
            // reports back to this fragment through onDownloadFinished.
            new AttachmentDownloader(msg, "attachment", "application/pdf",
                    "", CookieManager.getInstance().getCookie(msg), (DownloadCallback) PopUpFragment.this, "pdf").execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            isPaused = true;
            // Hiding the dialog here means a download that finishes after resuming runs with no
            // dialog showing.
            hideProgressDialog();
        } catch (Exception e){
            ErrorReporter.report(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The offline dialog is shown on resume only when the fragment is visible.
        if (isVisible()
                && ! AppConfig.INSTANCE.isNetworkAvailable(requireContext())) {
            showPoorInternet();
        }
        isPaused = false;
        if (hasPendingLoad) {
            // The flag is cleared before the replay, and isPaused is already false, so
            // loadPendingPage runs its load rather than deferring again.
            hasPendingLoad = false;
            loadPendingPage();
        }
    }

    @Override
    protected boolean shouldSkipCloseBroadcast(Intent intent) {
        // The restart action finishes the activity 1000 ms later on the main thread, and returning
        // true tells the base class the broadcast is handled here.
        if (intent.getAction().equals("com.fentafen.AtHome.restart")) {
            AnalyticsHelper.INSTANCE.info(getLogTag(),"onHandledIntentAction, ACTION_RESTART");
            MobileApplication.postToMainThreadDelayed(restartRunnable, 1000);
            return true;
        }
        return false;
    }

    @Override
    protected void onConnectionChanged(Boolean connected) {
        super.onConnectionChanged(connected);
        // Only an explicit false shows the dialog; a null state is ignored.
        if (isVisible()
                && Boolean.FALSE.equals(connected)) {
            showPoorInternet();
        }
    }

    /**
     * This method tries reloading the URL if the Internet connectivity is
     * available, otherwise shows the poor internet dialog again.
     *
     * @param dialog The instance of the dialog that received the click event.
     * @param id Specifies which button has been clicked.
     */
    private void onRetryClicked(final DialogInterface dialog, final int id) {
        if (null != webView) {
            // Retry needs a loaded URL and network access; without network the dialog is shown
            // again.
            if (webView.getUrl() != null) {
                AnalyticsHelper.INSTANCE.debug(getLogTag(), "Retry Clicked");
                if (AppConfig.INSTANCE.isNetworkAvailable(requireContext())) {
                    webView.loadUrl(webView.getUrl());
                } else {
                    showPoorInternet();
                }
            }
        }
    }

    /********* WEB VIEW METHODS END  ****************/

    @Override
    public String getLogTag() {
        return "PopUpCallWebViewFragment";
    }
}
