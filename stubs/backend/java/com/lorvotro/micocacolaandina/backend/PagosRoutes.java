/*
 * Test stand-in of the app's backend: the payments endpoint group ("Mis pagos"). It serves what
 * PagosFragment, PendientesTabFragment, ComoPagarFragment, HistorialTabFragment, the wallet help,
 * MovimientosBilleteraActivity, CreditCardActivity, MyCardsActivity and CardMovementsActivity call:
 * PlataCero (documents, wallet, PIN, terms, history), Prisma (cards), MercadoPago, Wabi and
 * ComercialCliente/GetParametroValue. Seed data: data-pagos.json.
 */
package com.lorvotro.micocacolaandina.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import static com.lorvotro.micocacolaandina.backend.BackendStub.bool;
import static com.lorvotro.micocacolaandina.backend.BackendStub.obj;
import static com.lorvotro.micocacolaandina.backend.BackendStub.publicPart;
import static com.lorvotro.micocacolaandina.backend.BackendStub.response;
import static com.lorvotro.micocacolaandina.backend.BackendStub.str;

/**
 * Serves the payments routes of the stub from its seed rows, resolving most requests to a commerce
 * of the session's user through client, which ends the call with 403 otherwise. Wallet and card
 * payments pass checkDocs, which totals the amounts with credit notes subtracted, then pay raises
 * each document's paid amount and adds one history row per document; checkouts are only checked
 * and recorded. Changing the wallet PIN needs three calls in order: correct answers store the
 * session token, the temporary PIN is issued only for that token, and the new PIN clears both.
 * checkCard keeps each card token as used, so a token passes only once.
 */
final class PagosRoutes {

    static final String BV = "BVI";
    static final List<Integer> CREDIT = Arrays.asList(1, 104, 63, 24, 111);
    static final List<Integer> DEBIT = Arrays.asList(31, 106, 105, 108);

    private PagosRoutes() {
    }

