/*
 * Test stand-in of the app's backend: the main screen's endpoint group. It serves what MainActivity,
 * PrimaryFragment (home tiles, alerts carousel, suggested products), OnboardingUtils and the new-order
 * flow call. Its seed data is stubs/backend/data-main.json.
 */
package com.lorvotro.micocacolaandina.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.lorvotro.micocacolaandina.backend.BackendStub.bool;
import static com.lorvotro.micocacolaandina.backend.BackendStub.obj;
import static com.lorvotro.micocacolaandina.backend.BackendStub.response;
import static com.lorvotro.micocacolaandina.backend.BackendStub.str;

final class MainRoutes {

    private MainRoutes() {
    }

    static void register(BackendStub s) {
        // Home tiles: the order the home distributes them in; the app keeps those the user is allowed.
        for (String p : new String[]{"Login/", "LoginPos/"}) {
            s.route("GET " + p + "GetDistHomeMobile", r -> {
                s.session(r.q("token"));
                JsonObject o = response("OK", null);
                o.add("MenuPrincipalList", s.setup().get("homePrincipal").deepCopy());
                o.add("MenuSecundarioList", s.setup().get("homeSecundario").deepCopy());
                return o;
            });
        }
        s.route("GET Alertas/AlertasYAvisosPortada", r -> alerts(s, r));

        // Suggested products of the selected commerce.
        s.route("GET BtoB/getPermisoMostrarPedidoSugerido", r -> String.valueOf(suggested(s, r) != null));
        s.route("GET BtoB/getPedidoSugerido", r -> suggestedOrder(s, r));
        for (String kind : new String[]{"View", "Add"}) {
            s.route("POST BtoB/SaveTraceClick" + kind + "SuggestedProducts", r -> LoginRoutes.trace(s, r, kind + "SuggestedProducts", "pToken", "pKUNNR"));
            s.route("POST BtoB/SaveTraceClick" + kind + "SuggestedProductsFromPos", r -> LoginRoutes.trace(s, r, kind + "SuggestedProducts", "pToken", "pKUNNR"));
        }

        // Onboarding pages per section, shown until the user asks not to see them again.
        for (String section : new String[]{"MisPagos", "TiendaMiCocaCola", "MisPedidos", "PromocionesDigitales", "MisConcursos"}) {
            s.route("GET Onboarding/GetOnboarding" + section, r -> onboarding(s, r, section));
            s.route("POST Onboarding/SaveOnboarding" + section, r -> {
                BackendStub.Session se = s.session(r.q("token"));
                if (!seen(s, se.userId(), section)) s.record("onboardingSeen", obj("userId", se.userId(), "section", section));
                return response("OK", null);
            });
        }

        s.route("GET SetUp/GetUrlNuevoPedido", r -> newOrder(s, r));
    }

    // ---- alerts ----

    /** The user's latest wTop alerts (newest first) and how many of all of them are unread. */
    static Object alerts(BackendStub s, BackendStub.Req r) {
        BackendStub.Session se = s.session(r.q("wToken"));
        if (r.qi("wUserId") != se.userId()) throw new BackendStub.Fail(403, "El usuario no corresponde a la sesión.");
        List<JsonObject> mine = new ArrayList<>();
        int unread = 0;
        for (JsonObject a : s.rows("alerts")) {
            if (a.get("userId").getAsInt() != se.userId()) continue;
            mine.add(a);
            if (!bool(a, "read")) unread++;
        }
        mine.sort((a, b) -> str(b, "StartDate").compareTo(str(a, "StartDate")));
        JsonArray list = new JsonArray();
        for (JsonObject a : mine.subList(0, Math.min(r.qi("wTop"), mine.size()))) {
            JsonObject item = new JsonObject();
            item.add("<IdAlert>k__BackingField", a.get("id"));
            item.add("<UserId>k__BackingField", a.get("userId"));
            for (String k : new String[]{"Subject", "Message", "StartDate", "AlertType"}) item.add("<" + k + ">k__BackingField", a.get(k));
            list.add(item);
        }
        return obj("Alertas", list, "CantidadSinLeer", unread);
    }

    // ---- onboarding ----

    static Object onboarding(BackendStub s, BackendStub.Req r, String section) {
        BackendStub.Session se = s.session(r.q("token"));
        JsonObject o = response("OK", null);
        for (JsonObject ob : s.rows("onboarding")) {
            if (!section.equals(str(ob, "section"))) continue;
            JsonObject pages = ob.deepCopy();
            pages.remove("section");
            o.add("ObjOnboarding", pages);
            o.addProperty("MostrarOnboarding", !seen(s, se.userId(), section));
            return o;
        }
        o.addProperty("MostrarOnboarding", false);
        return o;
    }

    static boolean seen(BackendStub s, int userId, String section) {
        for (JsonObject m : s.rows("onboardingSeen"))
            if (m.get("userId").getAsInt() == userId && section.equals(str(m, "section"))) return true;
        return false;
    }

    // ---- new order ----

    /** The B2B order page of the commerce (absolute), or the reference of why it cannot be had. */
    static Object newOrder(BackendStub s, BackendStub.Req r) {
        JsonObject u = s.session(r.q("pToken")).user;
        JsonObject c = s.commerceOf(u, r.need("pKunnr"));
        if (c == null) return "NP-401";
        for (JsonObject o : s.rows("newOrders")) {
            if (!BackendStub.sameNumber(str(o, "kunnr"), str(c, "mKUNNR"))) continue;
            return o.has("path") ? s.baseUrl() + str(o, "path") : str(o, "errorRef");
        }
        return "NP-404";
    }

    // ---- suggested products ----

    /** The suggested order of the session's commerce pKunnr, or null when it has none. */
    static JsonObject suggested(BackendStub s, BackendStub.Req r) {
        JsonObject u = s.session(r.q("pToken")).user;
        JsonObject c = s.commerceOf(u, r.need("pKunnr"));
        if (c == null) return null;
        for (JsonObject o : s.rows("suggestedOrders")) if (BackendStub.sameNumber(str(o, "kunnr"), str(c, "mKUNNR"))) return o;
        return null;
    }

    static Object suggestedOrder(BackendStub s, BackendStub.Req r) {
        JsonObject o = suggested(s, r);
        if (o == null) return obj("Response", "OK", "ShowSuggestedProducts", "false");
        JsonArray products = o.getAsJsonArray("products");
        double total = 0;
        for (JsonElement e : products) {
            JsonObject p = e.getAsJsonObject();
            // A product without a price yet adds nothing to the total.
            if (!str(p, "PrecioFinal").isEmpty()) total += Double.parseDouble(str(p, "PrecioFinal"));
        }
        JsonObject out = obj("Response", "OK", "ShowSuggestedProducts", String.valueOf(products.size() > 0),
                "ShowButtonAddAllProducts", String.valueOf(products.size() > 0), "ShowButtonViewProducts", "true",
                "MontoTotal", String.format(java.util.Locale.ROOT, "%.2f", total),
                "UrlBaseImagen", s.baseUrl() + str(o, "imageBase"),
                "UrlButtonAddAllProducts", str(o, "urlAddAll"), "UrlButtonViewProducts", str(o, "urlView"));
        out.add("ProductsList", products.deepCopy());
        return out;
    }
}
