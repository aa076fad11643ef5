package com.fentafen.athome.fragments.messages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.fentafen.AtHome.R;
import com.fentafen.athome.fragments.AbsBaseFragment;
import com.fentafen.athome.util.AnalyticsHelper;
import com.fentafen.athome.util.AtHomeWebChromeClient;

import app.repository.DocumentDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This Fragment class shows the messages page in a 'WebView' and opens
 * downloaded attachments.
 */
public class MessagesFragment extends AbsBaseFragment {

    private Activity activity;
    protected AtHomeWebChromeClient chromeClient;
    WebView webView;
    private String downloadUrl;
    private String downloadMimeType;
    private String downloadUserAgent;

    /**
     * Displays the downloaded PDF attachment.
     *
     * @param path Holds the Uri which specifies the location of the
     *                attachment.
     */
    private void openPdf(final Uri path) {
        // Intent to view the attachment (PDF)
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.setData(path);
        try {
            startActivity(i);
            // Reached only after a viewer has started. When no app handles the URI, a toast is
            // shown instead.
            DocumentDownloader.INSTANCE.postEmptyResult();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
            AnalyticsHelper.INSTANCE.logException(e);
        }
    }

    /*
     * This method starts the attachment download task by passing in the pdf url,
     * file type and user agent.
     */
    public void downloadAttachment(final String pdfUrl, final String fileType, final String userAgent) {
        // Always saves to "attachment.pdf" in the app's external Documents folder, replacing the
        // previous file. getExternalFilesDir returns null when that storage is unavailable. The
        // activity must be attached.
        AttachmentDownloadTask task = new AttachmentDownloadTask(
                pdfUrl,
                activity.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath(),
                "attachment.pdf",
                fileType,
                userAgent,
                CookieManager.getInstance().getCookie(pdfUrl)
        );
        task.execute();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View linearLayoutView = inflater.inflate(R.layout.fragment_messages, container, false);
        chromeClient = new AtHomeWebChromeClient(getActivity());
        webView = linearLayoutView.findViewById(R.id.webviewMessages);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new HrbWebViewClient());
        // Every download the page triggers goes through AttachmentDownloadTask with the page's
        // MIME type and user agent.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                downloadUrl = url;
                downloadUserAgent=userAgent;
                downloadMimeType=mimetype;
                downloadAttachment(url,mimetype, userAgent);
            }
        });
        webView.setWebChromeClient(chromeClient);
        webView.loadUrl("https://myaccount.taxservice.example/mytax/login?origin=tcx.showMail");
        return linearLayoutView;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Request code 1 carries the file chooser result. A cancel or missing data still sends
        // null, so the chrome client's pending upload always gets an answer.
        if (requestCode == 1) {
            if (Activity.RESULT_OK == resultCode) {
                if (null != intent) {
                    chromeClient.handleUploadMessageResult(intent.getData());
                } else {
                    chromeClient.handleUploadMessageResult(null);
                }
            } else {
                chromeClient.handleUploadMessageResult(null);
            }
        }
    }

    @Override
    protected void onConnectionChanged(Boolean connected) {
        super.onConnectionChanged(connected);
        // Reloads only after a reconnect, and only if a page has already been loaded. A null state
        // is ignored.
        if (Boolean.TRUE.equals(connected)
                && webView.getUrl() != null) {
            webView.reload();
        }
    }

    /**
     * Inner class that extends AsyncTask. It helps to download the large file
     * (pdf or Image) in background thread.
     */
    public class AttachmentDownloadTask extends AsyncTask<String, String, Boolean> {

        private String url; // The URL to download files (pdf or Image).
        private String fileName; // Name of the file that needs to be downloaded.
        private String directory; // Specifies the path where the files may be located.
        private String contentType; // Specifies the File type (pdf, Image).
        private String userAgent; // Specifies the Browser
        private String cookie; // Cookie
        private String filePath;
        /**
         * Creates the download task.
         *
         * @param url Holds the Pdf URL passed in
         * @param directory Holds the directory to save the pdf
         * @param fileName Holds the file name of the pdf
         * @param contentType Holds the content type of the pdf file
         * @param userAgent Holds the user agent of the web view
         * @param cookie Holds the cookie for the URL
         */
        public AttachmentDownloadTask(final String url, final String directory, final String fileName,
                                      final String contentType, final String userAgent, final String cookie) {
            this.url = url;
            this.directory = directory;
            this.fileName = fileName;
            this.contentType = contentType;
            this.userAgent = userAgent;
            this.cookie = cookie;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Copies in 1 KB chunks. A read or write error is logged and rethrown, so a partly written
         * file can remain.
         */
        private void copyStream(final InputStream is, final File to) {

            try (FileOutputStream fos = new FileOutputStream(to)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
            } catch (Exception e) {
                AnalyticsHelper.INSTANCE.debug("Attachment Downloader", String.valueOf(e.toString()));
                throw new RuntimeException(e);
            }
        }

        @Override
        protected Boolean doInBackground(final String... p_id) {
            Boolean flag = Boolean.FALSE;

            try {
                URL url = new URL(this.url);
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                //make sure to attach the cookie
                httpConn.setRequestProperty("Cookie", this.cookie);
                httpConn.setRequestProperty("Content-Type", this.contentType);
                httpConn.setRequestProperty("User-Agent", this.userAgent);

                int responseCode = httpConn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    String header_contentType = httpConn.getContentType();
                    int header_contentLength = httpConn.getContentLength();
                    System.out.println("Content-Type = " + header_contentType);
                    System.out.println("Content-Length = " + header_contentLength);
                    System.out.println("fileName = " + this.fileName);

                    // opens input stream from the HTTP connection
                    InputStream inputStream = httpConn.getInputStream();
                    try {
                        String pdatah = this.directory + File.separator + this.fileName;
                        this.filePath = this.directory + File.separator + this.fileName;
                        File file1 = new File(pdatah);

                        // An old file is removed first so createNewFile can succeed. Both outcomes are
                        // only logged, and FileOutputStream truncates the file anyway.
                        boolean deleted = file1.exists() ? file1.delete() : false;
                        if(false == deleted)
                        {
                            AnalyticsHelper.INSTANCE.debug("RemoveFile", "Unable to delete");
                        }
                        boolean created = file1.createNewFile();
                        if(false == created)
                        {
                            AnalyticsHelper.INSTANCE.debug("CreateNewFile", "Unable to create");
                        }
                        copyStream(inputStream,file1);
                    } finally {
                        inputStream.close();
                        httpConn.disconnect();
                    }
                    flag = Boolean.TRUE;
                } else {
                    AnalyticsHelper.INSTANCE.error("AttachDwnLdr", "No file to download. Server replied HTTP code: " + responseCode);
                    httpConn.disconnect();
                }

            } catch (Exception e) {
                AnalyticsHelper.INSTANCE.logException(e);
            }
            return flag;
        }

        @Override
        protected void onPostExecute(final Boolean flag) {
            super.onPostExecute(flag);
            // A detached fragment has no usable activity for the FileProvider lookup or the toast.
            if (!(MessagesFragment.this.isAdded())) {
                return;
            }
            File fpath = new File(this.directory);
            File file = new File(fpath, this.fileName);
            if (Boolean.TRUE.equals(flag) && file.exists()) {
                Uri path = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
                openPdf(path);
            } else {
                Toast.makeText(activity, "The file not exists! ", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public String getLogTag() {
        return null;
    }

    private class HrbWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
