/*
 * Test stand-in of the app's backend: the digital promotions group (Canje/*, Banner/*) that
 * PromoQRFragment calls. Codes redeem once; the report is built from the redemptions kept.
 */
package com.lorvotro.micocacolaandina.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static com.lorvotro.micocacolaandina.backend.BackendStub.bool;
import static com.lorvotro.micocacolaandina.backend.BackendStub.obj;
import static com.lorvotro.micocacolaandina.backend.BackendStub.response;
import static com.lorvotro.micocacolaandina.backend.BackendStub.str;

final class PromoRoutes {

    static final String REDEEMED = "Codigo Canjeado.";
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    private PromoRoutes() {
    }

    static void register(BackendStub s) {
        s.route("GET Canje/RecuperarTextoBasesYCondiciones", r -> {
            JsonObject c = commerce(s, r.q("token"), r.q("pNumClienteBasis"));
            if (c == null) return response("ERROR", LoginRoutes.NOT_YOURS);
            JsonObject o = response("OK", null);
            o.addProperty("AceptadaBasesYCond", accepted(s, c));
            o.addProperty("Texto", str(promo(s), "termsText"));
            return o;
        });
        s.route("POST Canje/InsertarRegistroAceptacionCanje", r -> {
            BackendStub.Session se = s.session(r.q("token"));
            JsonObject c = s.commerceOf(se.user, r.q("pNumClienteBasis"));
            if (c == null) return response("ERROR", LoginRoutes.NOT_YOURS);
            if (!accepted(s, c)) s.record("promoTermsAccepted", obj("numClienteBasis", c.get("mNumClienteBasis"), "userId", se.userId()));
            return response("OK", null);
        });
        s.route("GET Banner/GetBannersPromocionesDigitales", r -> {
            s.session(r.q("token"));
            JsonObject o = response("OK", null);
            for (String k : new String[]{"Menu", "Accesos", "Pantalla"})
                o.addProperty("ImgBanner" + k, s.baseUrl() + str(promo(s), "banner" + k));
            return o;
        });
        s.route("GET Canje/RecibirProductosRetornables", r -> {
            s.session(r.q("token"));
            JsonObject o = response("OK", null);
            o.addProperty("MatnrPorDefecto", str(promo(s), "matnrPorDefecto"));
            o.add("ProductosRetornablesList", s.list("returnableProducts").deepCopy());
            return o;
        });
        s.route("GET Canje/ConsultarPromocionCodigoGoldWay", r -> consult(s, r));
        s.route("POST Canje/RegistrarPromocionCodigoGoldWay", r -> redeem(s, r));
        s.route("POST Canje/ValidarCodigoCanje", r -> validate(s, r));
        s.route("GET Canje/GetInformeCanjesPromocionesGoldWay", r -> report(s, r));
    }

    static JsonObject promo(BackendStub s) {
        return s.setup().getAsJsonObject("promo");
    }

    /** The user's commerce of that number, checked against the token's session. */
    static JsonObject commerce(BackendStub s, String token, String number) {
        return s.commerceOf(s.session(token).user, number);
    }

    static boolean accepted(BackendStub s, JsonObject c) {
        for (JsonObject a : s.rows("promoTermsAccepted"))
            if (a.get("numClienteBasis").equals(c.get("mNumClienteBasis"))) return true;
        return false;
    }

    static JsonObject code(BackendStub s, String code) {
        for (JsonObject c : s.rows("promoCodes")) if (code != null && code.trim().equalsIgnoreCase(str(c, "code"))) return c;
        return null;
    }

    static JsonObject promotion(BackendStub s, String id) {
        for (JsonObject p : s.rows("promotions")) if (id.equals(str(p, "id"))) return p;
        throw new IllegalStateException("Promoción desconocida " + id);
    }

    static JsonObject viewGoldWay(JsonObject code) {
        return obj("master_code_id", str(code, "id"), "master_code_in", str(code, "id"), "master_code_code", str(code, "code"),
                "master_code_promo", str(code, "promo"), "master_code_used", bool(code, "used") ? "1" : "0",
                "master_code_states", bool(code, "used") ? "USADO" : "ACTIVO");
    }

    static String usedText(JsonObject code) {
        return "El código " + str(code, "code") + " ya fue canjeado el "
                + LocalDateTime.parse(str(code, "usedAt")).format(SHOWN) + ".";
    }

