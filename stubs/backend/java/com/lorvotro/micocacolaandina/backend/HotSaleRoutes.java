/*
 * Test stand-in of the app's backend: the Hot Sale / Tienda group (HotSale/*, the Tienda contact
 * form) that fragments/hotsale call. Delivery notes are received once, order codes (CAR) deliver once.
 * The screens that receive products and list deliveries tell a refusal by a reason phrase other than OK
 * on a 2xx answer, so those routes refuse with REFUSED and the detail in the body.
 */
package com.lorvotro.micocacolaandina.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.lorvotro.micocacolaandina.backend.BackendStub.bool;
import static com.lorvotro.micocacolaandina.backend.BackendStub.obj;
import static com.lorvotro.micocacolaandina.backend.BackendStub.response;
import static com.lorvotro.micocacolaandina.backend.BackendStub.str;

final class HotSaleRoutes {

    /** A 2xx whose reason phrase (the JDK server writes "Non-Authoritative Information") is not OK. */
    static final int REFUSED = 203;
    static final String NOT_A_POINT = "El comercio no está dado de alta como punto de entrega.";
    /** Delivery notes in these states cannot be received. */
    static final List<String> BLOCKED = Arrays.asList("Anulado", "Cancelado", "Rem Incompleto");

    private HotSaleRoutes() {
    }

    static void register(BackendStub s) {
        s.route("GET HotSale/EsPuntoEntregaDadoDeAlta", r ->
                bool(commerce(s, r), "puntoEntrega") ? LoginRoutes.EXITO : "NO_DADO_DE_ALTA");
        s.route("GET HotSale/RecibirProductosObtenerResumen", r -> summary(s, r));
        s.route("GET HotSale/RecibirProductosObtenerResumenDetalle", r -> detail(s, r));
        s.route("GET HotSale/RecibirProductosConfirmarRecepcion", r -> receive(s, r));
        s.route("GET HotSale/ValidarCAR", r -> car(s, r, false));
        s.route("GET HotSale/QuemarCAR", r -> car(s, r, true));
        s.route("GET HotSale/EntregarObtenerEntregasPendientes", r -> orders(s, r, false, "RemitosPendientesList"));
        s.route("GET HotSale/HistoricoObtenerEntregasHistoricas", r -> orders(s, r, true, "RemitosHistoricosList"));
        s.route("POST Alertas/SendEmailContactoTiendaCocaCola", r -> {
            BackendStub.Session se = s.session(r.q("token"));
            JsonObject c = s.commerceOf(se.user, r.q("numClienteBasis"));
            if (c == null) return response("ERROR", LoginRoutes.NOT_YOURS);
            if (LoginRoutes.blank(r.q("asunto")) || LoginRoutes.blank(r.q("mensaje")))
                return response("ERROR", "Debe completar el asunto y el mensaje.");
            // Nothing is mailed here. The message only becomes a row of the in-memory "mails"
            // list, addressed to a fixed example.com recipient, which tests read back through
            // records().
            s.record("mails", obj("to", "tienda@example.com", "from", str(se.user, "mEmail"), "numClienteBasis", c.get("mNumClienteBasis"),
                    "subject", r.q("asunto").trim(), "text", r.q("mensaje").trim()));
            return response("OK", null);
        });
    }

    /** The user's commerce of the numClienteBasis sent; 403 for another's. */
    static JsonObject commerce(BackendStub s, BackendStub.Req r) {
        JsonObject c = s.commerceOf(s.session(r.q("token")).user, r.q("numClienteBasis"));
        if (c == null) throw new BackendStub.Fail(403, LoginRoutes.NOT_YOURS);
        return c;
    }

    /** A registered delivery point of the user, with the answer's header filled in. */
    static JsonObject point(BackendStub s, BackendStub.Req r, JsonObject answer) {
        JsonObject c = s.commerceOf(s.session(r.q("token")).user, r.q("numClienteBasis"));
        if (c == null || !bool(c, "puntoEntrega")) throw new BackendStub.Fail(REFUSED, c == null ? LoginRoutes.NOT_YOURS : NOT_A_POINT);
        answer.add("NumClienteBasis", c.get("mNumClienteBasis"));
        answer.addProperty("RazonSocial", str(c, "razonSocial"));
        return c;
    }

    static boolean mine(JsonObject row, JsonObject c) {
        return row.get("numClienteBasis").equals(c.get("mNumClienteBasis"));
    }

    static List<String> ids(String list) {
        return list == null || list.trim().isEmpty() ? Arrays.asList() : Arrays.asList(list.replace(" ", "").split(","));
    }

    /** Products of the receivable notes chosen (all of them when none is), added up per article. */
    static Object summary(BackendStub s, BackendStub.Req r) {
        JsonObject o = response("OK", null);
        JsonObject c = point(s, r, o);
        List<String> chosen = ids(r.q("remitoIdsList"));
        Map<String, JsonObject> byArticle = new LinkedHashMap<>();
        for (JsonObject n : s.rows("remitos")) {
            if (!mine(n, c) || bool(n, "received") || BLOCKED.contains(str(n, "Estado"))
                    || !chosen.isEmpty() && !chosen.contains(str(n, "RemitoId"))) continue;
            for (JsonElement e : n.getAsJsonArray("RemitoDetallesList")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject sum = byArticle.computeIfAbsent(str(p, "ArticuloId"), k -> {
                    JsonObject x = p.deepCopy();
                    x.addProperty("Cantidad", 0);
                    return x;
                });
                sum.addProperty("Cantidad", sum.get("Cantidad").getAsDouble() + p.get("Cantidad").getAsDouble());
            }
        }
        JsonArray list = new JsonArray();
        byArticle.values().forEach(list::add);
        o.add("ResumenProductosList", list);
        return o;
    }

