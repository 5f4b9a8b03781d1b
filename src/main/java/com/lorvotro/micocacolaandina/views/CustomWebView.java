/*
 * Handles the back key inside the web view. On key down it goes back in the page history when
 * there is one and consumes the event. For a key up, any other key, or an empty history it returns
 * false, so the key is handled as usual, for example by the activity.
 */
package com.lorvotro.micocacolaandina.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

public class CustomWebView extends WebView {
    public CustomWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    final WebView webView = (WebView) v;
                    switch(keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                            break;

                    }
                }

                return false;
            }
        });
    }
}
