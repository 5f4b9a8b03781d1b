/*
 * Shows a web page inside a WebView, with a loading spinner and an optional "title" extra as the
 * screen title. Loading waits until UserUtils refreshes the user token. tokenDidRefresh then puts
 * the current token in place of the "tokenParameter" placeholder in the "url" extra and loads the
 * result, or loads a bundled error page when offline. A page that opens a new window gets a child
 * WebView, and every navigation in that child is handed to an external app.
 */
package com.lorvotro.micocacolaandina;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvotro.micocacolaandina.utils.LocaleHelper;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebActivity  extends AppCompatActivity {


    static final String TAG = "WebActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);

        Intent data = getIntent();
        final String title = data.getStringExtra("title");
        if(title != null) {
            setTitle(title);
        }

        final WebView wv = findViewById(R.id.webView_content);
        wv.getSettings().setJavaScriptEnabled(true);
        // Multiple-window support is what makes onCreateWindow below get called for popups.
        wv.getSettings().setSupportMultipleWindows(true);
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE sends every load to the network instead of reusing cached responses.
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Settings that may be missing on some API levels are applied through reflection
        try
        {
            // The calls run in order inside one try, so the first missing method or failed call
            // silently skips every setting after it.
            Method m            = WebSettings.class.getMethod("setDomStorageEnabled", new Class[] { Boolean.TYPE });
            WebSettings st      = wv.getSettings();
            Object oTypes[]     = new Object[1];
            oTypes[0]           = true;
            m.invoke(st, oTypes);

            m = WebSettings.class.getMethod("setDatabaseEnabled", new Class[] { Boolean.TYPE });
            st  = wv.getSettings();
            oTypes  = new Object[1];
            oTypes[0]   = true;
            m.invoke(st, oTypes);

            m = WebSettings.class.getMethod("setDatabasePath", new Class[] { String.class });
            st          = wv.getSettings();
            oTypes      = new Object[1];
            oTypes[0]   = "/data/data/" + getPackageName() + "/databases/";
            m.invoke(st, oTypes);

            m = WebSettings.class.getMethod("setAppCacheMaxSize", new Class[] { Long.TYPE });
            st          = wv.getSettings();
            oTypes      = new Object[1];
            // 1024 * 1024 * 8 = 8,388,608 bytes, which is 8 MiB.
            oTypes[0]   = 1024 * 1024 * 8;
            m.invoke(st, oTypes);

            m = WebSettings.class.getMethod("setAppCachePath", new Class[] { String.class });
            st          = wv.getSettings();
            oTypes      = new Object[1];
            oTypes[0]   = "/data/data/" + getPackageName() + "/cache/";
            m.invoke(st, oTypes);

            m = WebSettings.class.getMethod("setAppCacheEnabled", new Class[] { Boolean.TYPE });
            st          = wv.getSettings();
            oTypes      = new Object[1];
            oTypes[0]   = true;
            m.invoke(st, oTypes);
        }
        catch (NoSuchMethodException e)
        {
        }
        catch (InvocationTargetException e)
        {
        }
        catch (IllegalAccessException e)
        {
        }

        // Loading spinner, driven by onProgressChanged below.
        final View pview = findViewById(R.id.spin_kit);

        wv.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                // The spinner comes back for any new load below 100 and hides at exactly 100, so
                // it follows each navigation, not just the first page.
                if(progress < 100 && pview.getVisibility() == View.GONE){
                    pview.setVisibility(View.VISIBLE);
                }

                if(progress == 100) {
                    pview.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                // The child view is added inside the calling WebView and handed back through the
                // transport. sendToTarget delivers it to the page that asked for the window.
                final WebView childWebView = new WebView(WebActivity.this);
                view.addView(childWebView);

                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(childWebView);
                resultMsg.sendToTarget();

                // Links opened from popup windows go to an external app
                WebViewClient newWebViewClient = new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view1, String url) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            // No installed app opens this link; the page stays as it is.
                        }
                        // Returning true stops the child from loading the URL itself, so popup
                        // content is never shown in the app.
                        return true;
                    }
                };

                childWebView.setWebViewClient(newWebViewClient);
                // true tells WebView that the window was created.
                return true;
            }
        });



        // The page loads only from this callback, so nothing loads until refreshToken runs it.
        UserUtils.getInstance().refreshToken(new Runnable() {
            @Override
            public void run() {
                tokenDidRefresh(wv);
            }
        });

    }

    /**
     * Every occurrence of the tokenParameter text in url is replaced by the current token. For
     * example, a url ending in ?t=TKN with tokenParameter TKN ends in ?t= followed by the token.
     * If either extra is missing, url is used unchanged.
     */
    void tokenDidRefresh(WebView wv) {
        Intent data = getIntent();

        String actualURL = data.getStringExtra("url");
        String tokenParameter = data.getStringExtra("tokenParameter");

        if(actualURL != null && tokenParameter != null) {
            actualURL = actualURL.replace(tokenParameter, UserUtils.getInstance().getToken());
        }
        // Logs the extra as passed in, before the token is inserted.
        Log.d(TAG, String.valueOf(data.getStringExtra("url")));

        // When offline, the bundled error page replaces any URL, even a null one.
        if(!Utils.isOnline(this)) {
            actualURL = "file:///android_asset/web/error.html";
        }

        // A null or empty url while online loads nothing and leaves the view blank.
        if(!TextUtils.isEmpty(actualURL)) {
            wv.loadUrl(actualURL);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