    static void register(BackendStub s) {
        s.route("GET PlataCero/ClienteObtenerSaldoEnSAP", r -> {
            JsonObject o = ok();
            o.add("Saldo", wallet(s, client(s, r.q("pToken"), r.need("pNumClienteBasis"))).get("saldo"));
            return o;
        });
        s.route("GET PlataCero/ObtenerTerminosYCondiciones", r -> {
            JsonObject o = ok();
            o.addProperty("TerminosAcepto", bool(s.session(r.q("pToken")).user, "pagosTerminosAcepto"));
            o.add("TerminosText", pagos(s).get("terminosText"));
            return o;
        });
        s.route("GET PlataCero/AceptarTerminosYCondiciones", r -> {
            BackendStub.Session se = s.session(r.q("pToken"));
            se.user.addProperty("pagosTerminosAcepto", true);
            s.record("pagosTermsAccepted", obj("userId", se.userId()));
            return ok();
        });
        s.route("GET PlataCero/ClienteObtenerDocumentos", r -> {
            JsonObject c = client(s, r.q("pToken"), r.need("pNumClienteBasis"));
            JsonArray list = new JsonArray();
            for (JsonObject d : docs(s, c)) if (debt(d) > 0.004) list.add(docOut(d, c));
            JsonObject o = ok();
            o.add("DocumentosClientesList", list);
            o.addProperty("BilleteraVirtualPidePin", bool(wallet(s, c), "pidePin"));
            o.add("Saldo", wallet(s, c).get("saldo"));
            return o;
        });
        s.route("GET PlataCero/ClienteObtenerHistorial", r -> {
            JsonObject c = client(s, r.q("pToken"), r.need("pNumClienteBasis"));
            JsonArray list = new JsonArray();
            for (JsonObject h : s.rows("paymentHistory")) if (mine(h, c)) list.add(strip(h));
            JsonObject o = ok();
            o.add("DetallePagosList", list);
            return o;
        });
        s.route("GET PlataCero/ClienteObtenerMovimientosBilletera", r -> {
            JsonObject c = client(s, r.q("pToken"), r.need("pNumClienteBasis"));
            String from = day(r.need("pFechaDesde")), to = day(r.need("pFechaHasta"));
            JsonArray list = new JsonArray();
            for (JsonObject m : s.rows("walletMovements"))
                if (mine(m, c) && within(str(m, "FechaContabilizacion"), from, to)) list.add(strip(m));
            JsonObject o = ok();
            o.add("MovimientoBilleteraList", list);
            return o;
        });
        s.route("GET PlataCero/GetPoliticasSeguridad", r -> {
            JsonObject u = s.session(r.q("pToken")).user;
            if (!BV.equals(r.q("pCodigoMetodoPago"))) return obj("Response", "Método de pago desconocido.");
            JsonArray questions = new JsonArray();
            for (JsonObject c : s.commercesOf(u))
                for (JsonElement q : wallet(s, c).getAsJsonArray("preguntas")) {
                    JsonObject p = publicPart(q.getAsJsonObject());
                    p.addProperty("mIDMetodoPago", BV);
                    if (!questions.contains(p)) questions.add(p);
                }
            JsonObject o = ok();
            o.add("ResponseList", pagos(s).get("politicasPin"));
            o.add("MetodoPagoPreguntasList", questions);
            return o;
        });
        s.route("POST PlataCero/ClienteResponderPreguntasByCliente", r -> {
            JsonObject b = r.json();
            JsonObject w = wallet(s, bvClient(s, b));
            JsonArray answers = b.has("pRespuestasPreguntasPin") && b.get("pRespuestasPreguntasPin").isJsonArray()
                    ? b.getAsJsonArray("pRespuestasPreguntasPin") : new JsonArray();
            for (JsonElement q : w.getAsJsonArray("preguntas")) {
                String given = null;
                for (JsonElement a : answers)
                    if (str(q.getAsJsonObject(), "mPreguntaId").equals(str(a.getAsJsonObject(), "mPreguntaId")))
                        given = str(a.getAsJsonObject(), "mRespuesta");
                if (given == null || !given.trim().equalsIgnoreCase(str(q.getAsJsonObject(), "answer")))
                    return errors("Las respuestas de seguridad no son correctas.");
            }
            w.addProperty("preguntasOkToken", str(b, "pToken"));
            return ok();
        });
        s.route("POST PlataCero/GenerarPinTemporalBilletera", r -> {
            BackendStub.Session se = s.session(r.q("pToken"));
            JsonObject w = wallet(s, client(s, se.token, r.need("pNumClienteBasis")));
            if (!se.token.equals(str(w, "preguntasOkToken"))) return errors("Primero respondé las preguntas de seguridad.");
            String pin = String.format("%06d", new Random().nextInt(1_000_000));
            w.addProperty("pinTemporal", pin);
            s.record("mails", obj("to", str(se.user, "mEmail"), "subject", "PIN temporal de tu billetera", "code", pin));
            return ok();
        });
        s.route("POST PlataCero/ClienteIngresarNuevoPin", r -> {
            JsonObject b = r.json();
            JsonObject w = wallet(s, bvClient(s, b));
            String temp = str(b, "pPinTemporal"), pin = str(b, "pPin");
            if (str(w, "pinTemporal") == null || !str(w, "pinTemporal").equals(temp)) return errors("El PIN temporal no es correcto.");
            if (pin == null || !pin.matches("\\d{4}") || pin.matches("(\\d)\\1{3}"))
                return errors(strings(pagos(s).getAsJsonArray("politicasPin")));
            w.addProperty("pin", pin);
            w.remove("pinTemporal");
            w.remove("preguntasOkToken");
            return ok();
        });
        s.route("POST PlataCero/ClienteValidarPagoBilleteraVirtualByCliente", r -> {
            JsonObject b = r.json();
            List<String> e = checkWallet(s, b, new double[1]);
            return e.isEmpty() ? ok() : errors(e);
        });
        s.route("POST PlataCero/ClienteRealizarPagoBilleteraVirtualByCliente", r -> {
            JsonObject b = r.json();
            double[] total = new double[1];
            List<String> e = checkWallet(s, b, total);
            if (!e.isEmpty()) return errors(e);
            JsonObject c = bvClient(s, b), w = wallet(s, c);
            w.addProperty("saldo", round(w.get("saldo").getAsDouble() - total[0]));
            String voucher = "BV-" + (s.list("paymentHistory").size() + 1);
            JsonArray items = b.getAsJsonArray("pDocumentosClientes");
            pay(s, c, items, voucher, obj("IDMetodoDePagoCabecera", 1, "MetodoDePagoDesc", "Billetera", "SubMetodoPagoId", 0));
            s.list("walletMovements").add(obj("kunnr", str(c, "mKUNNR"), "FechaContabilizacion", BackendStub.now(),
                    "Importe", -total[0], "Tipo", "Pago", "Descripcion", "Pago " + voucher, "ClienteForGrid", str(c, "mNumClienteBasis")));
            JsonObject o = ok();
            o.add("Saldo", w.get("saldo"));
            return o;
        });

        // Prisma: saved cards and card payments. Card data only reach Decidir; here come BIN, brand and tokens.
        s.route("POST Prisma/MetodoDePagoOk", r -> {
            JsonObject b = r.json();
            JsonObject u = s.session(str(b, "Token")).user;
            String kind = str(b, "MetodoPago");
            if (!"PTC".equals(kind) && !"PTDP".equals(kind)) return response("ERROR", "Método de pago desconocido.");
            boolean accepted = true;
            for (JsonElement n : b.has("DocumentosList") ? b.getAsJsonArray("DocumentosList") : new JsonArray()) {
                JsonObject d = null;
                for (JsonObject c : s.commercesOf(u)) if (d == null) d = doc(s, c, n.getAsString());
                if (d == null) return response("ERROR", "No se encontró el documento " + n.getAsString() + ".");
                accepted &= bool(d, "admiteTarjeta");
            }
            JsonObject o = response("OK", null);
            o.addProperty("MetodoPagoOk", accepted);
            o.add("MensajeRespuesta", pagos(s).get(accepted ? "mensajeTarjetaOk" : "mensajeTarjetaNo"));
            return o;
        });
        for (boolean debit : new boolean[]{false, true}) {
            String suffix = debit ? "Debito" : "";
            s.route("GET Prisma/ObtenerTarjetasExistentes" + suffix, r -> {
                JsonObject c = client(s, r.q("token"), r.need("numClienteBasis"));
                String brand = r.q("marcaTarjeta");
                JsonArray list = new JsonArray();
                for (JsonObject k : s.rows("cards"))
                    if (mine(k, c) && bool(k, "debit") == debit && (brand == null || brand.isEmpty() || brand.equalsIgnoreCase(str(k, "MarcaTarjeta"))))
                        list.add(strip(k));
                JsonObject o = response("OK", null);
                o.add("NumClienteBasis", c.get("mNumClienteBasis"));
                o.add("RazonSocial", c.get("mNombreFantasia"));
                o.add("TarjetasExistentesList", list);
                return o;
            });
            s.route("GET Prisma/ObtenerPagosRealizados" + suffix, r -> {
                JsonObject c = client(s, r.q("token"), r.need("numClienteBasis"));
                String from = day(r.need("fechaDesde")), to = day(r.need("fechaHasta"));
                JsonArray list = new JsonArray();
                for (JsonObject p : s.rows("cardPayments"))
                    if (mine(p, c) && bool(p, "debit") == debit && within(str(p, "FechaPago"), from, to)) {
                        JsonObject o = strip(p);
                        o.add("KUNNR", c.get("mKUNNR"));
                        list.add(o);
                    }
                JsonObject o = response("OK", null);
                o.add("PagosRealizadosList", list);
                return o;
            });
        }
        s.route("POST Prisma/EliminarTarjetaTokenizada", r -> {
            JsonObject c = client(s, r.q("token"), r.need("numClienteBasis"));
            boolean removed = s.list("cards").remove(cardByToken(s, c, r.need("tokenTarjeta")));
            JsonObject o = response("OK", null);
            o.addProperty("TarjetaEliminada", removed);
            return o;
        });
        s.route("POST Prisma/RegistrarTarjetaPrisma", r -> {
            JsonObject b = r.json();
            JsonObject c = client(s, str(b, "TokenSession"), str(b, "NumClienteBasis"));
            String error = checkCard(s, b);
            if (error != null) return response("ERROR", error);
            int method = b.get("PrismaMetodoPagoId").getAsInt();
            s.list("cards").add(obj("kunnr", str(c, "mKUNNR"), "debit", DEBIT.contains(method),
                    "TokenTarjeta", "card-tok-" + UUID.randomUUID(), "BIN", str(b, "BIN"), "MarcaTarjeta", str(b, "MarcaTarjeta"),
                    // The app sends no digits of the number but the BIN; the gateway would know them from the token.
                    "UltimosCuatroDigitos", "", "MetodoPagoIdPrisma", method));
            return response("OK", null);
        });
        s.route("POST Prisma/RealizarPagoPrisma", r -> {
            JsonObject b = r.json();
            JsonObject c = client(s, str(b, "TokenSession"), str(b, "NumClienteBasis"));
            String error = checkCard(s, b);
            if (error == null && (!b.has("CantCuotas") || b.get("CantCuotas").getAsInt() < 1)) error = "Cantidad de cuotas inválida.";
            JsonArray items = b.has("DocumentosClientesList") && b.get("DocumentosClientesList").isJsonArray()
                    ? b.getAsJsonArray("DocumentosClientesList") : new JsonArray();
            double[] total = new double[1];
            List<String> e = checkDocs(s, c, items, true, total);
            if (error == null && !e.isEmpty()) error = String.join(" ", e);
            if (error != null) return obj("Response", "ERROR", "ResponseDetail", error);
            int method = b.get("PrismaMetodoPagoId").getAsInt();
            boolean debit = DEBIT.contains(method);
            int id = 9001 + s.list("cardPayments").size();
            s.list("cardPayments").add(obj("kunnr", str(c, "mKUNNR"), "debit", debit, "PagoId", id, "Estado", "Aprobado",
                    "FechaPago", BackendStub.now(), "MetodoPagoIdPrisma", String.valueOf(method), "MarcaTarjeta", str(b, "MarcaTarjeta"), "MontoPagado", total[0]));
            pay(s, c, items, "PRS-" + id, obj("IDMetodoDePagoCabecera", debit ? 6 : 3, "MetodoDePagoDesc", debit ? "Tarjeta de débito" : "Tarjeta de crédito",
                    "SubMetodoPagoId", method, "SubMetodoPagoDesc", str(b, "MarcaTarjeta"), "SubMetodoPagoCodigoProveedor", String.valueOf(method)));
            return obj("Response", "OK", "PrismaPagoId", String.valueOf(id));
        });

        // Mercado Pago and Wabi: the payment is finished on their checkout page; here it is only started.
        s.route("GET MercadoPago/VerificarEsPagoDuplicadoMP", r -> {
            JsonObject c = client(s, r.q("pToken"), r.need("pNumClienteBasis"));
            double amount = Double.parseDouble(r.need("pMontoTotalPagado"));
            String date = day(r.need("pFecha"));
            boolean duplicate = false;
            for (JsonObject k : s.rows("checkouts"))
                duplicate |= mine(k, c) && Math.abs(k.get("amount").getAsDouble() - amount) < 0.005 && str(k, "time").startsWith(date);
            JsonObject o = response("OK", null);
            o.addProperty("EsPagoDuplicado", duplicate);
            o.addProperty("Message", duplicate ? "Ya iniciaste hoy un pago por el mismo importe. ¿Querés pagar de nuevo?" : "");
            return o;
        });
        s.route("POST MercadoPago/IniciarProcesoDePago", r -> checkout(s, r, "MercadoPago"));
        s.route("POST Wabi/IniciarProcesoDePago", r -> checkout(s, r, "Wabi"));

        s.route("GET ComercialCliente/GetParametroValue", r -> {
            s.session(r.q("token"));
            for (JsonObject p : s.rows("parameters")) if (r.need("key").equals(str(p, "Key"))) return str(p, "Value");
            return "";
        });
    }

