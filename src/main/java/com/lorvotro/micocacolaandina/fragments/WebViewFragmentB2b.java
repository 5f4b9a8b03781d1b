/*
 * Hosts a web page inside a fragment, configured through chained setters before it is shown.
 * onCreateView sets up the WebView, its chrome client (popups and file pickers), a download
 * listener and URL routing, then loads the page through tokenDidRefresh, either at once or after a
 * token refresh. File-picker results come back through onActivityResult. Downloads go from
 * onDownloadStart through an optional storage-permission request to downloadDialog, and then to
 * DownloadManager or an in-page blob conversion. The download* fields carry the pending download
 * between these asynchronous steps.
 */
package com.lorvotro.micocacolaandina.fragments;

import android.app.Activity;
import android.app.DownloadManager;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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

import java.lang.reflect.InvocationTargetException;

/**
 * The hosting activity must be a MainActivity, because logout and the online check cast
 * getActivity() to it.
 */
public class WebViewFragmentB2b extends Fragment implements FragmentInterface {
    private static final String TAG = "WebViewFragment";

    private final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Pending callback for the single-Uri picker path; it is answered and cleared in
     * onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback for onShowFileChooser. Only one is kept: a new request first answers the
     * old one with null.
     */
    private ValueCallback<Uri[]> uploadMessage;
    private static final int REQUEST_SELECT_FILE = 100;

    private String url;
    /**
     * Placeholder in url that tokenDidRefresh replaces with the current token.
     */
    private String tokenParameter = "{1}";
    /**
     * When true, the page loads only after UserUtils finishes a token refresh; when false, it
     * loads as soon as the view is created.
     */
    private boolean refreshToken = true;
    /**
     * Also switched to true at runtime when a forms URL is seen, and never reset. After that,
     * every later navigation is sent to an external browser.
     */
    private boolean openInBrowser;
    private boolean showLoading;
    private String traceId;
    private boolean argShowBackInToolbar;
    private boolean argCanGoBack;
    /**
     * Starts true and no setter changes it, so the JavaScript interface and download listener are
     * always installed.
     */
    private boolean downloadFile = true;
    /**
     * Saved in onDownloadStart and read later by downloadDialog and downloadFile, which can run
     * after a permission prompt or a delay. Null means no pending download.
     */
    private String downloadFileUrl;
    private String downloadUserAgent;
    private String downloadContentDisposition;
    private String downloadMimetype;
    /**
     * A non-zero value is passed to OnboardingUtils after the page load starts; 0 shows nothing.
     */
    private int onboarding = 0;
    private boolean b2bIntegracion = false;


    /**
     * The setters return this so they can be chained. They must be called before onCreateView,
     * which reads the values once.
     */
    public WebViewFragmentB2b setB2bIntegracion(boolean b2bIntegracion) {
        this.b2bIntegracion = b2bIntegracion;
        return this;
    }
    private WebView wv;

    public WebViewFragmentB2b setUrl(String url) {
        this.url = url;
        return this;
    }

    public WebViewFragmentB2b setTokenParameter(String tokenParameter) {
        this.tokenParameter = tokenParameter;
        return this;
    }

    public WebViewFragmentB2b setRefreshToken(boolean refreshToken) {
        this.refreshToken = refreshToken;
        return this;
    }

    public int getOnboarding() {
        return onboarding;
    }

    public WebViewFragmentB2b setOnboarding(int onboarding) {
        this.onboarding = onboarding;
        return this;
    }

    public WebViewFragmentB2b setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    public WebViewFragmentB2b setShowBackInToolbar(boolean showBackInToolbar) {
        this.argShowBackInToolbar = showBackInToolbar;
        return this;
    }

    public WebViewFragmentB2b setTraceId(String traceId) {
        this.traceId = traceId;
        return this;
    }

    public WebViewFragmentB2b setOpenInBrowser(boolean openInBrowser) {
        this.openInBrowser = openInBrowser;
        return this;
    }

