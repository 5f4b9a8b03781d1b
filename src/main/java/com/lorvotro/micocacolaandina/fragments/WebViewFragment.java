/*
 * Loads a web page whose address is built from a template by putting the user's current token in
 * place of a placeholder, and connects that page to the app for navigation, file picking and
 * downloads. A caller configures the fragment through the chained setters before it is shown.
 * onCreateView then sets up the WebView, its chrome and navigation clients and a download
 * listener, and loads the page through tokenDidRefresh, either at once or after a token refresh.
 * Navigation callbacks send certain addresses to outside apps or trigger a logout, and
 * file-chooser requests wait in callback fields until onActivityResult answers them. Download
 * requests are kept in shared fields, need a storage permission on older releases, and are
 * confirmed in a dialog before being saved.
 */
package com.lorvotro.micocacolaandina.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lorvotro.micocacolaandina.MainActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.utils.OnboardingUtils;
import com.lorvotro.micocacolaandina.utils.PermissionUtil;
import com.lorvotro.micocacolaandina.utils.Tracer;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;
import com.lorvotro.micocacolaandina.utils.WebViewJavaScriptInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.UUID;

/**
 * Implements FragmentInterface so the hosting activity can ask whether to show a toolbar back
 * button and can pass back navigation to the page history.
 */
public class WebViewFragment extends Fragment implements FragmentInterface{
    private static final String TAG = "WebViewFragment";

    /**
     * Both chooser request codes go to the same branch of onActivityResult. Which callback field
     * is non-null decides how the result is delivered, not which code came back.
     */
    private static final int REQUEST_SELECT_FILE = 100;
    private static final int FILECHOOSER_RESULTCODE = 1;

    private String url;

    /**
     * tokenDidRefresh replaces every occurrence of this text in url with the current token. For
     * example, "page?t={1}" with token "abc" becomes "page?t=abc".
     */
    private String tokenParameter = "{1}";

    /**
     * Read only when the page is loaded, so it must be set before the view is created.
     */
    public WebViewFragment setUrl(String url){
        this.url = url;
        return this;
    }

    public WebViewFragment setTokenParameter(String tokenParameter) {
        this.tokenParameter = tokenParameter;
        return this;
    }

    /**
     * When true, onCreateView asks UserUtils for a fresh token and loads only in its callback.
     * When false, the stored token is used at once.
     */
    private boolean refreshToken = true;

    public WebViewFragment setRefreshToken(boolean refreshToken) {
        this.refreshToken = refreshToken;
        return this;
    }

    /**
     * Passed to OnboardingUtils.showOnboarding after the page load starts; zero means nothing is
     * shown.
     */
    private int onboarding = 0;

    public int getOnboarding() {
        return onboarding;
    }

    public WebViewFragment setOnboarding(int onboarding) {
        this.onboarding = onboarding;
        return this;
    }

    /**
     * When false, the spinner stays hidden and progress updates are ignored.
     */
    private boolean showLoading;

    public WebViewFragment setShowLoading( boolean showLoading ) {
        this.showLoading = showLoading;
        return this;
    }

    private boolean argShowBackInToolbar;

    public WebViewFragment setShowBackInToolbar(boolean argShowBackInToolbar) {
        this.argShowBackInToolbar = argShowBackInToolbar;
        return this;
    }

    /**
     * If non-empty, it is passed to Tracer.saveTrace every time tokenDidRefresh runs, before the
     * page loads.
     */
    private String traceId;

    public WebViewFragment setTraceId(String traceId) {
        this.traceId = traceId;
        return this;
    }

    /**
     * When true, every navigation caught by either client opens in an outside viewer instead of
     * the WebView. The clients also set it when they see the forms host, and nothing here clears
     * it, so all later navigations go outside too.
     */
    private boolean openInBrowser;

    public WebViewFragment setOpenInBrowser(boolean openInBrowser) {
        this.openInBrowser = openInBrowser;
        return this;
    }

    /**
     * canGoBack reports true only when this flag and the page's own history both allow it.
     */
    private boolean argCanGoBack;

    public WebViewFragment setCanGoBack( boolean argCanGoBack ) {
        this.argCanGoBack = argCanGoBack;
        return this;
    }

    private View spinView;
    private WebView wv;