    // ---- payments ----

    /** Checks a wallet payment body (PagoBVWrapper); total gets what it would debit. */
    static List<String> checkWallet(BackendStub s, JsonObject b, double[] total) {
        JsonObject c = bvClient(s, b), w = wallet(s, c);
        List<String> e = new ArrayList<>();
        if (!BV.equals(str(b, "pCodigoMetodoPago"))) e.add("Método de pago desconocido.");
        if (bool(w, "pidePin") && (str(w, "pin") == null || !str(w, "pin").equals(str(b, "pPin")))) e.add("El PIN no es correcto.");
        JsonArray items = b.has("pDocumentosClientes") && b.get("pDocumentosClientes").isJsonArray() ? b.getAsJsonArray("pDocumentosClientes") : new JsonArray();
        e.addAll(checkDocs(s, c, items, false, total));
        if (e.isEmpty() && total[0] > w.get("saldo").getAsDouble() + 0.004) e.add("El saldo de la billetera no alcanza.");
        return e;
    }

    /**
     * Checks the documents of a payment ({DocNum, MontoTotalAPagar}) against the commerce's: each one pending, amount
     * above 0 and not above its debt, all of one truck and delivery date, by card only those that admit it; the
     * total (invoices minus credit notes) must be above 0.
     */
    static List<String> checkDocs(BackendStub s, JsonObject c, JsonArray items, boolean card, double[] total) {
        List<String> e = new ArrayList<>();
        if (items.size() == 0) e.add("No hay documentos seleccionados.");
        String truck = null, date = null;
        total[0] = 0;
        for (JsonElement i : items) {
            JsonObject it = i.getAsJsonObject();
            JsonObject d = doc(s, c, str(it, "DocNum"));
            double amount = it.has("MontoTotalAPagar") && !it.get("MontoTotalAPagar").isJsonNull() ? it.get("MontoTotalAPagar").getAsDouble() : 0;
            if (d == null) {
                e.add("No se encontró el documento " + str(it, "DocNum") + ".");
                continue;
            }
            if (amount <= 0 || amount > debt(d) + 0.004) e.add("El importe del documento " + str(d, "mDocNum") + " no es válido.");
            if (card && !bool(d, "admiteTarjeta")) e.add("El documento " + str(d, "mDocNum") + " no se puede pagar con tarjeta.");
            if (truck == null) {
                truck = str(d, "mCamion");
                date = str(d, "mFechaEntrega");
            } else if (!truck.equals(str(d, "mCamion")) || !date.equals(str(d, "mFechaEntrega"))) {
                e.add("Los documentos deben ser de un mismo camión y fecha de entrega.");
            }
            total[0] += nc(d) ? -amount : amount;
        }
        total[0] = round(total[0]);
        if (e.isEmpty() && total[0] <= 0) e.add("El total a pagar debe ser mayor a cero.");
        return e;
    }