    public WebViewFragmentB2b setCanGoBack(boolean canGoBack) {
        this.argCanGoBack = canGoBack;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The loading_layout in this view stays visible until the first onPageFinished.
        View v = inflater.inflate(R.layout.webview_integration, null);

        wv = v.findViewById(R.id.webView_content);

        wv.getSettings().setDefaultTextEncodingName("utf-8");
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setSupportMultipleWindows(true);
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The cache is bypassed, so each load fetches fresh content, which matters when the URL
        // carries a token.
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // These settings are applied by reflection. The first method that is missing or throws
        // skips the rest of the block, and the exception is swallowed, so the page still loads
        // without them.
        try {
            WebSettings w = wv.getSettings();
            WebSettings.class.getMethod("setDomStorageEnabled", new Class[]{Boolean.TYPE}).invoke(w, Boolean.TRUE);
            WebSettings.class.getMethod("setDatabaseEnabled", new Class[]{Boolean.TYPE}).invoke(w, Boolean.TRUE);
            WebSettings.class.getMethod("setDatabasePath", new Class[]{String.class}).invoke(w, "/data/data/" + getContext().getPackageName() + "/databases/");
            WebSettings.class.getMethod("setAppCacheEnabled", new Class[]{Boolean.TYPE}).invoke(w, Boolean.FALSE);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
        }

        wv.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
            }

