// Stand-in for SpinKit's SpinKitView (com.github.ybq:Android-SpinKit), which no registry serves:
// a plain indeterminate ProgressBar; the app only shows and hides it.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {
    public SpinKitView(Context context) {
        super(context);
    }

    /**
     * Ignores SpinKit_Style and SpinKit_Color, which SpinKit's own view reads.
     */
    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