    /** Marks the documents paid and keeps one history row each. */
    static void pay(BackendStub s, JsonObject c, JsonArray items, String voucher, JsonObject method) {
        int header = 7001 + s.list("paymentHistory").size();
        for (JsonElement i : items) {
            JsonObject it = i.getAsJsonObject();
            JsonObject d = doc(s, c, str(it, "DocNum"));
            double amount = it.get("MontoTotalAPagar").getAsDouble();
            d.addProperty("montoPagado", round(d.get("montoPagado").getAsDouble() + amount));
            JsonObject h = obj("kunnr", str(c, "mKUNNR"), "CabeceraId", header, "DocNum", str(d, "mDocNum"),
                    "TipoDocumento", str(d, "mTipoDocumento"), "NroLegal", str(d, "mNroLegal"), "Camion", str(d, "mCamion"),
                    "Carga", str(d, "mCarga"), "LOAD", str(d, "mLOAD"), "NumClienteBasis", c.get("mNumClienteBasis"),
                    "MontoDocumento", d.get("mMontoTotal"), "MontoPagado", amount, "NroComprobantePago", voucher,
                    "FechaPagoCabecera", BackendStub.now(), "FechaEntrega", str(d, "mFechaEntrega"));
            for (String k : method.keySet()) h.add(k, method.get(k));
            s.list("paymentHistory").add(h);
        }
    }