    /**
     * Pending callback from onShowFileChooser; held until onActivityResult delivers the picked
     * files, and it takes priority over mUploadMessage there.
     */
    private ValueCallback<Uri[]> uploadMessage;
    /**
     * Pending callback from the single-Uri openFileChooser overloads; used only when uploadMessage
     * is null.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Navigation client given only to pop-up windows made in onCreateWindow. It follows the same
     * rules as the main client and also sends the chat-link host to an outside app.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        // this is for deprecated method
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true cancels the load in the WebView; returning false lets it load in
            // place.
            Log.d(TAG,"Redirect: " + url);
            Uri uri = Uri.parse(url);

            if( url.startsWith("https://api.whatsapp.com") ) {
                Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse(url) );
                view.getContext().startActivity(i);
                return true;
            }

            // Set before the check below, so this same address already opens outside.
            if( url.contains("forms.office.com") ){
                openInBrowser = true;
            }

            // Scheme, authority and path must all match, and any query is ignored. The cast means
            // the fragment must be hosted by MainActivity.
            if( "micocacola".equals( uri.getScheme() ) && "mi.coca.cola".equals( uri.getAuthority() ) && "/logout".equals( uri.getPath() )) {
                ((MainActivity)getActivity()).logout( false );
                return true;
            }

            if( openInBrowser ) {
                Intent intent = new Intent( Intent.ACTION_VIEW );
                intent.setData( Uri.parse(url) );
                startActivity( intent );

                return true;
            }

            return false;
        }
    };

    /**
     * Shared by the download listener, the permission callbacks and downloadDialog, and they hold
     * only the latest request, so a second download before confirming replaces the first. A null
     * downloadFileUrl means nothing is pending.
     */
    private String downloadFileUrl, downloadUserAgent, downloadContentDisposition, downloadMimetype;
    /**
     * Nothing here ever sets it to false, so the script bridge and download listener are always
     * installed.
     */
    private boolean downloadFile = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the layout root's params are not resolved against a
        // container.
        View v = inflater.inflate(R.layout.webview_layout, null);

        spinView = v.findViewById(R.id.spin_kit);

        wv = (WebView) v.findViewById(R.id.webView_content);

