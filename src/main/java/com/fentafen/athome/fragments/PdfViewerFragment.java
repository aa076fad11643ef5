/*
 * Downloads a PDF into the app's files directory and hands it to an external viewer through a
 * content URI. DownloadPdfTask sets pdfFileName, shows a progress dialog while it runs, then calls
 * openPdf on the UI thread. When the fragment resumes after the viewer and no download is running,
 * deleteFileTask removes the file on a background thread and clears pdfFileName. The paused and
 * pendingOpen flags hold back the not-available message until the fragment is resumed.
 */
package com.fentafen.athome.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.fentafen.athome.MobileApplication;
import com.fentafen.athome.util.AnalyticsHelper;
import com.fentafen.athome.util.FileDownloader;

import app.repository.DocumentDownloader;

import app.analytics.ErrorReporter;

import java.io.File;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class PdfViewerFragment extends AbsBaseFragment {

    private boolean paused = false;
    private Activity hostActivity;
    private boolean pendingOpen = false;
    private String pdfFileName;
    private boolean finishOnClose = false;
    private boolean downloadInProgress = false;

    /**
     * Prefers the activity saved in onAttach, then the current activity, then the application
     * context, so a context is returned even when detached.
     */
    private Context resolveContext() {
        Context ctx;
        if (hostActivity == null) {
            if (getActivity() == null) {
                ctx = MobileApplication.getAppContext();
            } else {
                ctx = getActivity();
            }
        } else {
            ctx = hostActivity;
        }
        return ctx;
    }

    /**
     * Shows the not-available message now, or defers it until onResume if the fragment is paused.
     */
    private void openPdfWhenVisible() {
        if (paused) {
            pendingOpen = true;
        } else {
            showPdfNotAvailable();
        }
    }

    public void openPdf() {
        // Does nothing unless the fragment is visible.
        if (isVisible()) {
            Uri uri;
            Context context = resolveContext();
            uri = Uri.parse("content://" + context.getPackageName() + "/" + pdfFileName);
            DocumentDownloader.INSTANCE.addTempFile(uri.toString());
            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Grants the viewer app read access to the content URI.
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            target.setData(uri);
            try {
                startActivity(target);
                DocumentDownloader.INSTANCE.postEmptyResult();
            } catch (ActivityNotFoundException e) {
                // With no app able to handle ACTION_VIEW, the fallback message is shown, or queued
                // if paused, alongside the toast.
                openPdfWhenVisible();
                Toast.makeText(context, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
                AnalyticsHelper.INSTANCE.logException(e);
            }
            // Runs whether or not a viewer was started. It falls back to the saved host activity
            // if the fragment is detached.
            if (finishOnClose) {
                if (this.getActivity() == null) {
                    hostActivity.finish();
                } else {
                    this.getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.hostActivity = (Activity) context;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        hideProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (pendingOpen) {
            pendingOpen = false;
            openPdfWhenVisible();
        }
        // Returning from the viewer triggers deletion. The downloadInProgress check keeps the file
        // from being deleted while it is still being written.
        if (pdfFileName != null && !downloadInProgress) {
            new Thread(deleteFileTask).start();
        }
    }

    final Runnable deleteFileTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Catches any exception, including a missing activity, and reports it instead of
                // crashing the thread.
                boolean deleteSuccess = new File(getActivity().getFilesDir(), pdfFileName).delete();
                if (Boolean.FALSE.equals(deleteSuccess)) {
                    AnalyticsHelper.INSTANCE.logEvent("RemoveFile", "Unable to delete");
                }
                // pdfFileName is cleared even if deletion failed, so the next resume does not try
                // again.
                pdfFileName = null;
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }
    };

    @Override
    public String getLogTag() {
        return "PdfHelperFragment";
    }

    public class DownloadPdfTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            String pdf = strings[0];
            // Uses the current time in milliseconds as the file name. It is assigned before the
            // activity check, so it is set even when the task returns early.
            String fileName = Long.toString(System.currentTimeMillis()) + ".pdf";
            pdfFileName = fileName;
            if (hostActivity == null && getActivity() == null) {
                return null;
            }
            File outputFile = new File(getActivity() == null ? hostActivity.getFilesDir() : getActivity().getFilesDir(), fileName);
            try {
                // A failure to create the file is only logged; the download into outputFile still
                // proceeds.
                boolean createSuccess = outputFile.createNewFile();
                if (Boolean.FALSE.equals(createSuccess)) {
                    AnalyticsHelper.INSTANCE.logEvent("CreateNewFile", "Unable to create");
                }
            } catch (IOException e) {
                AnalyticsHelper.INSTANCE.logException(e);
            }

            FileDownloader.downloadFile(pdf, outputFile);
            return (null);
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Runs on the UI thread after the download, so the flag clears before openPdf, and the
            // next resume can then delete the file.
            downloadInProgress = false;
            hideProgressDialog();
            openPdf();
            AnalyticsHelper.INSTANCE.logEvent("Download complete", "----------");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadInProgress = true;
            showProgressDialog();
        }

    }
}