    /** The gateway's checks of a card request: a one-time token, a known method and a BIN of that brand. */
    static String checkCard(BackendStub s, JsonObject b) {
        String token = str(b, "TokenTarjeta"), bin = str(b, "BIN");
        int method = b.has("PrismaMetodoPagoId") ? b.get("PrismaMetodoPagoId").getAsInt() : 0;
        if (token == null || token.isEmpty()) return "Falta el token de la tarjeta.";
        for (JsonObject t : s.rows("usedCardTokens")) if (token.equals(str(t, "token"))) return "El token de la tarjeta ya fue usado.";
        if (!CREDIT.contains(method) && !DEBIT.contains(method)) return "Medio de pago desconocido.";
        if (bin == null || !bin.matches("\\d{6}") || !bin.matches(binPattern(method))) return "La tarjeta no corresponde a la marca elegida.";
        s.list("usedCardTokens").add(obj("token", token));
        return null;
    }

    static String binPattern(int method) {
        switch (method) {
            case 1: case 31: return "4.*";
            case 104: case 105: return "(5[1-5]|2[2-7]).*";
            case 63: case 108: return "(604[2-6]|5896).*";
            case 24: return "589562";
            case 111: return "3[47].*";
            default: return "(5018|5020|5038|6304|6759|6761|6763).*";
        }
    }

