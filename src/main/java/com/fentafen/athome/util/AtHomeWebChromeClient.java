/*
 * Adapts WebView browser events for the Activity passed to the constructor. It grants microphone
 * capture when the app already holds the record-audio permission, shows JavaScript confirm dialogs
 * natively, and sends file uploads to a camera or content picker. Upload callbacks from
 * onShowFileChooser or the openFileChooser overloads are kept in fields until the Activity passes
 * a picked Uri to handleUploadMessageResult, which answers the page and clears them. Most other
 * callbacks only log through AnalyticsHelper and keep the default WebChromeClient behaviour. That
 * Activity checks every permission and launches every picker.
 */
package com.fentafen.athome.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.fentafen.AtHome.R;

import app.analytics.ErrorReporter;
import app.permissions.PermissionCodes;

import java.io.File;
import java.io.IOException;

import utils.FileUtils;

public class AtHomeWebChromeClient extends WebChromeClient {

  // Permissions
  private String capturedImageUri = null;

  /**
   * The latest pending page permission request; askForPermission grants against this field, so
   * onPermissionRequest must set it first.
   */
  private PermissionRequest permissionRequest;
  String[] resources;
  private Activity activity;


  private boolean featureEnabled = ErrorReporter.isEnabled();

  public AtHomeWebChromeClient (Activity mActivity){
    activity = mActivity;
  }

