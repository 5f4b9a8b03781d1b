package com.lorvotro.micocacolaandina.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.content.Intent;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.lorvotro.micocacolaandina.AppConfig;
import com.lorvotro.micocacolaandina.LoginActivity;
import com.lorvotro.micocacolaandina.MainActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.backend.BackendStub;
import com.lorvotro.micocacolaandina.utils.UserUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the device does before the app's first screen, done under Robolectric: it installs the manifest's
 * content providers (Robolectric does not), runs Retrofit's callbacks on the main thread, and points ClientService's own URL tables at the backend stand-in.
 * Also the waits for answers that arrive on OkHttp's threads and the login that most tests start from.
 */
public class TestHost {

    public static BackendStub start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // As on a device, the public folders (Downloads...) lie inside the external storage, where FileProvider's
        // external-path looks; it keeps its roots in a static cache, which would still hold an earlier test's folders.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // FileProvider's private static cache is reached by reflection. If the library renames the
        // field, getDeclaredField throws and every test fails here.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // GET_META_DATA is needed so each ProviderInfo carries its meta-data, which is where
        // FileProvider reads its paths resource when it is created.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            // create(provider) attaches the manifest's info, so the provider answers for its
            // declared authority.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        // A test starts as a new process does: no user, permissions, commerce or section flags kept in memory.
        UserUtils.getInstance().logout();
        UserUtils.getInstance().setSelectedComerceNumClienteBasis(null);
        AppConfig.setCommerceType(AppConfig.COMMERCE_TYPE_NONE);
        AppConfig.flagDatosSecciones = null;
        // On a device Retrofit hands each answer to the main thread; it tells a device by this property.
        System.setProperty("java.vm.name", "Dalvik");
        // Started before the URL tables are filled, because the tables need its actual addresses.
        BackendStub backend = new BackendStub().start();
        for (String[] table : new String[][]{ClientService.apiUrlsPROD, ClientService.apiUrlsQA, ClientService.apiUrlsSTG}) {
            Arrays.fill(table, backend.apiUrl());
        }
        for (String[] table : new String[][]{ClientService.baseUrlsPROD, ClientService.baseUrlsQA, ClientService.baseUrlsSTG}) {
            Arrays.fill(table, backend.baseUrl());
        }
        // The current URLs are set too, since ClientService may already have picked its URLs from
        // the tables before this call.
        ClientService.apiURL = backend.apiUrl();
        ClientService.baseURL = backend.baseUrl();
        return backend;
    }

    /** Runs the main looper until the condition holds (answers come from the network threads), 10 s at most. */
    public static void await(BooleanSupplier condition) {
        // The deadline is 10 000 ms of wall time; the sleeps count toward it.
        long end = System.currentTimeMillis() + 10_000;
        // The condition is tested first, so one that already holds returns without running the
        // looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            ShadowLooper.idleMainLooper();
            try {
                // A 5 ms pause lets the network threads post their answers between looper runs.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed and leaving the loop to
                // spin.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until no request is out on OkHttp's threads (a call's thread is named "OkHttp <url>" while it runs, and
     * hands its answer to the main thread before that ends), then runs the answers on the main thread.
     */
    public static void awaitCalls() {
        // Runs the taps queued so far first, so the requests they make are already out before the
        // threads are counted.
        ShadowLooper.idleMainLooper();
        // The dispatcher thread only counts while RUNNABLE, because it stays alive while waiting
        // for work.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http")
                || t.getName().equals("OkHttp Dispatcher") && t.getState() == Thread.State.RUNNABLE));
        // Runs the answers that the finished calls posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    /** Whether a progress dialog is showing: a request is out, and until it closes the user can't tap. */
    public static boolean busy() {
        // Only a showing ProgressDialog counts. The terms dialog and the fingerprint offer do not
        // make the app busy.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return true;
        return false;
    }

    /** Waits as a user does before the next tap: runs the taps made so far, then waits until the loads they sent have ended. */
    public static void awaitLoaded() {
        ShadowLooper.idleMainLooper();
        // Without the idle above, a tap whose dialog is not yet shown would read as not busy and
        // return early.
        await(() -> !busy());
    }

    /** Starts the launcher activity (LoginActivity) as the device does, for a user who allows notifications and the camera. */
    public static ActivityController<LoginActivity> launch() {
        // Granted before the activity is built, so LoginActivity finds both permissions already
        // held at start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA);
        // Shaped like the system's launcher intent: MAIN plus LAUNCHER, explicit to LoginActivity
        // in the app's package.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.lorvotro.micocacolaandina", LoginActivity.class.getName());
        // setup() takes the activity through create, start and resume, so its start-up requests
        // are sent.
        return Robolectric.buildActivity(LoginActivity.class, launch).setup();
    }

    /** Types user and password on the login screen, taps "Ingresar" and waits for the activity it starts. */
    public static Intent typeLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // The click returns at once; the login's result arrives later through the network threads.
        login.findViewById(R.id.login_button).performClick();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept in the one-slot
        // array at the moment it appears.
        await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The fingerprint offer after a login, when it is showing. */
    public static Dialog offer() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Recognised by its R.id.Cancelar view. It returns null otherwise, so callers can poll it.
        return d != null && d.isShowing() && d.findViewById(R.id.Cancelar) != null ? d : null;
    }

    /** Logs in from the app's start (declining the fingerprint offer) and opens the main screen it leads to. */
    public static ActivityController<MainActivity> loginToMain(String user, String password) {
        LoginActivity login = launch().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        Intent[] started = new Intent[1];
        // A login either starts the next activity directly or first shows the fingerprint offer;
        // the wait ends on whichever happens first.
        await(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null || offer() != null);
        if (started[0] == null) {
            // Declining the offer is what lets the login go on and start its next activity.
            offer().findViewById(R.id.Cancelar).performClick();
            await(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        }
        Intent next = started[0];
        assertNotNull(next);
        // Fails here if the login led anywhere else, such as the terms dialog or a password
        // change.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric does not start the requested activity itself, so MainActivity is built from
        // the login's intent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        return main;
    }
}