    static Object checkout(BackendStub s, BackendStub.Req r, String provider) {
        JsonObject b = r.json();
        JsonObject c = client(s, str(b, "token"), str(b, "NumClienteBasis"));
        JsonArray items = b.has("DocumentoAPagarList") && b.get("DocumentoAPagarList").isJsonArray() ? b.getAsJsonArray("DocumentoAPagarList") : new JsonArray();
        double[] total = new double[1];
        List<String> e = checkDocs(s, c, items, false, total);
        if (str(b, "aplicacion") == null) e.add("Falta la aplicación.");
        if (e.isEmpty() && Math.abs(total[0] - b.get("precioTotal").getAsDouble()) > 0.004) e.add("El total no coincide con los documentos.");
        if (!e.isEmpty()) return obj("Response", "ERROR", "ResponseDetail", String.join(" ", e));
        String id = UUID.randomUUID().toString();
        s.record("checkouts", obj("id", id, "provider", provider, "kunnr", str(c, "mKUNNR"), "amount", total[0], "items", items, "status", "PENDIENTE"));
        return obj("Response", "OK", "Init_Point", s.baseUrl() + "/Checkout/" + provider + ".aspx?pref=" + id);
    }

    // ---- data ----

    /** The payments settings (setup.pagos): terms text, PIN rules, card messages. */
    static JsonObject pagos(BackendStub s) {
        return s.setup().getAsJsonObject("pagos");
    }

    /** The user's commerce of that number, or the call ends with 403. */
    static JsonObject client(BackendStub s, String token, String number) {
        JsonObject c = s.commerceOf(s.session(token).user, number);
        if (c == null) throw new BackendStub.Fail(403, LoginRoutes.NOT_YOURS);
        return c;
    }

    static JsonObject bvClient(BackendStub s, JsonObject b) {
        return client(s, str(b, "pToken"), str(b, "pNumClienteBasis"));
    }

    /** The commerce's wallet, created empty and without PIN the first time. */
    static JsonObject wallet(BackendStub s, JsonObject c) {
        for (JsonObject w : s.rows("wallets")) if (mine(w, c)) return w;
        JsonObject w = obj("kunnr", str(c, "mKUNNR"), "saldo", 0.0, "pidePin", false, "preguntas", new JsonArray());
        s.list("wallets").add(w);
        return w;
    }

    static List<JsonObject> docs(BackendStub s, JsonObject c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : s.rows("documents")) if (mine(d, c)) out.add(d);
        return out;
    }

    static JsonObject doc(BackendStub s, JsonObject c, String number) {
        for (JsonObject d : docs(s, c)) if (str(d, "mDocNum").equals(number)) return d;
        return null;
    }

    static JsonObject docOut(JsonObject d, JsonObject c) {
        JsonObject o = publicPart(d);
        o.add("mNumClienteBasis", c.get("mNumClienteBasis"));
        o.add("<MontoPagado>k__BackingField", d.get("montoPagado"));
        return o;
    }

    static boolean nc(JsonObject d) {
        return "NC".equals(str(d, "mTipoDocumento"));
    }

    static double debt(JsonObject d) {
        return d.get("mMontoTotal").getAsDouble() - d.get("montoPagado").getAsDouble();
    }

    static JsonObject cardByToken(BackendStub s, JsonObject c, String token) {
        for (JsonObject k : s.rows("cards")) if (mine(k, c) && token.equals(str(k, "TokenTarjeta"))) return k;
        return null;
    }

    static boolean mine(JsonObject row, JsonObject c) {
        return str(c, "mKUNNR").equals(str(row, "kunnr"));
    }

    /** A copy without the stand-in's own keys (kunnr, debit). */
    static JsonObject strip(JsonObject row) {
        JsonObject o = row.deepCopy();
        o.remove("kunnr");
        o.remove("debit");
        return o;
    }

    static String day(String v) {
        try {
            return LocalDate.parse(v.trim().substring(0, Math.min(10, v.trim().length()))).toString();
        } catch (RuntimeException e) {
            throw new BackendStub.Fail(400, "Fecha inválida: " + v + ".");
        }
    }

    static boolean within(String stamp, String from, String to) {
        String d = stamp == null ? "" : stamp.substring(0, Math.min(10, stamp.length()));
        return d.compareTo(from) >= 0 && d.compareTo(to) <= 0;
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsString());
        return out;
    }

    static JsonObject ok() {
        return obj("Response", "OK");
    }

    static JsonObject errors(Object e) {
        return obj("Response", "ERROR", "Errores", e instanceof String ? new String[]{(String) e} : e);
    }
}