   /**
    * Grants only if the app already holds the Android permission, since a checkSelfPermission
    * result of 0 is PERMISSION_GRANTED. Otherwise it neither grants nor denies and does not prompt
    * the user, so the request stays unanswered. The origin is used only in the log line.
    */
   public void askForPermission(String origin, String permission)
  {
    AnalyticsHelper.INSTANCE.info("WebView", "inside askForPermission for" + origin + "with" + permission);
     if (ContextCompat.checkSelfPermission(activity, permission) == 0)
    {
        // Grants only audio capture, not every resource the page asked for.
        permissionRequest.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE});
    }
  }

   public String getCapturedImageURI(){
    return capturedImageUri;
  }

  @Override
  public Bitmap getDefaultVideoPoster() {
    return super.getDefaultVideoPoster();
  }


  @Override
  public View getVideoLoadingProgressView() {
    return super.getVideoLoadingProgressView();
  }


  @Override
  public void getVisitedHistory(ValueCallback<String[]> callback) {
    super.getVisitedHistory(callback);
  }

  /**
   * This callback, and the others below with the same shape, only log an event and then keep the
   * default WebChromeClient handling.
   */
  @Override
  public void onCloseWindow(WebView window) {
    AnalyticsHelper.INSTANCE.info("HrbWebChromeClient", "HrbWebChromeClient:onCloseWindow");
    super.onCloseWindow(window);
  }

  @Override
  public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
    return super.onConsoleMessage(consoleMessage);
  }

  @Override
  @Deprecated
  public void onConsoleMessage(String message, int lineNumber, String sourceID) {
    super.onConsoleMessage(message, lineNumber, sourceID);
  }

  @Override
  public boolean onCreateWindow(WebView view, boolean isDialog,
                                boolean isUserGesture, Message resultMsg) {
    AnalyticsHelper.INSTANCE.info("HrbWebChromeClient", "HrbWebChromeClient:onCreateWindow");
    return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
  }


  @Override
  @Deprecated
  public void onExceededDatabaseQuota(String url, String databaseIdentifier,
      long currentQuota, long estimatedSize, long totalUsedQuota,
      WebStorage.QuotaUpdater quotaUpdater) {
    AnalyticsHelper.INSTANCE.warning("HrbWebChromeClient", "HrbWebChromeClient:onExceededDatabaseQuota");
    super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
  }


  @Override
  public void onGeolocationPermissionsHidePrompt() {
    AnalyticsHelper.INSTANCE.info("HrbWebChromeClient", "HrbWebChromeClient:onGeolocationPermissionsHidePrompt");
    super.onGeolocationPermissionsHidePrompt();
  }


  @Override
  public void onGeolocationPermissionsShowPrompt(String origin,
      GeolocationPermissions.Callback callback) {
    AnalyticsHelper.INSTANCE.info("HrbWebChromeClient", "HrbWebChromeClient:onGeolocationPermissionsShowPrompt");
    super.onGeolocationPermissionsShowPrompt(origin, callback);
  }


  @Override
  public void onHideCustomView() {
    AnalyticsHelper.INSTANCE.info("HrbWebChromeClient", "HrbWebChromeClient:onHideCustomView");
    super.onHideCustomView();
  }

  /**
   * Single-Uri callback set by the openFileChooser overloads; when both callbacks are set,
   * handleUploadMessageResult answers this one first.
   */
  private ValueCallback<Uri> uploadMessage;

  /**
   * Multi-Uri callback from onShowFileChooser; when nothing was picked, handleUploadMessageResult
   * answers it with an empty array instead of null.
   */
  private ValueCallback<Uri[]> uploadMessageArray;

  /*
   * Tell the client to display a javascript alert dialog.
   */
  @Override
  public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    AnalyticsHelper.INSTANCE.warning("HrbWebChromeClient", "HrbWebChromeClient:onJsAlert");
    return super.onJsAlert(view, url, message, result);
  }


  @Override
  public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
    AnalyticsHelper.INSTANCE.info("HrbWebChromeClient", "HrbWebChromeClient:onJsBeforeUnload");
    return super.onJsBeforeUnload(view, url, message, result);
  }


  /*
   * Tell the client to display a confirm dialog to the user.
   */
  @Override
  public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
    AnalyticsHelper.INSTANCE.info("HrbWebChromeClient", "HrbWebChromeClient:onJsConfirm");

    // Each button settles the JsResult once. Dismissing the dialog otherwise cancels it.
    AlertDialog dialog = new AlertDialog.Builder(view.getContext())
        .setTitle(R.string.confirm_text)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            result.confirm();
          }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            result.cancel();
          }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            result.cancel();
          }
        })
        .create();

    dialog.show();

    // Returning true tells WebView that this client shows the dialog, so the page's confirm()
    // waits until one of the listeners above calls confirm or cancel.
    return true;
  }


  @Override
  public boolean onJsPrompt(WebView view, String url, String message, 
      String defaultValue, JsPromptResult result) {
    AnalyticsHelper.INSTANCE.info("HrbWebChromeClient", "HrbWebChromeClient:onJsPrompt");
    return super.onJsPrompt(view, url, message, defaultValue, result);
  }


  @Override
  @Deprecated
  public boolean onJsTimeout() {
    AnalyticsHelper.INSTANCE.warning("HrbWebChromeClient", "HrbWebChromeClient:onJsTimeout");
    return super.onJsTimeout();
  }

  @Override
  public void onPermissionRequest(PermissionRequest request) {
    // Kept so that askForPermission can grant it later; a new request replaces any earlier one.
    this.permissionRequest = request;
    resources = request.getResources();
    String[] requestedResources = request.getResources();
    String[] strings;
    int j = (strings = requestedResources).length;
    // Only audio capture entries trigger a check, and each one calls askForPermission once; other
    // resources, such as video capture, get no grant or deny from this loop.
    for (int i = 0; i < j; ) {
      String str = strings[i];

        if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(str)) {
            this.askForPermission(request.getOrigin().toString(), Manifest.permission.RECORD_AUDIO);
        }
        i++;
    }
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    super.onProgressChanged(view, newProgress);
  }

  @Override
  public void onReceivedIcon(WebView view, Bitmap icon) {
    super.onReceivedIcon(view, icon);
  }

  @Override
  public void onReceivedTitle(WebView view, String title) {
    super.onReceivedTitle(view, title);
  }

  @Override
  public void onReceivedTouchIconUrl(WebView view, String url,
      boolean precomposed) {
    super.onReceivedTouchIconUrl(view, url, precomposed);
  }

  @Override
  public void onRequestFocus(WebView view) {
    AnalyticsHelper.INSTANCE.info("HrbWebChromeClient", "HrbWebChromeClient:onRequestFocus");
    super.onRequestFocus(view);
  }

  @Override
  public void onShowCustomView(View view, CustomViewCallback callback) {
    AnalyticsHelper.INSTANCE.info("HrbWebChromeClient", "HrbWebChromeClient:onShowCustomView");
    super.onShowCustomView(view, callback);
  }

  @Override
  @Deprecated
  public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
    AnalyticsHelper.INSTANCE.info("HrbWebChromeClient", "HrbWebChromeClient:onShowCustomView");
    super.onShowCustomView(view, requestedOrientation, callback);
  }


  @Override
  public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
    // The callback is held until handleUploadMessageResult runs; every path below returns true,
    // which tells WebView that this client handles the chooser.
    uploadMessageArray = filePathCallback;
    webView.getSettings().setAllowFileAccess(true);

    if (fileChooserParams.isCaptureEnabled()) {
      // Without camera permission it only starts the permission request and returns without
      // opening a picker, so uploadMessageArray stays set until handleUploadMessageResult is
      // called.
      if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        // PermissionCodes.CAMERA marks the camera permission request. The camera intent uses code 2
        // and the file pickers use code 1.
        ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA}, PermissionCodes.CAMERA);
        return true;
      }
      Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      // Create the File where the photo should go
      File photoFile = null;
      try {
        photoFile = FileUtils.createImageFile();
        takePictureIntent.putExtra("PhotoPath", capturedImageUri);
      } catch (IOException ex) {
        AnalyticsHelper.INSTANCE.error("HrbWebChromeClient", "Unable to create Image File", ex);
      }

      // Continue only if the File was successfully created
      if (photoFile != null) {
        // capturedImageUri keeps the raw file path for getCapturedImageURI, while the camera app
        // gets a content Uri from FileProvider whose authority is the package name followed by
        // ".provider".
        capturedImageUri = "file:" + photoFile.getAbsolutePath();
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", photoFile));
      } else {
        // If no photo file could be created, the page's callback is answered at once with an empty
        // array so the upload does not hang.
        takePictureIntent = null;
        handleUploadMessageResult(null);
        return true;
      }
      activity.startActivityForResult(Intent.createChooser(takePictureIntent, "Open Camera"), 2);
      return true;
    } else {
      uploadMessageArray = filePathCallback;
      // Opens a picker for any openable content type, with request code 1, the same code the
      // openFileChooser overloads use.
      Intent i = new Intent(Intent.ACTION_GET_CONTENT);
      i.addCategory(Intent.CATEGORY_OPENABLE);
      i.setType("*/*");
      activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
      return true;
    }
  }

  /**
   * Takes the picked Uri, or null when nothing was picked. The single-Uri callback is used when
   * set; otherwise the array callback gets a one-element array, or an empty one for null. Both
   * fields are then cleared, so a second call delivers nothing. Example: with only
   * uploadMessageArray set, a call with Uri u delivers [u] and resets both fields to null.
   */
  public void handleUploadMessageResult(Uri result) {
    if (uploadMessage != null) {
      uploadMessage.onReceiveValue(result);
    } else if (uploadMessageArray != null) {
      if (result != null) {
        uploadMessageArray.onReceiveValue(new Uri[]{result});
      } else {
        uploadMessageArray.onReceiveValue(new Uri[]{});
      }
    }

    uploadMessage = null;
    uploadMessageArray = null;
  }


  /**
   * Not an override of the shown base class. Each overload stores a single-Uri callback and opens
   * the same any-type picker with request code 1; acceptType and capture are ignored.
   */
  @SuppressWarnings("unused")
  public void openFileChooser(ValueCallback<Uri> uploadMsg) {
    uploadMessage = uploadMsg;
    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
    i.addCategory(Intent.CATEGORY_OPENABLE);
    i.setType("*/*");
    activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);

  }

  @SuppressWarnings("unused")
  public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
    uploadMessage = uploadMsg;
    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
    i.addCategory(Intent.CATEGORY_OPENABLE);
    i.setType("*/*");
    activity.startActivityForResult(Intent.createChooser(i, "File Browser"), 1);

  }

  @SuppressWarnings("unused")
  public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
    uploadMessage = uploadMsg;
    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
    i.addCategory(Intent.CATEGORY_OPENABLE);
    i.setType("*/*");
    activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);

  }

}
