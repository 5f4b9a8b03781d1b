/*
 * Checks that the manifest wires the app up: AppMiCoca is the application class and LoginActivity
 * is the launcher. It then checks that a login tap with both fields empty is refused on the spot,
 * with the email-required message.
 */
package com.lorvotro.micocacolaandina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.lorvotro.micocacolaandina.client.HostedTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class AppStartTest extends HostedTest {

    @Test
    public void launcherIsLoginAndEmptyUserIsRefused() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppMiCoca);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // Built from the manifest's own launch intent, so the activity gets the same extras and
        // flags as a real start.
        Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        login.findViewById(R.id.login_button).performClick();
        // The refusal's toast may be posted, so the main looper is drained before reading it.
        ShadowLooper.idleMainLooper();
        // Both fields are empty, and the email message is expected, so the user name is checked
        // before the password.
        assertEquals(login.getString(R.string.error_email_requerido), ShadowToast.getTextOfLatestToast());
    }
}