    static Object consult(BackendStub s, BackendStub.Req r) {
        JsonObject c = commerce(s, r.q("token"), r.q("kunnr"));
        if (c == null) return response("ERROR", LoginRoutes.NOT_YOURS);
        JsonObject code = code(s, r.q("codigoCanje"));
        if (code == null) return response("ERROR", "El código ingresado no existe.");
        JsonObject o = response("OK", null);
        o.add("ViewGoldWay", viewGoldWay(code));
        o.addProperty("CodigoUtilizado", bool(code, "used"));
        JsonObject p = promotion(s, str(code, "promo"));
        o.addProperty("CodigoUtilizadoDescripcion", bool(code, "used") ? usedText(code)
                : "<p>Código <b>" + str(code, "code") + "</b> de la promoción <b>" + str(p, "PromocionDesc")
                + "</b>: descuento de $" + String.format(Locale.ROOT, "%.2f", p.get("monto").getAsDouble())
                + ".</p><p>¿Desea canjearlo?</p>");
        return o;
    }

    static Object redeem(BackendStub s, BackendStub.Req r) {
        JsonObject body = r.json();
        JsonObject c = commerce(s, str(body, "Token"), str(body, "Kunnr"));
        if (c == null) return LoginRoutes.NOT_YOURS;
        JsonObject view = body.getAsJsonObject("ViewGoldWay");
        JsonObject code = view == null ? null : code(s, str(view, "master_code_code"));
        if (code == null || !str(code, "id").equals(str(view, "master_code_id"))) return "El código ingresado no existe.";
        if (bool(code, "used")) return usedText(code);
        code.addProperty("used", true);
        code.addProperty("usedKunnr", str(c, "mKUNNR"));
        code.addProperty("usedAt", BackendStub.now());
        s.record("promoRedemptions", obj("kunnr", str(c, "mKUNNR"), "promo", str(code, "promo"), "code", str(code, "code"),
                "kind", "CANJE", "monto", promotion(s, str(code, "promo")).get("monto")));
        return REDEEMED;
    }

    /** A code can be validated with a returnable product its promotion takes. */
    static Object validate(BackendStub s, BackendStub.Req r) {
        JsonObject body = r.json();
        JsonObject c = commerce(s, str(body, "token"), str(body, "kunnr"));
        if (c == null) return response("ERROR", LoginRoutes.NOT_YOURS);
        JsonObject code = code(s, str(body, "codigoCanje"));
        if (code == null) return response("ERROR", "El código ingresado no existe.");
        String matnr = str(body, "matnr");
        if (matnr == null || !promotion(s, str(code, "promo")).getAsJsonArray("matnrs").contains(new JsonPrimitive(matnr)))
            return response("ERROR", "El código no corresponde al producto retornable elegido.");
        s.record("promoValidations", obj("kunnr", str(c, "mKUNNR"), "code", str(code, "code"), "matnr", matnr));
        return response("OK", null);
    }

    /** Per promotion of the commerce: totals and one row per month, newest first. */
    static Object report(BackendStub s, BackendStub.Req r) {
        JsonObject c = commerce(s, r.q("token"), r.q("kunnr"));
        if (c == null) return response("ERROR", LoginRoutes.NOT_YOURS);
        Map<String, Map<String, double[]>> byPromo = new TreeMap<>();
        for (JsonObject x : s.rows("promoRedemptions")) {
            if (!BackendStub.sameNumber(str(x, "kunnr"), str(c, "mKUNNR"))) continue;
            String time = str(x, "time"), month = time.substring(0, 4) + time.substring(5, 7);
            double[] t = byPromo.computeIfAbsent(str(x, "promo"), k -> new TreeMap<>(Collections.reverseOrder()))
                    .computeIfAbsent(month, k -> new double[3]);
            if ("CANJE".equals(str(x, "kind"))) {
                t[0]++;
                t[2] += x.get("monto").getAsDouble();
            } else t[1]++;
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Map<String, double[]>> p : byPromo.entrySet()) {
            double[] total = new double[3];
            JsonArray months = new JsonArray();
            for (Map.Entry<String, double[]> m : p.getValue().entrySet()) {
                double[] t = m.getValue();
                for (int i = 0; i < 3; i++) total[i] += t[i];
                months.add(obj("PeriodoDesd", m.getKey().substring(4) + "/" + m.getKey().substring(0, 4),
                        "Canjes", (int) t[0], "Devoluciones", (int) t[1], "Montos", t[2]));
            }
            list.add(obj("PromocionDesc", str(promotion(s, p.getKey()), "PromocionDesc"), "CanjesTotales", (int) total[0],
                    "DevolucionesTotales", (int) total[1], "MontosTotales", total[2], "DetalleList", months));
        }
        JsonObject o = response("OK", null);
        o.add("PromocionesList", list);
        return o;
    }
}
