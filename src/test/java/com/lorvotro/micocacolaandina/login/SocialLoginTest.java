/*
 * Drives LoginActivity through Google and Facebook sign-in by handing it the result intents those
 * SDKs would return, then follows unknown accounts into RegisterActivity and back. tap clicks a
 * login button and captures the start request; the test answers it with receiveResult on that same
 * intent. After a Facebook token, GraphMe answers the Graph request from its static me, so each
 * Facebook step sets me before its sign-in. signUp completes a registration and waits for the
 * terms dialog, and the tests then read the stored user from backend.
 */
package com.lorvotro.micocacolaandina.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonObject;
import com.lorvotro.micocacolaandina.LoginActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.RegisterActivity;
import com.lorvotro.micocacolaandina.client.HostedTest;
import com.lorvotro.micocacolaandina.client.TestHost;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Google and Facebook sign-in, and the sign-up that follows when the account is unknown.
 * Their services can't be had: the test hands LoginActivity what their SDKs hand back (the result intents, and
 * Facebook's Graph answer about the account, through {@link GraphMe}).
 */
@Config(shadows = SocialLoginTest.GraphMe.class)
public class SocialLoginTest extends HostedTest {

    /** Facebook's Graph service answering "me" for the account the test signed in with; with none, it fails as offline. */
    @Implements(GraphRequest.class)
    public static class GraphMe {
        /**
         * Read only when a Graph request executes. Null makes every request fail; a JSON object
         * becomes the answer body. The value stays in the static field, so each Facebook step sets
         * it before its sign-in.
         */
        static JSONObject me;
        @RealObject GraphRequest real;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() {
            // A null me gives a response that carries only a FacebookRequestError. Otherwise the
            // JSON goes in twice: as the raw string and as the parsed object.
            GraphResponse response = me == null ? new GraphResponse(real, null, new FacebookRequestError(-1, "OAuthException", "offline"))
                    : new GraphResponse(real, null, me.toString(), me);
            // Posted to the main looper rather than called here. Like a network answer, the
            // callback then runs only after executeAsync has returned and the looper is run.
            new Handler(Looper.getMainLooper()).post(() -> real.getCallback().onCompleted(response));
            return null;
        }
    }

    static ShadowActivity.IntentForResult tap(LoginActivity login, int button) {
        // Setup can hide a button (permitirFacebook false hides the Facebook one), so this waits
        // until the button is visible before clicking it.
        TestHost.await(() -> login.findViewById(button).getVisibility() == View.VISIBLE);
        login.findViewById(button).performClick();
        // Returns the start request the click made, or null if it started nothing. Reading it
        // removes it from the shadow's queue, so a later call sees only later starts.
        return shadowOf(login).getNextStartedActivityForResult();
    }

