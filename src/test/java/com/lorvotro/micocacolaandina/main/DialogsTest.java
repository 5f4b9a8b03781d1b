/*
 * Tests the pop-ups that open on the main screen after login: the news carousel with its read
 * mark, action and link, and the per-section onboarding with its "don't show again". awaitDialog
 * waits for a dialog of a given class. news() dismisses the news pop-up, which comes first after
 * login and must be closed before any onboarding can be reached. The effects are checked both on
 * screen and as backend records.
 */
package com.lorvotro.micocacolaandina.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.client.TestHost;
import com.lorvotro.micocacolaandina.views.AlertDialogNovedades;
import com.lorvotro.micocacolaandina.views.AlertDialogOnboarding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends MainTestBase {

    /**
     * Passes only when the latest dialog is of the given class and showing. An older dialog that
     * is still open does not count.
     */
    static Dialog awaitDialog(Class<?> type) {
        TestHost.await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void noveltiesPopupMarksReadConfirmsActionAndGoesToNews() {
        login("ana", "Clave123!");
        AlertDialogNovedades news = (AlertDialogNovedades) awaitDialog(AlertDialogNovedades.class);
        android.view.View page = ((ViewPager) news.findViewById(R.id.pager)).getChildAt(0);
        assertEquals("Nueva promoción de invierno", ((TextView) page.findViewById(R.id.title)).getText().toString());
        // Read mark after 3 s on the page.
        ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The read mark goes to the server in the background, so this waits for exactly one
        // newsRead record.
        TestHost.await(() -> backend.records("newsRead").size() == 1);
        // The action, confirmed.
        page.findViewById(R.id.button).performClick();
        // The action button opens a confirmation dialog, which is now the latest one.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("¿Confirmás tu participación?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.await(() -> backend.records("newsActions").size() == 1);
        TestHost.await(() -> "¡Gracias por participar!".equals(((TextView) page.findViewById(R.id.confirmacion)).getText().toString()));
        // "Go to news" opens the news page at this one.
        news.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The link carries the news id, 501, so the news page opens at this item. The same click
        // must also close the pop-up.
        assertTrue(loaded().endsWith("/AppNovedades.aspx?NumClienteBasis=100001&Token=" + token() + "&noticiaId=501"));
        assertTrue(!news.isShowing());
    }

    @Test
    public void onboardingShowsOnceAndOnDemand() {
        login("ana", "Clave123!");
        news(awaitDialog(AlertDialogNovedades.class));
        drawer(R.id.menu_mis_pedidos);
        AlertDialogOnboarding onboarding = (AlertDialogOnboarding) awaitDialog(AlertDialogOnboarding.class);
        assertEquals(2, ((ViewPager) onboarding.findViewById(R.id.pager)).getAdapter().getCount()); // empty links skipped
        onboarding.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // don't show again
        // The negative button stores the seen mark on the server for this section, "MisPedidos".
        TestHost.await(() -> backend.records("onboardingSeen").size() == 1);
        assertEquals("MisPedidos", backend.records("onboardingSeen").get(0).getAsJsonObject().get("section").getAsString());
        // Back in the orders page later: not shown by itself any more.
        main.onBackPressed();
        drawer(R.id.menu_mis_pedidos);
        loaded();
        settle(500);
        // The same instance still being the latest dialog, after the page loaded and 500 ms
        // passed, shows that no new onboarding opened.
        assertSame(onboarding, ShadowDialog.getLatestDialog());
        // The toolbar's info item shows it anyway.
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.onboarding_info, 0);
        // A new instance is required, so the toolbar item really shows the onboarding again
        // instead of leaving the old one up.
        assertNotSame(onboarding, awaitDialog(AlertDialogOnboarding.class));
    }

    static void news(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