        wv.getSettings().setDefaultTextEncodingName("utf-8");
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setSupportMultipleWindows(true);
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Pages are always fetched from the network, never from the HTTP cache.
        wv.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE);
        wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Settings that may be missing on some API levels are applied reflectively
        try {
            // All six calls share one try, so the first missing method skips the ones after it.
            // For example, if setAppCacheMaxSize is absent, the cache path and enable calls are
            // skipped, but DOM storage and the database settings already took effect.
            Method setDomStorageEnabled = WebSettings.class.getMethod("setDomStorageEnabled", new Class[]{boolean.class});
            setDomStorageEnabled.invoke(wv.getSettings(), true);

            Method setDatabaseEnabled = WebSettings.class.getMethod("setDatabaseEnabled", new Class[]{boolean.class});
            setDatabaseEnabled.invoke(wv.getSettings(), true);

            Method setDatabasePath = WebSettings.class.getMethod("setDatabasePath", new Class[]{String.class});
            setDatabasePath.invoke(wv.getSettings(), "/data/data/" + getContext().getPackageName() + "/databases/");

            Method setAppCacheMaxSize = WebSettings.class.getMethod("setAppCacheMaxSize", new Class[]{long.class});
            // 1024*1024*8 is 8,388,608 bytes. It is boxed as an Integer, and Method.invoke widens
            // it to the long parameter.
            setAppCacheMaxSize.invoke(wv.getSettings(), 1024*1024*8);

            Method setAppCachePath = WebSettings.class.getMethod("setAppCachePath", new Class[]{String.class});
            setAppCachePath.invoke(wv.getSettings(), "/data/data/" + getContext().getPackageName() + "/cache/");

            Method setAppCacheEnabled = WebSettings.class.getMethod("setAppCacheEnabled", new Class[]{boolean.class});
            setAppCacheEnabled.invoke(wv.getSettings(), true);

        } catch (NoSuchMethodException e) {
            // Nothing to do
        } catch (InvocationTargetException e) {
            // Nothing to do
        } catch (IllegalAccessException e) {
            // Nothing to do
        }

        wv.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int progress) {
                // Progress runs from 0 to 100, so the spinner stays visible until the load
                // completes.
                if (showLoading) spinView.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                // The new WebView goes back to the engine through the transport, and sendToTarget
                // tells the engine to load the pop-up content into it. It gets the field client,
                // not the main one.
                WebView newWebView = new WebView( getContext() );
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                newWebView.setWebViewClient(webViewClient);
                return true;
            }

            // ***********
            // file upload

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                // Only one chooser can wait at a time. An earlier callback gets null, meaning
                // cancelled, so its page is not left waiting.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;

                try {
                    // Any failure, such as no activity able to handle the intent, clears the
                    // callback and shows a toast. Returning false tells the WebView that no
                    // chooser was shown.
                    Intent intent = fileChooserParams.createIntent();
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                    return true;
                } catch (Exception e) {
                    uploadMessage = null;
                    Toast.makeText(getContext(), getText(R.string.error_upload_file ), Toast.LENGTH_LONG).show();
                }
                return false;
            }

            // All the openFileChooser overloads below go through here, each with its own fixed
            // MIME filter.
            private void openFileChooserActivity(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType(acceptType);
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooserActivity( uploadMsg, "image/*");
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                // acceptType is ignored; this overload always asks for any type.
                openFileChooserActivity( uploadMsg, "*/*");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooserActivity( uploadMsg, "image/*");
            }
        });

        if( downloadFile ) {
            // Exposes WebViewJavaScriptInterface to page scripts under the name "Android".
            // downloadDialog handles blob URLs by loading script built by that class into this
            // same WebView.
            wv.addJavascriptInterface(new WebViewJavaScriptInterface(getContext()), "Android");
            wv.setDownloadListener(new DownloadListener() {

                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // Stored first because on older releases the permission answer can come later
                    // through onRequestPermissionsResult, which reaches these fields again through
                    // downloadDialog.
                    downloadFileUrl = url;
                    downloadUserAgent = userAgent;
                    downloadContentDisposition = contentDisposition;
                    downloadMimetype = mimetype;

                    // Below API 33 (TIRAMISU), writing to public storage is gated on
                    // WRITE_EXTERNAL_STORAGE. From 33 on, the dialog opens directly.
                    if( Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ) {

                        PermissionUtil.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionUtil.PermissionAskListener() {

                            @Override
                            public void onPermissionAsk() {
                                // Request code 1 is the case onRequestPermissionsResult handles.
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            }

                            @Override
                            public void onPermissionPreviouslyDenied() {
                                Toast.makeText(getContext(), getContext().getString(R.string.storage_permission_previously_denied) + ".", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPermissionDisabled() {
                                Toast.makeText(getContext(), getContext().getString(R.string.storage_use_disable) + ".", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPermissionGranted() {
                                downloadDialog();
                            }
                        });
                    }
                    else {
                        downloadDialog();
                    }
                }
            });
        }

        // Main page client. It has the same rules as the field client except the chat-link
        // redirect.
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG,"Redirect: " + url);
                Uri uri = Uri.parse(url);

                if( url.contains("forms.office.com") ){
                    openInBrowser = true;
                }

                if( "micocacola".equals( uri.getScheme() ) && "mi.coca.cola".equals( uri.getAuthority() ) && "/logout".equals( uri.getPath() )) {
                    ((MainActivity)getActivity()).logout( false );
                    return true;
                }

                if( openInBrowser ) {
                    Intent intent = new Intent( Intent.ACTION_VIEW );
                    intent.setData( Uri.parse(url) );
                    startActivity( intent );
                    return true;
                }

                return false;
            }

        });

        if( refreshToken ) {
            UserUtils.getInstance().refreshToken(new Runnable() {
                @Override
                public void run() {
                    // The refresh callback can run after the fragment has left its activity, which
                    // tokenDidRefresh guards against.
                    tokenDidRefresh(wv);
                }
            });
        }
        else tokenDidRefresh(wv);

        return v;
    }

    /**
     * Loads either the placeholder-substituted url or the bundled error page, then starts
     * onboarding if one is set.
     */
    void tokenDidRefresh(WebView wv) {

        // Returns without loading when detached, since the steps below need the activity.
        if (getActivity() == null) return;

        if (!TextUtils.isEmpty(traceId)) {
            Tracer.saveTrace(traceId);
        }

        String webUrl = this.url;

        // Shown only when there is an address and loading display is on; onProgressChanged hides
        // it at 100.
        spinView.setVisibility(!TextUtils.isEmpty(webUrl) && showLoading ? View.VISIBLE : View.GONE);

        // An empty url or an offline device loads the local error page, and the token is not
        // substituted.
        if (TextUtils.isEmpty(webUrl) || !((MainActivity) getActivity()).isOnline()) {
            webUrl = "file:///android_asset/web/error.html";
        } else {

            webUrl = webUrl.replace(tokenParameter, UserUtils.getInstance().getToken());
            Log.d(TAG, "Loading " + webUrl);

        }

        wv.loadUrl(webUrl);

        // loadUrl does not block, so onboarding starts while the page is still loading.
        if (onboarding != 0) {
            OnboardingUtils.showOnboarding(getContext(), onboarding, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch( requestCode ) {

            case FILECHOOSER_RESULTCODE:
            case REQUEST_SELECT_FILE:

                // FileChooserParams.parseResult gives null when the user cancels or no data comes
                // back.
                if( uploadMessage != null ) {
                    uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                    uploadMessage = null;
                }
                else if( mUploadMessage != null ) {

                    // Null unless the result is OK and carries data. For example, backing out
                    // gives RESULT_CANCELED, so null is delivered.
                    Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                    mUploadMessage.onReceiveValue( result );
                    mUploadMessage = null;
                }
                else {
                    // Reached when a result arrives with neither callback waiting.
                    Toast.makeText(getContext(), getText(R.string.error_upload_file), Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if( wv != null ) {
            // Only stops the current load; the WebView is not destroyed here.
            wv.stopLoading();
        }
    }

    @Override
    public boolean showBackInToolbar() {
        return argShowBackInToolbar;
    }

    @Override
    public boolean canGoBack() {
        return argCanGoBack && wv != null && wv.canGoBack();
    }

    @Override
    public void goBack() {
        // No null check, so callers should call this only after canGoBack returns true.
        wv.goBack();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        String permission;
        int grantResult;

        switch( requestCode ) {

            case 1:
                // permissions and grantResults are parallel arrays; only the storage entry is
                // acted on.
                for (int i = 0; i < permissions.length; i++) {
                    permission = permissions[i];
                    grantResult = grantResults[i];

                    if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        if( grantResult == PackageManager.PERMISSION_GRANTED ) {
                            // The Handler is bound to the calling thread's looper, and the dialog
                            // opens one second after the grant.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    downloadDialog();
                                }
                            }, 1000);
                        }
                        else {
                            Utils.showMessage(getContext(), getContext().getString(R.string.storage_use_denied) + ".", Toast.LENGTH_SHORT);
                        }
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Asks the user to confirm the pending download, then saves it one of three ways depending on
     * the URL prefix.
     */
    void downloadDialog() {

        FragmentActivity fragmentActivity = getActivity();

        // Does nothing when detached or when the pending URL was already cleared.
        if( fragmentActivity != null && downloadFileUrl != null ) {

            // Computed once, so the name shown in the dialog is the one used when saving.
            final String fileName = getFileName( downloadFileUrl, downloadContentDisposition, downloadMimetype );

            new AlertDialog.Builder(fragmentActivity)
                    .setTitle(getString(R.string.download))
                    .setMessage(getString(R.string.download_file, fileName))
                    .setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A blob URL can only be read inside the page, so a script is loaded
                            // that returns its contents through the JavaScript bridge. The blob
                            // and data branches leave downloadFileUrl set; only the regular and
                            // cancel paths clear it.
                            if (downloadFileUrl.startsWith("blob:")) {
                                wv.loadUrl(WebViewJavaScriptInterface.getBase64StringFromBlobUrl(downloadFileUrl, downloadMimetype, fileName));
                            } else if( downloadFileUrl.startsWith("data") ) {
                                try {
                                    downloadFileFromData(downloadFileUrl, downloadMimetype, fileName);
                                } catch (IOException e) {
                                    Toast.makeText(getContext(), getContext().getString(R.string.error_download_file), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                downloadFile();
                                downloadFileUrl = null;
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            downloadFileUrl = null;
                        }
                    }).create().show();
        }
    }


    /**
     * Data URLs have no usable name, so they get "Factura_", a random UUID and the extension
     * mapped from the MIME type. For example, application/pdf gives "Factura_<uuid>.pdf". Other
     * URLs use URLUtil.guessFileName.
     */
    private String getFileName(String url, String contentDisposition, String mimetype) {

        if( url.startsWith("data") ) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimetype);
            return "Factura_" + UUID.randomUUID().toString() + "." + extension;
        }

        return URLUtil.guessFileName(url, contentDisposition, mimetype);
    }

    /**
     * Decodes a base64 data URL into a file in the public Downloads folder, then posts a
     * notification that opens it through FileProvider.
     */
    private void downloadFileFromData(String url, String fileType, String fileName ) throws IOException {

        // A random notification id keeps each download's notification from replacing the previous
        // one.
        int id = new Random().nextInt(Integer.MAX_VALUE);

        final Context context = getContext();
        final String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(fileType);

        // FileOutputStream replaces any existing file with the same name.
        String pathToFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;

        File file = new File( pathToFile );

        try {
            // Removes the header before the comma, so "data:application/pdf;base64,XXXX" becomes
            // "XXXX". Without the base64 marker nothing is removed, and any decode error is caught
            // below.
            final String base64EncodedString = url.replaceFirst(
                    "^data:[^,]*;base64,", "");
            final byte[] decodedBytes = Base64.decode(base64EncodedString, Base64.DEFAULT);
            try (FileOutputStream os = new FileOutputStream(file)) {
                os.write(decodedBytes);
                os.flush();
            }
        } catch (Exception e) {
            Toast.makeText(context,  context.getString(R.string.error_download_file), Toast.LENGTH_SHORT).show();
            Log.e(TAG, e.getMessage(), e);
            return;
        }

        if( file.exists() ) {

            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);

            // The authority is the package name plus ".provider" and must match a FileProvider
            // declared for the app, or getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
            // Maps the type to an extension and back again, for example application/pdf to pdf to
            // application/pdf.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            intent.setDataAndType(uri, mimeType);
            // Lets the viewer app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // PendingIntents are matched by request code plus Intent.filterEquals, which compares
            // the data URI. Each file therefore keeps its own intent despite this fixed code, and
            // FLAG_CANCEL_CURRENT replaces only the intent for the same file.
            final int uniqueInt = 1;

            PendingIntent intentBack = PendingIntent.getActivity(context, uniqueInt, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

            // Get instance of Notification Manager
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );

            String channelId = "MI_COCA_COLA_CHANNEL";
            String channelName = "Downloads";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel;
            Notification notification;

            // Registering a channel with an existing id again is allowed, so doing it on every
            // download is harmless.
            mChannel = new NotificationChannel(channelId, channelName, importance);
            notification = new Notification.Builder(context, channelId)
                    .setContentText( context.getString( R.string.download_finish ) )
                    .setContentTitle( context.getString( R.string.download_finish_text, fileName ) )
                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setChannelId(channelId)
                    .setContentIntent(intentBack)
                    .setAutoCancel(true).build();

            if( notificationManager != null ) {
                notificationManager.createNotificationChannel(mChannel);
                notificationManager.notify(id, notification);
            }

        }

        // Shown whenever writing succeeded, whether or not the exists check passed.
        Toast.makeText(context, context.getString(R.string.download_finish), Toast.LENGTH_LONG).show();
    }

    /**
     * Hands a normal URL to the system DownloadManager, which saves it under Downloads with a name
     * guessed the same way as in getFileName.
     */
    void downloadFile() {

        if( getActivity() == null || downloadFileUrl == null ) {
            return;
        }

        String filename = URLUtil.guessFileName(downloadFileUrl, downloadContentDisposition, downloadMimetype);

        DownloadManager.Request request = new DownloadManager.Request( Uri.parse(downloadFileUrl) );

        // Sends the WebView's cookies and user agent for this URL, so the download request carries
        // the page's session.
        String cookie = CookieManager.getInstance().getCookie(downloadFileUrl);
        request.addRequestHeader("Cookie", cookie);
        request.addRequestHeader("User-Agent", downloadUserAgent );
        request.setDestinationInExternalPublicDir( Environment.DIRECTORY_DOWNLOADS, filename );
        request.allowScanningByMediaScanner();
        // The system notification stays visible during the download and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        DownloadManager dm = (DownloadManager)getActivity().getSystemService( Context.DOWNLOAD_SERVICE );
        // enqueue does not block, and the returned download id is not kept.
        dm.enqueue( request );
    }

    void createNotification() {
    }
}
