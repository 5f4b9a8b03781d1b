/*
 * Tests the main screen after login against the test backend. It covers the drawer entries allowed
 * by each user's permissions, the tile grid and its order, the alerts carousel and bell, the
 * suggested products, the commerce picker, the section flags that refresh on an interval, and the
 * URLs that sections load. awaitHome waits for the home's background loads to finish before checks
 * run. tiles reads the visible grid so that counts and order can be compared. The inherited
 * helpers login, drawer, loaded and trace drive the screen, and tests change backend data before
 * logging in so the screen reads the changed values.
 */
package com.lorvotro.micocacolaandina.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.client.TestHost;
import com.lorvotro.micocacolaandina.fragments.PrimaryFragment;
import com.lorvotro.micocacolaandina.fragments.WebViewFragment;
import com.lorvotro.micocacolaandina.utils.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends MainTestBase {

    /** The visible tiles of a tile area, in order, each as its label; and the slot views. */
    List<String> tiles(int area, List<View> slots) {
        // Each row holds three slots tagged "0", "1" and "2"; hidden slots are skipped. Line
        // breaks in labels become spaces, so a two-line label compares as one string. For example,
        // two full rows give six labels in row order.
        List<String> out = new ArrayList<>();
        ViewGroup rows = main.findViewById(area);
        for (int i = 0; i < rows.getChildCount(); i++) {
            for (int j = 0; j < 3; j++) {
                View slot = rows.getChildAt(i).findViewWithTag("" + j);
                if (slot.getVisibility() != View.VISIBLE) continue;
                out.add(((TextView) slot.findViewById(R.id.text)).getText().toString().replace('\n', ' '));
                if (slots != null) slots.add(slot);
            }
        }
        return out;
    }

    void awaitHome() {
        // Home is ready only when the secondary tiles have arrived and the suggested-products
        // skeleton has gone. Both come from separate answers, so the wait needs both.
        TestHost.await(() -> ((ViewGroup) main.findViewById(R.id.secondary_menu)).getChildCount() > 0
                && main.findViewById(R.id.suggestedProdSkeleton).getVisibility() == View.GONE);
    }

    @Test
    public void mainScreenShowsUserDrawerTilesAlertsAndSuggestedProducts() {
        login("ana", "Clave123!");
        awaitHome();
        // Header, toolbar and the drawer per ana's permissions.
        View header = ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Ana García", ((TextView) header.findViewById(R.id.user_info_name)).getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.lblVersion)).getText().toString().startsWith("v"));
        assertTrue(shown(R.id.menu_mis_pedidos) && shown(R.id.menu_contacto) && shown(R.id.menu_nuevo_pedido));
        assertFalse(shown(R.id.menu_saldo) || shown(R.id.menu_wabi) || shown(R.id.menu_hot_sale) || shown(R.id.menu_pagos_digitales));
        // Home: greeting, address of the selected commerce, tiles the user may use in the server's order.
        assertEquals("Av. Siempre Viva 742", ((TextView) main.findViewById(R.id.address)).getText().toString());
        List<View> slots = new ArrayList<>();
        List<String> primary = tiles(R.id.primary_menu, slots);
        assertEquals(6, primary.size());
        assertEquals(main.getString(R.string.new_order_n).replace('\n', ' '), primary.get(0));
        // Ana's permissions leave six primary tiles, led by the new-order tile, and two secondary
        // tiles.
        assertEquals(2, tiles(R.id.secondary_menu, null).size()); // MenuSaldo, Menu_MisAhorros... are not ana's
        // Alerts carousel: the newest 4 of hers (she has 3); 2 of them unread.
        ViewPager pager = main.findViewById(R.id.primary_alerts_pager);
        // The carousel holds one page per alert she has, three, so the fourth page dot stays
        // hidden.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.page_image3).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.page_image4).getVisibility());
        // Suggested products: two cards and "add all" for their total.
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.recyclerViewSuggested)).getAdapter().getItemCount());
        TextView addAll = main.findViewById(R.id.suggestedProdAddAll);
        // The "add all" label ends with the summed total of both suggested products, in Spanish
        // number format.
        assertTrue(addAll.getText().toString().endsWith("8.700,50"));
        addAll.performClick();
        // The trace sends the commerce as the ten-digit KUNNR "0000100001", while the URL uses the
        // plain client number 100001.
        assertEquals("0000100001", trace("AddSuggestedProducts").get("pKUNNR").getAsString());
        assertEquals(backend.baseUrl() + "/WebComercialCliente/B2B/PedidoSugerido.aspx?NumClienteBasis=100001&Token=" + token()
                + "&so=android&device=&accion=agregar", loaded());
        main.onBackPressed();
        awaitHome();
        main.findViewById(R.id.suggestedProdViewList).performClick();
        trace("ViewSuggestedProducts");
        assertTrue(loaded().endsWith("&accion=ver"));

        // A tile opens its section: "Mis pedidos" (second tile).
        main.onBackPressed();
        awaitHome();
        slots.clear();
        tiles(R.id.primary_menu, slots);
        // slots holds views from the rebuilt home, which is why it is cleared and filled again
        // first. Index 1 is "Mis pedidos".
        slots.get(1).performClick();
        assertEquals(backend.baseUrl() + "/WebComercialCliente/WebComercialCliente/AppPedidos.aspx?NumClienteBasis=100001&PrePedidos=0&Token=" + token(), loaded());
    }

    @Test
    public void drawerFollowsPermissionsAndPagesBuildTheirUrls() {
        login("eva", "Eva12345!");
        // Stored before any page opens, so {tokenDevice} becomes fcm-eva. Ana never sets it, so
        // her URLs end with "device=".
        main.getSharedPreferences("Mi Coca-Cola Andina Preferences", 0).edit().putString("gcm_token", "fcm-eva").apply();
        // Eva's permissions show all of these entries. The resource name passed as the assert
        // message names the one that fails.
        for (int id : new int[]{R.id.menu_saldo, R.id.menu_visita_planta, R.id.menu_mis_ahorros, R.id.menu_capacitacion, R.id.menu_manuales,
                R.id.menu_mis_ticket, R.id.menu_pedidos_sugerido, R.id.menu_pagos_digitales, R.id.menu_wabi, R.id.menu_concurso_externo,
                R.id.menu_encuesta, R.id.menu_mis_recompensas, R.id.menu_combos_digitales_b2b})
            assertTrue(main.getResources().getResourceEntryName(id), shown(id));
        assertFalse(shown(R.id.menu_gestor_documental_b2b) || shown(R.id.menu_tpos_ini_volver) || shown(R.id.menu_qrc_promociones));
        // Absolute URL: {0} client number, {appSO}, {tokenDevice}, token in {1}.
        drawer(R.id.menu_mis_recompensas);
        assertEquals("https://recompensas.example/met?cliente=100001&token=" + token() + "&so=android&device=fcm-eva", loaded());
        // Relative URL joined to the site; {0} is the KUNNR for the manuals.
        drawer(R.id.menu_manuales);
        // The manuals page gets the padded KUNNR "0000100001" in {0}, not the client number.
        assertEquals(backend.baseUrl() + "/WebComercialCliente/Manuales/Index.aspx?kunnr=0000100001&Token=" + token(), loaded());
        // A MenuPrePedidos record, even disabled, makes {2} "1" in the orders page.
        drawer(R.id.menu_mis_pedidos);
        assertTrue(loaded().contains("&PrePedidos=1&"));
    }

    @Test
    public void b2bHomeReplacesTilesWhenSetUpAsksForIt() {
        // Set before login so the home reads them. The template's {0}, {appSO}, {tokenDevice} and
        // {1} are filled in as checked below.
        backend.setup().getAsJsonObject("SetUp").addProperty("B2B_MostrarHome", true);
        backend.setup().getAsJsonObject("SetUp").addProperty("UrlHomeB2BRegional", "/B2B/Home.aspx?cliente={0}&so={appSO}&device={tokenDevice}&t={1}");
        login("ana", "Clave123!");
        assertTrue(current() instanceof WebViewFragment);
        assertEquals(backend.baseUrl() + "/B2B/Home.aspx?cliente=100001&so=android&device=&t=" + token(), loaded());
    }

    @Test
    public void bellShowsUnreadCountAndOpensAlertsPage() {
        login("ana", "Clave123!");
        awaitHome();
        // The carousel's answer carries the unread count and is broadcast for the badge.
        assertEquals(2, UserUtils.getInstance().getAlertas().getCantidadSinLeer());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "ALERTS".equals(i.getAction())));
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        View bell = menu.findItem(R.id.action_notification).getActionView();
        assertEquals(View.VISIBLE, bell.getVisibility());
        bell.performClick();
        // Opening the alerts page resets the local unread count to 0.
        assertEquals(0, UserUtils.getInstance().getAlertas().getCantidadSinLeer());
        assertEquals(backend.baseUrl() + "/WebComercialCliente/WebComercialCliente/AppAlertas.aspx?UserId=1", loaded());
    }

    @Test
    public void pickingACommerceStoresTracesAndReopensHome() {
        login("ana", "Clave123!");
        awaitHome();
        Spinner spinner = ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view))
                .getHeaderView(0).findViewById(R.id.user_info_comercios);
        // The spinner reports the selection through a posted callback, which the looper run below
        // delivers.
        spinner.setSelection(1);
        ShadowLooper.idleMainLooper();
        // The selected commerce is stored padded as "0000100002", while the trace carries
        // "100002".
        assertEquals("0000100002", UserUtils.getInstance().getSelectedComerce());
        assertEquals("100002", trace("CambioComercio").get("numClienteBasis").getAsString());
        // Home reloads for the new commerce, and the test waits until it shows the new address.
        TestHost.await(() -> current() instanceof PrimaryFragment && "Belgrano 1200".equals(((TextView) main.findViewById(R.id.address)).getText().toString()));
        // This commerce has no suggested order.
        TestHost.await(() -> main.findViewById(R.id.suggestedProdContainer).getVisibility() == View.GONE);
    }

    @Test
    public void sectionFlagsRefreshDrawerAndTilesOnlyAfterTheInterval() {
        // An interval of 0 lets the first flag check after login go out at once.
        backend.setup().addProperty("segundosIntervaloConsulta", 0);
        login("ana", "Clave123!");
        awaitHome();
        assertTrue(shown(R.id.menu_mis_descuentos));
        // The commerce runs out of discounts; the next ask may go at once and says wait 300 s.
        backend.setup().addProperty("segundosIntervaloConsulta", 300);
        backend.commerce("0000100001").addProperty("hayDescuentos", false);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        TestHost.await(() -> !shown(R.id.menu_mis_descuentos));
        // Losing the discounts flag also removes one primary tile, so the grid has five tiles
        // instead of six.
        assertEquals(5, tiles(R.id.primary_menu, null).size());
        // Discounts are back, but closing the drawer within the interval asks nothing.
        backend.commerce("0000100001").addProperty("hayDescuentos", true);
        drawer.closeDrawer(GravityCompat.START, false);
        ShadowLooper.idleMainLooper();
        drawer.openDrawer(GravityCompat.START, false);
        // This open comes within the 300 s, so no request is made and the old flag stays even
        // though the backend has discounts again.
        settle(500);
        assertFalse(shown(R.id.menu_mis_descuentos));
    }

    @Test
    public void tilesAnswerWithAnErrorStatusShowsTheConnectionError() {
        // A 500 status on the tiles route must give the connection error toast and leave the
        // primary grid empty.
        backend.failRoute("GET Login/GetDistHomeMobile", 500);
        login("ana", "Clave123!");
        TestHost.await(() -> main.getString(R.string.error_conexion_server).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.primary_menu)).getChildCount());
    }

    @Test
    public void suggestedCardShowsOnlyItsOwnProduct() {
        // The second product has no price yet.
        backend.rows("suggestedOrders").get(0).getAsJsonArray("products").get(1).getAsJsonObject().addProperty("PrecioFinal", "");
        login("ana", "Clave123!");
        awaitHome();
        // Scrolling reuses the first card for the second product.
        RecyclerView cards = main.findViewById(R.id.recyclerViewSuggested);
        RecyclerView.ViewHolder card = cards.findViewHolderForAdapterPosition(0);
        // Binding position 1 into the holder first bound to position 0 checks that every field is
        // overwritten.
        cards.getAdapter().bindViewHolder(card, 1);
        assertEquals("Sprite 1,5 L", ((TextView) card.itemView.findViewById(R.id.suggestedProdName)).getText().toString());
        // With PrecioFinal empty, the price must be blank rather than the first product's leftover
        // price.
        assertEquals("", ((TextView) card.itemView.findViewById(R.id.suggestedProdPrice)).getText().toString());
        assertTrue(((TextView) card.itemView.findViewById(R.id.suggestedProdUnitPrice)).getText().toString().endsWith("550,08"));
        assertEquals("1 pack", ((TextView) card.itemView.findViewById(R.id.suggestedProdCantSugerida)).getText().toString());
    }
}