            // Handles pages that open a new window. A child WebView is nested inside the current
            // one and handed back through the transport message. It gets the shared webViewClient
            // field, so popups follow the same logout and browser rules.
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView newWebView = new WebView(getContext());
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                newWebView.setWebViewClient(webViewClient);
                return true;
            }

            // Returning true means the callback will be answered later in onActivityResult.
            // Returning false after a launch failure tells the WebView that no picker is open, and
            // the field is cleared so nothing waits on it.
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;

                try {
                    Intent intent = fileChooserParams.createIntent();
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (Exception e) {
                    uploadMessage = null;
                    Toast.makeText(getContext(), getText(R.string.error_upload_file), Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }

            // Legacy file chooser entry points, not part of the public API
            private void openFileChooserActivity(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType(acceptType);
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooserActivity(uploadMsg, "image/*");
            }

            // Ignores acceptType and accepts any type, unlike the other two overloads, which
            // restrict the picker to images.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                openFileChooserActivity(uploadMsg, "*/*");
            }

            public void openFileChooser(
                    ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooserActivity(uploadMsg, "image/*");
            }
        });
        if (downloadFile) {
            wv.addJavascriptInterface(new WebViewJavaScriptInterface(getContext()), "Android");
            wv.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    downloadFileUrl = url;
                    downloadUserAgent = userAgent;
                    downloadContentDisposition = contentDisposition;
                    downloadMimetype = mimetype;
                    // From API 33 on, no storage permission is requested and the dialog opens at
                    // once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        downloadDialog();
                        return;
                    }
                    PermissionUtil.checkPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE", new PermissionUtil.PermissionAskListener() {
                        @Override
                        public void onPermissionAsk() {
                            // Request code 1 is the one onRequestPermissionsResult checks.
                            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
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
            });
        }

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "Redirect: " + url);
                Uri uri = Uri.parse(url);
                if (url.contains("forms.office.com")) {
                    openInBrowser = true;
                }
                if ("micocacola".equals(uri.getScheme()) && "mi.coca.cola".equals(uri.getAuthority()) && "/logout".equals(uri.getPath())) {
                    ((MainActivity) getActivity()).logout(false);
                    return true;
                }
                // Returning true stops the WebView from loading the URL itself; returning false
                // lets it navigate in place.
                if (openInBrowser) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                v.findViewById(R.id.loading_layout).setVisibility(View.GONE);
            }
        });

        if (refreshToken) {
            UserUtils.getInstance().refreshToken(new Runnable() {
                @Override
                public void run() {
                    tokenDidRefresh(wv);
                }
            });
        } else {
            tokenDidRefresh(wv);
        }
        return v;
    }

    /**
     * Same routing as the main client, but used by windows created in onCreateWindow. It is a
     * field built at construction, so it exists before any popup asks for it.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "Redirect: " + url);
            Uri uri = Uri.parse(url);
            if (url.contains("forms.office.com")) {
                openInBrowser = true;
            }
            if ("micocacola".equals(uri.getScheme()) && "mi.coca.cola".equals(uri.getAuthority()) && "/logout".equals(uri.getPath())) {
                ((MainActivity) getActivity()).logout(false);
                return true;
            }
            if (openInBrowser) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                return true;
            }
            return false;
        }
    };

    /**
     * Can run from the refresh callback after the fragment has left its activity, so it returns
     * early without an activity.
     */
    void tokenDidRefresh(WebView wv) {
        if (getActivity() == null) return;
        if (!TextUtils.isEmpty(traceId))
            Tracer.saveTrace(traceId);
        String finalUrl;
        // If the URL is empty or the device is offline, the bundled error page is loaded and no
        // token is inserted.
        if (TextUtils.isEmpty(url) || !((MainActivity) getActivity()).isOnline()) {
            finalUrl = "file:///android_asset/web/error.html";
        } else {
            finalUrl = url;
            finalUrl = finalUrl.replace(tokenParameter, UserUtils.getInstance().getToken());
            Log.d(TAG, "Loading " + finalUrl);
        }
        wv.loadUrl(finalUrl);
        if (onboarding != 0) {
            OnboardingUtils.showOnboarding(getContext(), onboarding, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both request codes get the same handling; the pending callback that is non-null decides
        // which result format is used.
        switch (requestCode) {
            case FILECHOOSER_RESULTCODE:
            case REQUEST_SELECT_FILE: {
                if (uploadMessage != null) {
                    // parseResult turns the picker's result into the Uri array the page expects; a
                    // cancelled picker yields null, which lets the page pick again.
                    uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    uploadMessage = null;
                } else if (mUploadMessage != null) {
                    Uri result = null;
                    // The single-Uri path gets data only on RESULT_OK, so a cancelled picker also
                    // yields null.
                    if (intent != null && resultCode == Activity.RESULT_OK) {
                        result = intent.getData();
                    }
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                } else {
                    // This runs when a result arrives with no pending callback.
                    Toast.makeText(getContext(), getText(R.string.error_upload_file), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (wv != null) {
            // Stops any load still in progress once the fragment leaves its activity.
            wv.stopLoading();
        }
    }

    @Override
    public boolean showBackInToolbar() {
        return argShowBackInToolbar;
    }

    @Override
    public boolean canGoBack() {
        // Back navigation needs both the argument flag and real WebView history, and is false
        // before the view exists.
        return argCanGoBack && wv != null && wv.canGoBack();
    }

    @Override
    public void goBack() {
        // Callers should check canGoBack first: wv is null until onCreateView runs.
        wv.goBack();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches the request made in onPermissionAsk; grant results are paired with
        // permissions by index.
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int result = grantResults[i];

                if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    if (result == PackageManager.PERMISSION_GRANTED) {

                        // The dialog opens after a one-second delay instead of directly from the
                        // permission callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                downloadDialog();
                            }
                        }, 1000);

                    } else {
                        Utils.showMessage(getContext(), getContext().getString(R.string.storage_use_denied) + ".", Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    }

    void downloadDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // A null URL means the download was already handled or cancelled, so no dialog is shown.
        if (downloadFileUrl == null) {
            return;
        }
        // The name comes from the URL, Content-Disposition and MIME type; downloadFile computes
        // the same name again for the saved file.
        final String fileName = URLUtil.guessFileName(downloadFileUrl, downloadContentDisposition, downloadMimetype);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog alertDialog = builder
                .setTitle(getString(R.string.download))
                .setMessage(getString(R.string.download_file, fileName))
                .setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {

                        // DownloadManager cannot fetch blob: URLs. In that case the string from
                        // WebViewJavaScriptInterface is loaded into the current page, and
                        // downloadFileUrl is left set.
                        if (downloadFileUrl.startsWith("blob:")) {
                            String encoded = WebViewJavaScriptInterface.getBase64StringFromBlobUrl(downloadFileUrl, downloadMimetype, fileName);
                            wv.loadUrl(encoded);
                        } else {
                            downloadFile();
                            // Clearing the URL makes a repeated dialog or downloadFile call do
                            // nothing until a new download starts.
                            downloadFileUrl = null;
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                        downloadFileUrl = null;
                    }
                })
                .create();

        alertDialog.show();
    }

    /**
     * Runs only when there is an activity and a pending URL.
     */
    void downloadFile() {

        if (getActivity() == null) {
            return;
        }

        if (downloadFileUrl == null) {
            return;
        }

        String filename = URLUtil.guessFileName(downloadFileUrl, downloadContentDisposition, downloadMimetype);
        DownloadManager.Request req = new DownloadManager.Request(Uri.parse(downloadFileUrl));
        CookieManager cookieManager = CookieManager.getInstance();
        // The WebView's cookies and user agent are sent with the request, so the server sees the
        // same session as the page.
        String cookie = cookieManager.getCookie(downloadFileUrl);
        req.addRequestHeader("Cookie", cookie);
        req.addRequestHeader("User-Agent", downloadUserAgent);
        // Saves to the public Downloads folder under the guessed name, with a visible system
        // notification while the download runs.
        req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
        req.allowScanningByMediaScanner();
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(req);
    }

    void createNotification() {



    }
}
