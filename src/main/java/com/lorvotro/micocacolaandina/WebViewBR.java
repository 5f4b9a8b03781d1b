/*
 * Shows a full-screen WebView with no action bar, loading the URL held in the static urlRegional
 * when the activity is created. Its chrome client opens popup windows as child views and lets
 * pages pick files. The pending file callback is kept in a field until onActivityResult delivers
 * the result. One shared webViewClient serves the main view and every child: it sends links for
 * two matched hosts to an outside app and loads all other links in the main view.
 */
package com.lorvotro.micocacolaandina;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvotro.micocacolaandina.utils.LocaleHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebViewBR extends AppCompatActivity {

    private static final String TAG = "WebViewBR";
    /**
     * Pending callback from onShowFileChooser. It is non-null only while a chooser started under
     * REQUEST_SELECT_FILE is open.
     */
    private ValueCallback<Uri[]> uploadMessage;
    /**
     * Pending callback for the single-Uri openFileChooser path, answered under
     * FILECHOOSER_RESULTCODE.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * The two request codes let onActivityResult tell the two chooser paths apart.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    private final static int REQUEST_SELECT_FILE = 100;
    /**
     * Read once in onCreate, so changing it later does not reload a screen that is already open.
     */
    public static String urlRegional;
    /**
     * Kept as a field because webViewClient loads followed links into this main view, including
     * links from child windows.
     */
    private WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.webview_br);

        wv = findViewById(R.id.webview_br);


        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setSupportMultipleWindows(true);
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // clearCache(true) removes cached files, disk ones included, before the first load, on top
        // of LOAD_NO_CACHE above.
        wv.clearCache(true);

        // Settings that may be missing on some API levels are applied through reflection
        try {
            // One try covers all six calls, so the first failure logs once and skips the remaining
            // settings.
            Method m = WebSettings.class.getMethod("setDomStorageEnabled", new Class[] { Boolean.TYPE });
            WebSettings st = wv.getSettings();
            Object oTypes[] = new Object[1];
            oTypes[0] = true;
            m.invoke(st, oTypes);

            m = WebSettings.class.getMethod("setDatabaseEnabled", new Class[] { Boolean.TYPE });
            st = wv.getSettings();
            oTypes = new Object[1];
            oTypes[0] = true;
            m.invoke(st, oTypes);

            m = WebSettings.class.getMethod("setDatabasePath", new Class[] { String.class });
            st = wv.getSettings();
            oTypes = new Object[1];
            oTypes[0] = "/data/data/" + getPackageName() + "/databases/";
            m.invoke(st, oTypes);

            m = WebSettings.class.getMethod("setAppCacheMaxSize", new Class[] { Long.TYPE });
            st = wv.getSettings();
            oTypes = new Object[1];
            oTypes[0] = 1024 * 1024 * 8;
            m.invoke(st, oTypes);

            m = WebSettings.class.getMethod("setAppCachePath", new Class[] { String.class });
            st = wv.getSettings();
            oTypes = new Object[1];
            oTypes[0] = "/data/data/" + getPackageName() + "/cache/";
            m.invoke(st, oTypes);

            m = WebSettings.class.getMethod("setAppCacheEnabled", new Class[] { Boolean.TYPE });
            st = wv.getSettings();
            oTypes = new Object[1];
            oTypes[0] = true;
            m.invoke(st, oTypes);

        }
        catch (NoSuchMethodException e) {
            Log.e(TAG,"Reflection fail", e);
        }
        catch (InvocationTargetException e) {
            Log.e(TAG,"Reflection fail", e);
        }
        catch (IllegalAccessException e) {
            Log.e(TAG,"Reflection fail", e);
        }



        wv.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                final WebView childWebView = new WebView(WebViewBR.this);
                view.addView(childWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(childWebView);
                resultMsg.sendToTarget();
                // Children share webViewClient, so their links are handled like the main view's.
                childWebView.setWebViewClient(webViewClient);

                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Each file callback must be answered. An earlier unanswered one is resolved with
                // null before the new one replaces it.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;

                Intent intent = null;
                try {
                    // If the intent cannot be built or started, the callback is cleared, an error
                    // toast shows, and false tells WebView no chooser opened.
                    intent = fileChooserParams.createIntent();
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (Exception e) {
                    uploadMessage = null;
                    Toast.makeText(WebViewBR.this, getText(R.string.error_upload_file), Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;

            }


            // Stores the callback and opens a system chooser for openable content of acceptType.
            // The result returns in onActivityResult under FILECHOOSER_RESULTCODE.
            private void openFileChooserActivity(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType(acceptType);
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooserActivity(uploadMsg,"image/*");
            }

            // Ignores acceptType and asks for any type; the other two overloads ask for images.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                openFileChooserActivity(uploadMsg, "*/*");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooserActivity(uploadMsg, "image/*");
            }


        });

        wv.setWebViewClient(webViewClient);
        wv.loadUrl(urlRegional);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_FILE && uploadMessage != null) {
            // parseResult gives null when the pick was cancelled, so the page learns that nothing
            // was chosen. Clearing the field lets the next chooser start fresh.
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            uploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
            // Null for a cancel or for missing data; otherwise the single picked Uri.
            mUploadMessage.onReceiveValue(data == null || resultCode != RESULT_OK ? null : data.getData());
            mUploadMessage = null;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Shared by the main view and every popup child created in onCreateWindow.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "Redirect: " + url);

            // WhatsApp API links and pages on the matched Amazon Cognito hosted-auth domain are
            // opened by an outside app, and returning true keeps them out of the WebView.
            if (url.startsWith("https://api.whatsapp.com")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            }

            if (url.contains(".auth.us-east-1.amazoncognito.com")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                return true;
            }

            // Any other URL, including one followed inside a popup child, is loaded into the main
            // view wv.
            wv.loadUrl(url);
            return false;
        }
    };
}
