package com.lorvotro.micocacolaandina.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvotro.micocacolaandina.LoginActivity;
import com.lorvotro.micocacolaandina.MainActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.UpdateTerminalPosActivity;
import com.lorvotro.micocacolaandina.UserDataActivity;
import com.lorvotro.micocacolaandina.client.HostedTest;
import com.lorvotro.micocacolaandina.client.TestHost;
import com.lorvotro.micocacolaandina.services.FcmService;
import com.lorvotro.micocacolaandina.services.VisitIntentService;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/** My data, the update screen, push, opening from a notification, the session token. */
public class SessionJobsTest extends HostedTest {

    static void text(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Drains the looper so a toast or step change caused by the tap can be read straight away.
        ShadowLooper.idleMainLooper();
    }

    static void awaitToast(String text) {
        TestHost.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The FCM message the push service hands FcmService, with its notification payload and data. */
    static RemoteMessage message(String title, String body, String... data) {
        Bundle b = new Bundle();
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", title);
        b.putString("gcm.n.body", body);
        for (int i = 0; i < data.length; i += 2) b.putString(data[i], data[i + 1]);
        return new RemoteMessage(b);
    }

    static List<Notification> notifications() {
        // Lists every notification the app has posted in this test.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /** Carla, who must validate her data, logs in; the main screen opens UserDataActivity, taken to its phone step. */
    ActivityController<UserDataActivity> myDataToPhoneStep() {
        // With the platform terms already accepted, the login does not stop at the terms dialog.
        backend.userByName("carla").addProperty("mAceptoTyCPlataforma", true);
        MainActivity main = TestHost.loginToMain("carla", "Carla123!").get();
        Intent next = shadowOf(main).getNextStartedActivity();
        while (!UserDataActivity.class.getName().equals(next.getComponent().getClassName())) next = shadowOf(main).getNextStartedActivity();
        ActivityController<UserDataActivity> controller = Robolectric.buildActivity(UserDataActivity.class, next).setup();
        UserDataActivity data = controller.get();
        // tvLater is hidden, so this user cannot put the validation off.
        assertEquals(View.INVISIBLE, data.findViewById(R.id.tvLater).getVisibility());
        click(data, R.id.btnConTerm);
        // Continuing without accepting the terms is refused with a toast.
        assertEquals(data.getString(R.string.error_terms), ShadowToast.getTextOfLatestToast());
        ((CheckBox) data.findViewById(R.id.chkTerms)).setChecked(true);
        click(data, R.id.btnConTerm);

        text(data, R.id.etMail, "carla.nueva@example.com");
        text(data, R.id.etNewPass, "Nueva123!");
        text(data, R.id.etRepPass, "Nueva123!");
        // A valid email and matching passwords move the screen on to its phone step.
        click(data, R.id.btnUsrCont);
        return controller;
    }

    /** A user who must validate her data goes through UserDataActivity's five steps from the main screen. */
    @Test
    public void checkAndUpdateMyData() {
        UserDataActivity data = myDataToPhoneStep().get();
        ((RadioButton) data.findViewById(R.id.rbCelular)).setChecked(true);
        text(data, R.id.telCaracteristica, "011");
        text(data, R.id.telNumero, "55667788");
        click(data, R.id.btnUsrCont);
        // "011" is refused locally; the same number with the area code's leading 0 dropped passes
        // below.
        assertEquals(data.getString(R.string.error_phone), ShadowToast.getTextOfLatestToast());
        text(data, R.id.telCaracteristica, "11");
        click(data, R.id.btnUsrCont);
        TestHost.await(() -> data.findViewById(R.id.et1) != null);

        List<JsonObject> mails = backend.rows("mails");
        String code = mails.get(mails.size() - 1).get("code").getAsString();
        int[] boxes = {R.id.et1, R.id.et2, R.id.et3, R.id.et4};
        // Each digit is replaced so all four differ: a 0 becomes 1 and anything else becomes 0.
        // For example, 4071 is typed as 0, 1, 0, 0.
        for (int i = 0; i < 4; i++) text(data, boxes[i], code.substring(i, i + 1).equals("0") ? "1" : "0");
        click(data, R.id.done);
        awaitToast("El código ingresado no es correcto.");
        for (int i = 0; i < 4; i++) text(data, boxes[i], code.substring(i, i + 1));
        click(data, R.id.done);
        // The boxes go once the right code is accepted, leaving the last step.
        TestHost.await(() -> data.findViewById(R.id.et1) == null);
        click(data, R.id.done);
        // The last step's done closes the screen.
        assertTrue(data.isFinishing());
        JsonObject carla = backend.userByName("carla");
        assertEquals("carla.nueva@example.com", carla.get("mEmail").getAsString());
        assertEquals(Utils.hash("Nueva123!"), carla.get("password").getAsString());
        assertEquals("11", carla.get("mCodAreaTelefono").getAsString());
    }

    /** Answers that come after the user left the phone step (back) or the app (saved state) are taken without a crash. */
    @Test
    public void myDataAnswersAfterLeaving() {
        // The route is made to fail with 500 and held until the latch is counted down, so its
        // answer arrives after the user has left.
        backend.failRoute("GET ValidarDatos/VerificarValidarDatos", 500);
        CountDownLatch slow = backend.hold("GET ValidarDatos/VerificarValidarDatos");
        ActivityController<UserDataActivity> controller = myDataToPhoneStep();
        UserDataActivity data = controller.get();
        // Back is pressed while the request is held; its late answer must not move the screen off
        // the step it went back to.
        data.onBackPressed();
        slow.countDown();
        TestHost.awaitCalls();
        // The mail step is still showing, so the late failure neither crashed the screen nor
        // changed its step.
        assertTrue(data.findViewById(R.id.etMail) != null);

        // Continue leads to the phone step again.
        click(data, R.id.btnUsrCont);
        ((RadioButton) data.findViewById(R.id.rbCelular)).setChecked(true);
        text(data, R.id.telCaracteristica, "11");
        text(data, R.id.telNumero, "55667788");
        // Not drained, so the request goes out before the activity is paused and stopped.
        data.findViewById(R.id.btnUsrCont).performClick();
        controller.pause().stop();
        // The answer arrives while the activity is stopped.
        TestHost.awaitCalls();
        controller.start().resume();
        ShadowLooper.idleMainLooper();
        // After resuming, the code step is showing, so the answer given while stopped was applied.
        assertTrue(data.findViewById(R.id.et1) != null);
    }

    /** The texts per updateCode; with no updateCode it keeps its default "2". */
    @Test
    public void updateScreenPerCode() {
        // Each row is the updateCode to send (null sends none), the expected title, and the code
        // expected in the description (null means no code and no QR).
        String[][] cases = {{null, "Actualización requerida", "2"}, {"1", "Mantenimiento programado", null}, {"4", "Dispositivo no compatible", "4"}};
        for (String[] c : cases) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateTerminalPosActivity.class);
            if (c[0] != null) intent.putExtra("updateCode", c[0]);
            Activity screen = Robolectric.buildActivity(UpdateTerminalPosActivity.class, intent).setup().get();
            assertEquals(c[1], ((TextView) screen.findViewById(R.id.utp_lblTitle)).getText().toString());
            String description = ((TextView) screen.findViewById(R.id.utp_lblDescription)).getText().toString();
            // The description is passed as the failure message, so a failure shows the actual
            // text.
            assertTrue(description, c[2] == null || description.contains("(código " + c[2] + ")"));
            assertEquals(c[2] == null ? View.INVISIBLE : View.VISIBLE, screen.findViewById(R.id.utp_imgContactQR).getVisibility());
        }
    }