    static Intent google(String token, String email, String given, String family) throws Exception {
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", "g-" + email).put("tokenId", token)
                .put("email", email).put("givenName", given).put("familyName", family).put("expirationTime", "4102444800")
                .put("obfuscatedIdentifier", "g-" + email).put("grantedScopes", new org.json.JSONArray().put("email")).toString());
        // A success result carries the account and a success status. The cancelled case in the
        // Google test sends only a status.
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    static void register(RegisterActivity screen) {
        ArrayList<View> found = new ArrayList<>();
        // Finds the button by its visible text, not by id. found.get(0) throws if no view shows
        // "Registrarse".
        screen.getWindow().getDecorView().findViewsWithText(found, "Registrarse", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    static void set(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static RegisterActivity registerScreen(ShadowActivity.IntentForResult started, int type, String name) {
        assertEquals(RegisterActivity.class.getName(), started.intent.getComponent().getClassName());
        // The tests expect "type" 1 after Google and 2 after Facebook; 0 here would mean the extra
        // is missing.
        assertEquals(type, started.intent.getIntExtra("type", 0));
        // Built from the very intent LoginActivity sent, so the screen sees the extras
        // LoginActivity filled in.
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
        assertEquals(name, ((TextView) screen.findViewById(R.id.name)).getText().toString());
        return screen;
    }

    /** Signs up the unknown account on commerce 100005 and hands the result back; the new user then meets the terms. */
    static void signUp(LoginActivity login, ShadowActivity.IntentForResult started, RegisterActivity screen) {
        set(screen, R.id.client_nr, "100005");
        set(screen, R.id.cuil, "30-71000005-1");
        // Commerce 100005 with CUIL 30-71000005-1 is the pair the backend accepts. The Google test
        // shows a mismatched CUIL being refused.
        register(screen);
        // The screen finishes only after the server answers; only then does its result code mean
        // anything.
        TestHost.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Robolectric does not pass one activity's result to another, so it is handed back by hand
        // against the same request intent.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null);
        AlertDialog[] terms = new AlertDialog[1];
        // The wait also requires the R.id.check view, so some other AlertDialog that shows up does
        // not count as the terms.
        TestHost.await(() -> (terms[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && terms[0].findViewById(R.id.check) != null);
    }

    /** With Google: a cancelled sign-in, a known account, and an unknown one that signs up. */
    @Test
    public void googleSignInAndSignUp() throws Exception {
        backend.setup().addProperty("permitirFacebook", false);
        LoginActivity login = TestHost.launch().get();
        ShadowActivity.IntentForResult started = tap(login, R.id.btnLoginGoogle);
        assertEquals(View.GONE, login.findViewById(R.id.btnLoginFacebook).getVisibility());
        // A cancelled result with a non-success status must give the Google error toast at once,
        // without any wait.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertEquals(login.getString(R.string.error_google_login), ShadowToast.getTextOfLatestToast());

        started = tap(login, R.id.btnLoginGoogle);
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, google("google-id-token-ana", "ana@example.com", "Ana", "García"));
        TestHost.await(() -> TestHost.offer() != null);

        LoginActivity other = TestHost.launch().get();
        started = tap(other, R.id.btnLoginGoogle);
        shadowOf(other).receiveResult(started.intent, Activity.RESULT_OK, google("google-id-token-nuevo", "nuevo@example.com", "Nu3vo", "Cliente"));
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // RegisterActivity starts only after the server answers, so this polls the start queue.
        // The one-element array carries the request out of the lambda.
        TestHost.await(() -> (next[0] = shadowOf(other).getNextStartedActivityForResult()) != null);
        RegisterActivity check = registerScreen(next[0], 1, "Nu3vo");
        // With the fields still empty, the first error names the client number.
        register(check);
        assertEquals(check.getString(R.string.error_field, check.getString(R.string.client_nr)),
                ((TextView) check.findViewById(R.id.login_mensaje)).getText().toString());
        set(check, R.id.client_nr, "100005");
        set(check, R.id.cuil, "30-71000005-1");
        // With the number and CUIL filled in, the digit in "Nu3vo" fails next, and the error names
        // the field "Nombre".
        register(check);
        assertEquals(check.getString(R.string.error_field_caracteres_invalidos, "Nombre"),
                ((TextView) check.findViewById(R.id.login_mensaje)).getText().toString());
        set(check, R.id.name, "Nuevo");
        set(check, R.id.cuil, "20-00000000-1");
        // The CUIL 20-00000000-1 passes the checks on the screen, but the backend refuses it for
        // commerce 100005 and the refusal shows as a toast.
        register(check);
        awaitToast("El CUIT/CUIL no corresponde al número de cliente.");
        signUp(other, next[0], check);
        JsonObject user = backend.userByEmail("nuevo@example.com");
        assertEquals("google", user.get("signedUpWith").getAsString());
        // The stored full name is the corrected "Nuevo" taken from the name field.
        assertEquals("Nuevo", user.get("mFullName").getAsString());
    }

    /** Facebook's sign-in screen handing back a token for the account "fb-1". */
    static void facebookSignsIn(LoginActivity login, ShadowActivity.IntentForResult started) throws Exception {
        // The Facebook SDK put its login request in the start intent, and the result is built
        // around that same request object.
        Parcelable request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The user id "fb-1" is the same id that GraphMe answers with.
        AccessToken token = new AccessToken("fb-access-token-nueva", FacebookSdk.getApplicationId(), "fb-1",
                Arrays.asList("email", "public_profile"), null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        // createTokenResult on the nested LoginClient$Result cannot be called from outside, so it
        // is looked up by name and opened with setAccessible. The parameter type is taken from the
        // actual request object.
        Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        result.setAccessible(true);
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, token)));
    }

    /** With Facebook: a cancelled sign-in, a failed profile request, then an unknown account that signs up. */
    @Test
    public void facebookSignInAndSignUp() throws Exception {
        LoginActivity login = TestHost.launch().get();
        ShadowActivity.IntentForResult started = tap(login, R.id.btnLoginFacebook);
        assertNotNull(started);
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(login.getString(R.string.facebook_cancel), ShadowToast.getTextOfLatestToast());

        // With no Graph answer, the profile request fails after the token arrives. The error toast
        // must show, and TestHost.busy() must be false afterwards.
        GraphMe.me = null;
        facebookSignsIn(login, tap(login, R.id.btnLoginFacebook));
        awaitToast(login.getString(R.string.facebook_login_error));
        assertFalse(TestHost.busy());

        started = tap(login, R.id.btnLoginFacebook);
        // Setting me after the tap is early enough, because GraphMe reads it only when the Graph
        // request executes.
        GraphMe.me = new JSONObject().put("id", "fb-1").put("email", "nueva@example.com").put("name", "María José Suárez");
        facebookSignsIn(login, started);
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        TestHost.await(() -> (next[0] = shadowOf(login).getNextStartedActivityForResult()) != null);
        // "María José Suárez" is split so that the last word, "Suárez", becomes lastname and the
        // rest, "María José", becomes the name checked next.
        assertEquals("Suárez", next[0].intent.getStringExtra("lastname"));
        signUp(login, next[0], registerScreen(next[0], 2, "María José"));
        assertTrue(backend.userByEmail("nueva@example.com").get("signedUpWith").getAsString().equals("facebook"));
        assertEquals("nueva@example.com", backend.records("logRegistro").get(0).getAsJsonObject().get("Email").getAsString());
    }

    /**
     * Checks only the latest toast, so a toast that another replaces between polls is missed.
     */
    static void awaitToast(String text) {
        TestHost.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
