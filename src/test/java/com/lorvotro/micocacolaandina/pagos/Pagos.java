/*
 * Shared steps for the payment tests. open signs in through TestHost and opens the payments hub
 * from the drawer. The other helpers look up the current fragment, the latest dialog or the latest
 * started intent, each waiting with TestHost.await until it is really there. main and controller
 * are static and set by open, so open, directly or through hub, must run first in each test before
 * any other helper. reset clears the process-wide state that would leak between tests; it runs at
 * the start of open and after each test.
 */
package com.lorvotro.micocacolaandina.pagos;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.lorvotro.micocacolaandina.MainActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.client.TestHost;
import com.lorvotro.micocacolaandina.fragments.pagos.BilleteraAyudaItemFragment;
import com.lorvotro.micocacolaandina.fragments.pagos.PendientesTabFragment;
import com.lorvotro.micocacolaandina.utils.UserUtils;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/** The payments user's way in: login as pablo, drawer "Mis pagos"; plus small UI steps the tests share. */
class Pagos {

    /**
     * The activity from the latest open; every lookup here reads it.
     */
    static MainActivity main;
    /**
     * Kept so a test can pause, stop and destroy the activity while a call is out.
     */
    static ActivityController<MainActivity> controller;

    /** Logs in from the app's start and taps "Mis pagos" in the drawer; returns the hub's view, its balance maybe still loading. */
    static View open() {
        // reset comes first: a user left signed in would carry its permissions into the new login.
        reset();
        controller = TestHost.loginToMain("pablo", "Pagos123!");
        main = controller.get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menu_mis_pagos, 0);
        return screen("PagosFragment");
    }

    /**
     * The activity is destroyed (e.g. the screen turns) while the held call is out: its dialog goes with it. Then the
     * call is answered, and the answer must find no screen to crash on.
     */
    static void destroyWhileLoading(ActivityController<?> activity, CountDownLatch slow) {
        // Destroying the activity takes its dialogs with it; busy is read right after, before the
        // held answer is released.
        activity.pause().stop().destroy();
        boolean dialogLeft = TestHost.busy();
        // Releasing the latch lets the held backend call answer; awaitCalls waits until the app
        // has handled that answer.
        slow.countDown();
        TestHost.awaitCalls();
        assertFalse(dialogLeft);
    }

    /** The hub once it has loaded. */
    static View hub() {
        View hub = open();
        // Its buttons work once the token refresh ran and the balance arrived.
        TestHost.await(() -> ((android.widget.TextView) hub.findViewById(R.id.saldo)).getText().length() > 0);
        return hub;
    }

    /**
     * What a new process starts with: no user signed in (UserUtils is a singleton that outlives a test, and keeps
     * the permissions of the user before until a logout), the pending list's static state and the help texts' cache empty.
     */
    static void reset() {
        // Logging out drops the signed-in user along with the permissions it kept.
        UserUtils.getInstance().logout();
        // With the flag true, the pending list loads again the first time it is shown.
        PendientesTabFragment.reloadOnShow = true;
        try {
            // values is a static field on BilleteraAyudaItemFragment reached by reflection and
            // emptied in place; if the field is gone, the AssertionError fails the test.
            Field values = BilleteraAyudaItemFragment.class.getDeclaredField("values");
            values.setAccessible(true);
            Arrays.fill((Object[]) values.get(null), null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The fragment shown in the content area once it is of that class; its view. */
    static View screen(String simpleName) {
        TestHost.await(() -> {
            Fragment f = current();
            // A view is required as well, since a fragment can be in place before its view is
            // created.
            return f != null && f.getClass().getSimpleName().equals(simpleName) && f.getView() != null;
        });
        return current().getView();
    }

    static Fragment current() {
        // Running pending transactions first lets a replace that was only committed be seen at
        // once.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.layout_content_main);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    /** The latest dialog once it is showing and is not a progress dialog. */
    static Dialog dialog() {
        TestHost.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Progress dialogs are skipped, so callers get the dialog they act on and not the
            // loading indicator shown before it.
            return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog);
        });
        return ShadowDialog.getLatestDialog();
    }

    static void button(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        // Idling runs the button's handler and anything it posts.
        ShadowLooper.idleMainLooper();
    }

    static Intent started() {
        // The one-element array lets the lambda keep the intent it took; getNextStartedActivity
        // removes it from the queue, so each call returns the next start.
        Intent[] next = new Intent[1];
        TestHost.await(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }
}
