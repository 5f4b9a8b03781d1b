/*
 * Shared helpers for the main-screen tests. login goes through TestHost.loginToMain and keeps both
 * the activity controller and the MainActivity it built, and every other instance helper reads
 * that main field, so login must run first. drawer, current and settle idle the main looper so
 * that fragment transactions and posted work finish before assertions. loaded and trace poll with
 * TestHost.await until a web view has loaded a URL or the backend has recorded a trace of the
 * wanted kind.
 */
package com.lorvotro.micocacolaandina.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.lorvotro.micocacolaandina.MainActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.backend.BackendStub;
import com.lorvotro.micocacolaandina.client.HostedTest;
import com.lorvotro.micocacolaandina.client.TestHost;
import com.lorvotro.micocacolaandina.utils.UserUtils;

import org.robolectric.shadows.ShadowLooper;

/** Login from the app's start as a user of the stand-in, and what the main screen's tests look at. */
abstract class MainTestBase extends HostedTest {

    /**
     * Set by login and null before it, so drawer, shown, current and started all need a login
     * first.
     */
    MainActivity main;
    /**
     * Kept so tests can deliver new intents to the running activity or recreate it; main must be
     * reassigned after a recreate.
     */
    org.robolectric.android.controller.ActivityController<MainActivity> controller;

    MainActivity login(String user, String password) {
        controller = TestHost.loginToMain(user, password);
        main = controller.get();
        return main;
    }

    /** Taps a drawer entry, as NavigationView passes it to the activity. */
    void drawer(int id) {
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // Idling runs the fragment transaction the menu action posted, so a following current()
        // sees the new page.
        ShadowLooper.idleMainLooper();
    }

    boolean shown(int drawerItem) {
        return ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(drawerItem).isVisible();
    }

    Fragment current() {
        // Idles first so a pending transaction is committed before the content container is
        // queried.
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.layout_content_main);
    }

    /** The URL the current web page (or the given view's web view) ends up loading. */
    String loaded() {
        return loaded(current().getView());
    }

    static String loaded(View v) {
        WebView wv = v.findViewById(R.id.webView_content);
        // The one-element array lets the lambda keep the URL it read; the poll ends once the
        // shadow reports a non-null last loaded URL, which is then returned.
        String[] url = new String[1];
        TestHost.await(() -> (url[0] = shadowOf(wv).getLastLoadedUrl()) != null);
        return url[0];
    }

    String token() {
        return UserUtils.getInstance().getToken();
    }

    /** The activity the app started last (consumed). */
    Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    /** Lets answers that may come arrive for a while. */
    static void settle(long ms) {
        // Loops for ms milliseconds, idling the main looper about every 10 ms so callbacks from
        // background answers get run; an interrupt becomes a test failure.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The last trace of a kind the stand-in kept, awaited once the requests out have landed. */
    JsonObject trace(String kind) {
        // Waits for outstanding calls first, then rescans every trace record on each poll; the
        // loop never breaks, so t[0] ends as the last matching record, not the first.
        TestHost.awaitCalls();
        JsonObject[] t = new JsonObject[1];
        TestHost.await(() -> {
            for (com.google.gson.JsonElement r : backend.records("traces"))
                if (kind.equals(BackendStub.str(r.getAsJsonObject(), "kind"))) t[0] = r.getAsJsonObject();
            return t[0] != null;
        });
        return t[0];
    }
}