    /** Every note not yet received, marked as chosen when its id is in the list sent. */
    static Object detail(BackendStub s, BackendStub.Req r) {
        JsonObject o = response("OK", null);
        JsonObject c = point(s, r, o);
        List<String> chosen = ids(r.q("remitoIdsListSeleccionados"));
        JsonArray list = new JsonArray();
        for (JsonObject n : s.rows("remitos")) {
            if (!mine(n, c) || bool(n, "received")) continue;
            JsonObject x = BackendStub.obj();
            for (String k : new String[]{"RemitoId", "NroLegal", "Estado", "NroPedido", "RemitoDetallesList"}) x.add(k, n.get(k).deepCopy());
            x.addProperty("Seleccionado", chosen.contains(str(n, "RemitoId")));
            list.add(x);
        }
        o.addProperty("RemitoIdsSeleccionados", String.join(",", chosen));
        o.add("RemitosList", list);
        return o;
    }

    /** Receives the chosen notes that can be received; the others are left as they are. */
    static Object receive(BackendStub s, BackendStub.Req r) {
        JsonObject o = response("OK", null);
        JsonObject c = point(s, r, o);
        List<String> chosen = ids(r.q("remitoIdsList"));
        int n = 0;
        for (JsonObject x : s.rows("remitos")) {
            if (!mine(x, c) || bool(x, "received") || BLOCKED.contains(str(x, "Estado")) || !chosen.contains(str(x, "RemitoId"))) continue;
            x.addProperty("received", true);
            x.addProperty("receivedAt", BackendStub.now());
            n++;
        }
        if (n == 0) throw new BackendStub.Fail(REFUSED, "No hay remitos para recibir entre los elegidos.");
        o.addProperty("MensajeConfirmacion", n == 1 ? "Se confirmó la recepción de 1 remito." : "Se confirmó la recepción de " + n + " remitos.");
        return o;
    }

    static JsonObject order(BackendStub s, JsonObject c, String car) {
        for (JsonObject x : s.rows("consumerOrders")) if (mine(x, c) && car != null && car.trim().equalsIgnoreCase(str(x, "car"))) return x;
        return null;
    }

    /** Validates an order code (CAR) and, when burn is set, delivers the order. */
    static Object car(BackendStub s, BackendStub.Req r, boolean burn) {
        JsonObject o = response("OK", null);
        JsonObject c = point(s, r, o);
        JsonObject x = order(s, c, r.q("car"));
        if (x == null) {
            o.addProperty("Response", "ERROR");
            o.addProperty("ResponseDetail", "El código no corresponde a un pedido de este punto de entrega.");
            return o;
        }
        for (String k : new String[]{"ConsumidorDNI", "ConsumidorNombreApellido", "FechaHoraEntregado", "UserNameEntregado"})
            if (x.has(k)) o.add(k, x.get(k).deepCopy());
        o.add("ResumenProductosList", x.get("products").deepCopy());
        o.addProperty("PedidoEntregado", bool(x, "delivered"));
        if (bool(x, "delivered")) {
            if (burn) {
                o.addProperty("Response", "ERROR");
                o.addProperty("ResponseDetail", "El pedido ya fue entregado.");
            }
        } else if (BLOCKED.contains(str(x, "Estado"))) {
            o.addProperty("Response", "ERROR");
            o.addProperty("ResponseDetail", "El pedido fue cancelado y no se puede entregar.");
        } else if (burn) {
            x.addProperty("delivered", true);
            x.addProperty("Estado", "Entregado");
            x.addProperty("FechaHoraEntregado", BackendStub.now());
            x.addProperty("UserNameEntregado", str(s.session(r.q("token")).user, "mUserName"));
        }
        return o;
    }

    /** Orders of the point, pending or delivered, filtered by name, address and type (T all, P pickup, D delivery). */
    static Object orders(BackendStub s, BackendStub.Req r, boolean delivered, String listName) {
        JsonObject o = response("OK", null);
        JsonObject c = point(s, r, o);
        String name = low(r.q("consumidorNombreApellido")), address = low(r.q("consumidorDireccion")), type = r.q("tipoEntrega");
        if (type == null || !Arrays.asList("T", "P", "D").contains(type)) throw new BackendStub.Fail(REFUSED, "Tipo de entrega no válido.");
        JsonArray list = new JsonArray();
        for (JsonObject x : s.rows("consumerOrders")) {
            if (!mine(x, c) || bool(x, "delivered") != delivered
                    || !low(str(x, "ConsumidorNombreApellido")).contains(name) || !low(str(x, "ConsumidorDireccion")).contains(address)
                    || "P".equals(type) && bool(x, "EsDelivery") || "D".equals(type) && !bool(x, "EsDelivery")) continue;
            JsonObject e = x.deepCopy();
            e.remove("car");
            e.remove("numClienteBasis");
            e.remove("delivered");
            e.add("RemitoDetalleList", e.remove("products"));
            if (e.has("FechaHoraEntregado")) e.add("FechaHoraEntrega", e.remove("FechaHoraEntregado"));
            list.add(e);
        }
        o.add(listName, list);
        return o;
    }

    static String low(String v) {
        return v == null ? "" : v.trim().toLowerCase();
    }
}