    /** The version check at start: below the stand-in's minimum, the login gives way to the update screen. */
    @Test
    public void versionBelowTheMinimumOpensTheUpdateScreen() {
        backend.setup().getAsJsonObject("versionCheck").getAsJsonObject("minVersion").addProperty("1", 151);
        LoginActivity login = TestHost.launch().get();
        Intent[] next = new Intent[1];
        TestHost.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        // The login finishes as it starts the update screen.
        assertTrue(login.isFinishing());
        Activity screen = Robolectric.buildActivity(UpdateTerminalPosActivity.class, next[0]).setup().get();
        assertEquals("Actualización requerida", ((TextView) screen.findViewById(R.id.utp_lblTitle)).getText().toString());
    }

    /** The FCM token registers the device; accept/reject notifications answer the visit or the order. */
    @Test
    public void pushRegistersDeviceAndAnswersVisits() {
        // Fingerprint off, so typeLogin sees MainActivity directly, with no offer in between.
        backend.setup().getAsJsonObject("SetUp").addProperty("HuellaDigitalEnabled", false);
        TestHost.typeLogin(TestHost.launch().get(), "ana", "Clave123!");
        FcmService fcm = Robolectric.buildService(FcmService.class).create().get();
        fcm.onNewToken("fcm-token-1");
        // Registration is sent on a network thread after onNewToken, so it is polled for.
        TestHost.await(() -> backend.records("devices").size() == 1);
        JsonObject device = backend.records("devices").get(0).getAsJsonObject();
        assertEquals("fcm-token-1", device.get("mRegistrationId").getAsString());
        // The device is tied to the logged-in user's id, 1 for ana.
        assertEquals(1, device.get("mUserId").getAsInt());

        fcm.onMessageReceived(message("Visita técnica", "<b>¿Acepta</b> la visita?", "click_action", "accept-reject",
                "userIdTecnico", "T100", "aufnr", "000004000123", "vaplz", "PLZ01"));
        fcm.onMessageReceived(message("Orden de servicio", "¿Acepta la orden?", "click_action", "accept-reject-order",
                "aufnr", "000004000456"));
        assertEquals(2, notifications().size());
        // The manager lists notifications by id, not in the order they came in; they are told apart by their text.
        Notification visit = notifications().get(0), order = notifications().get(1);
        if (order.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("visita")) {
            order = visit;
            visit = notifications().get(1);
        }
        // The markup is stripped from the body: "<b>¿Acepta</b> la visita?" is shown as "¿Acepta
        // la visita?".
        assertEquals("¿Acepta la visita?", visit.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Accept/reject notifications open nothing when tapped; they act only through their
        // buttons.
        assertNull(visit.contentIntent);

        // Action 0 accepts. The PendingIntent's intent is run directly through VisitIntentService.
        Robolectric.buildIntentService(VisitIntentService.class, shadowOf(visit.actions[0].actionIntent).getSavedIntent()).create().handleIntent();
        awaitToast(RuntimeEnvironment.getApplication().getString(R.string.success_visit_accept));
        // Action 1 rejects, here for the order.
        Robolectric.buildIntentService(VisitIntentService.class, shadowOf(order.actions[1].actionIntent).getSavedIntent()).create().handleIntent();
        awaitToast(RuntimeEnvironment.getApplication().getString(R.string.success_order_reject));
        assertEquals("CONFIRMADA", backend.rows("visits").get(0).get("state").getAsString());
        assertEquals("RECHAZADA", backend.rows("serviceOrders").get(0).get("state").getAsString());
    }

    /** Tapping a notification opens the launcher; after the login MainActivity traces it and opens the alerts. */
    @Test
    public void notificationExtrasReachMainActivity() {
        Robolectric.buildService(FcmService.class).create().get().onMessageReceived(
                message("Nueva alerta", "Tenés una factura", "notificationId", "77", "title", "Nueva alerta", "body", "Tenés una factura"));
        // A plain alert's tap opens the launcher, carrying the message's data as extras.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tap).setup().get();
        LoginJobsTest.type(login, "ana", "Clave123!");
        TestHost.await(() -> TestHost.offer() != null);
        TestHost.offer().findViewById(R.id.Cancelar).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        // The notification's extras are passed through the login to MainActivity.
        assertEquals("77", started.getStringExtra("notificationId"));
        assertTrue(started.getBooleanExtra("isFreshLogin", false));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        TestHost.await(() -> {
            for (JsonElement t : backend.records("traces"))
                if ("NotificacionDetalle".equals(t.getAsJsonObject().get("kind").getAsString())) return true;
            return false;
        });
        List<androidx.fragment.app.Fragment> shown = main.getSupportFragmentManager().getFragments();
        // The newest fragment is the alerts page.
        assertEquals("WebViewFragment", shown.get(shown.size() - 1).getClass().getSimpleName());
    }

    /** The token is revalidated when it expires, ALERTS reaches the badge, and a failed refresh logs out. */
    @Test
    public void tokenRefreshAndForcedLogout() {
        // Tokens expire at once, so the first call after the login has to revalidate.
        backend.setup().addProperty("tokenDurationSeconds", 0);
        MainActivity main = TestHost.loginToMain("ana", "Clave123!").get();
        String first = backend.records("logLogin").get(0).getAsJsonObject().get("Token").getAsString();
        TestHost.await(() -> main.findViewById(R.id.badge_text) != null
                && "2".equals(((TextView) main.findViewById(R.id.badge_text)).getText().toString()));
        // The token held now differs from the one issued at login, so it was renewed.
        assertNotEquals(first, UserUtils.getInstance().getToken());
        backend.session(UserUtils.getInstance().getToken());

        // With every session dropped, the next refresh fails.
        backend.dropSessions();
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.menu_home, 0);
        // The failed refresh closes MainActivity.
        TestHost.await(main::isFinishing);
        assertEquals(main.getString(R.string.token_refresh_error), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(main).getNextStartedActivity();
        while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** However many order notifications are shown, each one's buttons answer its own order. */
    @Test
    public void orderNotificationsEachAnswerTheirOwnOrder() {
        FcmService fcm = Robolectric.buildService(FcmService.class).create().get();
        // 100 order notifications, with aufnr from 1 to 100.
        for (int i = 1; i <= 100; i++)
            fcm.onMessageReceived(message("Orden de servicio", "Orden " + i, "click_action", "accept-reject-order", "aufnr", "" + i));
        assertEquals(100, notifications().size());
        for (Notification n : notifications()) {
            // substring(6) removes "Orden ", which is 6 characters, so "Orden 37" gives "37".
            String aufnr = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().substring(6);
            Intent accept = shadowOf(n.actions[0].actionIntent).getSavedIntent(), reject = shadowOf(n.actions[1].actionIntent).getSavedIntent();
            assertEquals(aufnr, accept.getStringExtra("aufnr"));
            assertTrue(accept.getBooleanExtra("aceptar", false));
            assertEquals(aufnr, reject.getStringExtra("aufnr"));
            // Reject carries aceptar=false. The default true ensures a missing extra fails the
            // check.
            assertTrue(!reject.getBooleanExtra("aceptar", true));
        }
    }
}
