/*
 * Test stand-in of the app's backend: the login and session endpoint group. It serves what
 * LoginActivity, RegisterActivity, ChangePassActivity, UserDataActivity and its fragments,
 * UserUtils, Tracer, FcmService, VisitIntentService and MainActivity on its way in call.
 */
package com.lorvotro.micocacolaandina.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.Random;

import static com.lorvotro.micocacolaandina.backend.BackendStub.bool;
import static com.lorvotro.micocacolaandina.backend.BackendStub.obj;
import static com.lorvotro.micocacolaandina.backend.BackendStub.publicPart;
import static com.lorvotro.micocacolaandina.backend.BackendStub.response;
import static com.lorvotro.micocacolaandina.backend.BackendStub.str;

/**
 * Wires the login, session, trace, data-check, push and news endpoints into a BackendStub, each
 * route a lambda that reads or changes the stub's shared JSON rows and answers with a JSON object
 * or a plain string. Login and social login open a session through newSession, and most other
 * routes first resolve its token through s.session. Changes stay in those rows: passwords, pending
 * validations, devices, visit and order states, and the traces and read marks kept by record.
 * RegistrarValidacion must come before ValidarCodigo, which needs the pending code it stored on
 * the user.
 */
final class LoginRoutes {

    static final String EXITO = "EXITO";
    static final String NO_CREDENTIALS = "LOGIN_NO_EXISTEN_CREDENCIALES";
    static final String MUST_CHANGE = "Debe cambiar el password.";
    static final String NOT_YOURS = "El cliente no pertenece al usuario.";

    private LoginRoutes() {
    }

    static void register(BackendStub s) {
        for (String p : new String[]{"Login/", "LoginPos/"}) {
            s.route("GET " + p + "Login", r -> login(s, r));
            s.route("GET " + p + "GetPermitirGoogle", r -> bool(s.setup(), "permitirGoogle"));
            s.route("GET " + p + "GetPermitirAuthFacebook", r -> bool(s.setup(), "permitirFacebook"));
            s.route("GET " + p + "ValidarVersion", r -> version(s, r));
            s.route("POST " + p + "SaveTraceCambioComercio", r -> trace(s, r, "CambioComercio", "token", "numClienteBasis"));
            s.route("POST " + p + "SaveTraceCampania", r -> trace(s, r, "Campania", "pToken", "pNumClienteBasis"));
            s.route("POST " + p + "SaveTraceDescuentos", r -> trace(s, r, "Descuentos", "pToken", "pKUNNR"));
            s.route("POST " + p + "SaveTracePromociones", r -> trace(s, r, "Promociones", "pToken", "pKUNNR"));
            s.route("POST " + p + "SaveTraceNotificacionDetalle", r -> trace(s, r, "NotificacionDetalle", "pToken", "pNumClienteBasis"));
        }
        s.route("GET Login/GetPermitirNuevoUsuario", r -> bool(s.setup(), "permitirNuevoUsuario"));
        s.route("GET Login/CambioPassword", r -> changePassword(s, r));
        s.route("GET Login/LoginRevalidate", r -> {
            BackendStub.Session n = s.revalidate(r.q("tokenId"), r.q("registrationId"));
            return n == null ? "" : n.token;
        });
        s.route("GET Login/Logout", r -> {
            if (!s.endSession(r.q("wToken"))) throw new BackendStub.Fail(401, "Token inválido o vencido.");
            return obj("mMensajeLogin", EXITO);
        });
        s.route("GET GoogleIdentityProvider/Auth", r -> socialLogin(s, r, "google"));
        s.route("GET FacebookIdentityProvider/Auth", r -> socialLogin(s, r, "facebook"));
        s.route("GET GoogleIdentityProvider/SignUp", r -> signup(s, r, "google", "wCuil"));
        s.route("GET FacebookIdentityProvider/SignUp", r -> signup(s, r, "facebook", "wCUIL"));

        // Logs of the device at login and sign-up.
        s.route("POST Logs/LogLogin", r -> logLogin(s, r));
        s.route("POST Logs/LogLoginFromPos", r -> logLogin(s, r));
        s.route("POST Logs/LogRegistro", r -> logRegistro(s, r));
        s.route("POST Logs/LogRegistroFromPos", r -> logRegistro(s, r));

        // Session settings read by LoginActivity.preLogin.
        s.route("GET HotSale/GetECommerceType", r -> {
            String type = str(s.session(r.q("token")).user, "eCommerceType");
            return type == null ? "" : type;
        });
        s.route("GET Login/GetUrlExternas", r -> {
            s.session(r.q("token"));
            JsonArray urls = new JsonArray();
            for (JsonObject u : s.rows("externalUrls")) urls.add(absolute(s, u, "Link", "UrlIcono"));
            return obj("UrlsList", urls);
        });
        s.route("GET Login/GetShowContactoPagosDigitales", r -> {
            JsonObject o = response("OK", null);
            o.addProperty("ActivoCliente", bool(s.session(r.q("token")).user, "pagoContacto"));
            return o;
        });
        s.route("GET Login/GetParameters", r -> {
            s.session(r.q("token"));
            JsonObject o = response("OK", null);
            o.add("ParameterInfoList", s.list("parameters").deepCopy());
            return o;
        });
        s.route("GET SetUp/SetUp", r -> {
            s.session(r.q("pToken"));
            JsonObject o = s.setup().getAsJsonObject("SetUp").deepCopy();
            o.addProperty("Response", "OK");
            return o;
        });
        s.route("POST TermsConditions/ConfirmTermsConditions", r -> confirmTerms(s, r));
        // The regional B2B portal of a country, asked by LoginActivity at start; none for a country the app serves itself.
        s.route("GET SetUp/GetConfigOpenB2B", r -> {
            JsonObject config = s.setup().getAsJsonObject("configOpenB2B").getAsJsonObject(r.need("country"));
            return config == null ? new JsonObject() : absolute(s, config, "UrlB2BRegional");
        });

        // Traces (utils/Tracer).
        s.route("GET Trace/GetTipoActividadTraceList", r -> {
            s.session(r.q("pToken"));
            JsonObject o = response("OK", null);
            o.add("TipoTraceList", s.list("traceTypes").deepCopy());
            return o;
        });
        s.route("POST Trace/SaveTrace", r -> saveTrace(s, r));
        s.route("POST Trace/SaveTraceFromPos", r -> saveTrace(s, r));

        // Check and update my data (UserDataActivity).
        s.route("GET ValidarDatos/VerificarValidarDatos", r -> {
            JsonObject u = s.session(r.q("token")).user;
            JsonObject o = response("OK", null);
            o.addProperty("ValidarDatos", bool(u, "mValidarDatos"));
            o.addProperty("ValidarDatosRequerido", bool(u, "mValidarDatosRequerido"));
            o.add("MovilEmpresasList", s.setup().get("movilEmpresas").deepCopy());
            return o;
        });
        s.route("POST ValidarDatos/RegistrarValidacion", r -> registerValidation(s, r));
        s.route("POST ValidarDatos/ValidarCodigo", r -> validateCode(s, r));

        // Push: device registration and the answers to a technician visit or a service order.
        s.route("GET Login/NuevoDispositivo", r -> newDevice(s, r));
        s.route("GET EquipoFrio/NotificarConfirmacionRechazoPlanificacionA_Tecnico", r -> answerVisit(s, r));
        s.route("GET EquipoFrio/NotificarConfirmacionRechazoServicioTecnico", r -> answerOrder(s, r));

        // What MainActivity.onCreate asks on the way in, and the read marks of its news popup.
        s.route("GET Login/GetFlagDatosSecciones", r -> sectionFlags(s, r));
        s.route("GET Novedades/ObtenerNovedadesPopup", r -> news(s, r));
        s.route("POST Novedades/SetLeidaNovedad", r -> markNews(s, r, "newsRead"));
        s.route("POST Novedades/ConfirmarAccionNovedad", r -> markNews(s, r, "newsActions"));
    }

    // ---- login ----

    static JsonObject message(String text) {
        return obj("mMensajeLogin", text);
    }

    static Object login(BackendStub s, BackendStub.Req r) {
        JsonObject u = s.userByName(r.q("wUserName"));
        String pass = r.q("wPassword");
        if (u == null || pass == null || !pass.equals(str(u, "password")))
            return message("Usuario o contraseña incorrectos.");
        if ("N".equals(str(u, "mIsActive"))) return message("El usuario está inactivo.");
        if (bool(u, "mustChangePassword")) {
            JsonObject o = userReply(s, u);
            o.addProperty("mMensajeLogin", MUST_CHANGE);
            return o;
        }
        return loginReply(s, u, r.q("pRegistrationId"), r.q("wDevice"));
    }

    /** What the app reads of a user: its own keys, its commerces and permissions, the terms path. */
    static JsonObject userReply(BackendStub s, JsonObject u) {
        JsonObject o = publicPart(u);
        JsonArray commerces = new JsonArray();
        for (JsonObject c : s.commercesOf(u)) commerces.add(publicPart(c));
        o.add("Comercios", commerces);
        JsonArray permissions = new JsonArray();
        for (JsonObject p : s.rows("permissions"))
            if (u.getAsJsonArray("permissions").contains(p.get("mResourceName"))) permissions.add(p.deepCopy());
        o.add("PermissionsItems", permissions);
        o.addProperty("mPathUrlTyC", str(s.setup(), "pathUrlTyC"));
        return o;
    }

    static JsonObject loginReply(BackendStub s, JsonObject u, String registrationId, String device) {
        BackendStub.Session se = s.newSession(u, registrationId, device);
        JsonObject o = userReply(s, u);
        o.addProperty("mToken", se.token);
        o.addProperty("mTokenDurationSeconds", se.seconds);
        o.addProperty("mRegistrationID", registrationId);
        o.addProperty("mMensajeLogin", EXITO);
        JsonArray sessions = new JsonArray();
        sessions.add(obj("mSys_UserSessionId", se.id, "mSessionId", se.token, "mUserId", se.userId(),
                "mTimeStamp", se.start, "mDevice", device,
                "mTimeStampExpiration", LocalDateTime.now().plusSeconds(se.seconds).format(BackendStub.DATE)));
        o.add("UserSessions", sessions);
        return o;
    }

    /** The identity a Google or Facebook token stands for (data "identities"), or null. */
    static JsonObject identity(BackendStub s, String provider, BackendStub.Req r) {
        String token = r.q("wTokenId"), email = r.q("wEmail");
        for (JsonObject id : s.rows("identities"))
            if (provider.equals(str(id, "provider")) && str(id, "token").equals(token)
                    && (email == null || email.equalsIgnoreCase(str(id, "email")))) return id;
        return null;
    }

    static String badToken(String provider) {
        return "google".equals(provider) ? "No se pudo validar la cuenta de Google." : "No se pudo validar la cuenta de Facebook.";
    }

    static Object socialLogin(BackendStub s, BackendStub.Req r, String provider) {
        JsonObject id = identity(s, provider, r);
        if (id == null) return message(badToken(provider));
        JsonObject u = s.userByEmail(str(id, "email"));
        if (u == null) return message(NO_CREDENTIALS);
        if ("N".equals(str(u, "mIsActive"))) return message("El usuario está inactivo.");
        return socialReply(s, u, provider, r);
    }

    static JsonObject socialReply(BackendStub s, JsonObject u, String provider, BackendStub.Req r) {
        JsonObject o = loginReply(s, u, r.q("wRegistrationId"), r.q("wDevice"));
        if ("google".equals(provider)) o.addProperty("mTokenGoogle", r.q("wTokenId"));
        return o;
    }

    /** Creates the user a social token stands for, on a commerce whose number and CUIT match. */
    static Object signup(BackendStub s, BackendStub.Req r, String provider, String cuitName) {
        JsonObject id = identity(s, provider, r);
        if (id == null) return message(badToken(provider));
        String email = str(id, "email");
        if (s.userByEmail(email) != null) return message("El usuario ya se encuentra registrado.");
        String number = r.q("wNroCliente"), cuit = r.q(cuitName), name = r.q("wNombre"), lastName = r.q("wApellido");
        if (blank(number) || blank(cuit) || blank(name) || blank(lastName)) return message("Faltan datos obligatorios.");
        JsonObject c = s.commerce(number);
        if (c == null) return message("El número de cliente no existe.");
        if (!digits(cuit).equals(digits(str(c, "cuit")))) return message("El CUIT/CUIL no corresponde al número de cliente.");
        int userId = 0;
        for (JsonObject u : s.rows("users")) userId = Math.max(userId, u.get("mUserId").getAsInt());
        JsonObject u = obj("mUserId", userId + 1, "mUserName", email, "mFullName", name.trim(), "mLastName", lastName.trim(),
                "mEmail", email, "mIsActive", "S", "mNroCliente", number, "mCUIT", cuit,
                "mUserHorarioContacto", r.q("wHorarioContactoTelefonico"), "mNumClienteBasis", c.get("mNumClienteBasis"),
                "mFechaAlta", BackendStub.now(), "mAceptoTyCPlataforma", false, "mValidarDatos", false,
                "mValidarDatosRequerido", false, "commerces", new String[]{str(c, "mKUNNR")},
                "permissions", s.setup().get("defaultPermissions"), "signedUpWith", provider);
        s.list("users").add(u);
        return socialReply(s, u, provider, r);
    }

    static Object changePassword(BackendStub s, BackendStub.Req r) {
        JsonObject u = s.userByName(r.q("wUserName"));
        String current = r.q("wPassActual"), next = r.q("wNuevoPassword");
        if (u == null || current == null || !current.equals(str(u, "password")))
            return "La contraseña actual no es correcta.";
        if (blank(next)) return "Debe ingresar la nueva contraseña.";
        if (next.equals(current)) return "La nueva contraseña debe ser distinta de la actual.";
        u.addProperty("password", next);
        u.remove("mustChangePassword");
        u.addProperty("mChangePass", "N");
        return "OK";
    }

    static Object logLogin(BackendStub s, BackendStub.Req r) {
        JsonObject body = r.json();
        BackendStub.Session se = s.session(str(body, "Token"));
        body.addProperty("userId", se.userId());
        s.record("logLogin", body);
        return "OK";
    }

    /** Sign-up logs come before any session, so they carry no token. */
    static Object logRegistro(BackendStub s, BackendStub.Req r) {
        s.record("logRegistro", r.json());
        return "OK";
    }

    static Object confirmTerms(BackendStub s, BackendStub.Req r) {
        JsonObject u = s.session(r.q("pToken")).user;
        String kunnr = r.need("pKunnr");
        // The app sends "0" when the user has no commerce.
        if (!(u.getAsJsonArray("commerces").size() == 0 && "0".equals(kunnr)) && s.commerceOf(u, kunnr) == null)
            return response("ERROR", NOT_YOURS);
        u.addProperty("mAceptoTyCPlataforma", true);
        s.record("termsAccepted", obj("userId", u.get("mUserId"), "kunnr", kunnr));
        return response("OK", null);
    }

    // ---- traces ----

    /** Keeps one trace with every parameter but the token, for a commerce of the user. */
    static Object trace(BackendStub s, BackendStub.Req r, String kind, String tokenName, String clientName) {
        BackendStub.Session se = s.session(r.q(tokenName));
        String client = r.need(clientName);
        if (!"noCommerce".equals(client) && s.commerceOf(se.user, client) == null) return "ERROR: " + NOT_YOURS;
        JsonObject row = obj("kind", kind, "userId", se.userId());
        for (Map.Entry<String, String> e : r.query.entrySet())
            if (!e.getKey().equalsIgnoreCase(tokenName)) row.addProperty(e.getKey(), e.getValue());
        s.record("traces", row);
        return "OK";
    }

    static Object saveTrace(BackendStub s, BackendStub.Req r) {
        s.session(r.q("pToken"));
        int typeId = r.qi("pTipoActividadTraceId");
        for (JsonObject t : s.rows("traceTypes"))
            if (t.get("TipoActividadTraceId").getAsInt() == typeId) return trace(s, r, str(t, "Code"), "pToken", "pKUNNR");
        return "ERROR: tipo de actividad " + typeId + " desconocido.";
    }

    // ---- my data ----

    static Object registerValidation(BackendStub s, BackendStub.Req r) {
        JsonObject body = r.json();
        JsonObject u = s.session(str(body, "Token")).user;
        String email = str(body, "Email"), type = str(body, "MovilTipo");
        String area = str(body, "MovilCaracteristica"), number = str(body, "MovilNro");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return response("ERROR", "El email no es válido.");
        JsonObject other = s.userByEmail(email);
        if (other != null && other != u) return response("ERROR", "El email ya está registrado por otro usuario.");
        if (!"fijo".equals(type) && !"celular".equals(type)) return response("ERROR", "El tipo de teléfono no es válido.");
        if (area == null || number == null || !area.matches("[1-9]\\d*") || !number.matches("\\d+")
                || area.length() + number.length() > 20) return response("ERROR", "El teléfono no es válido.");
        String code = String.format("%04d", new Random().nextInt(10000));
        JsonObject pending = body.deepCopy();
        pending.remove("Token");
        pending.addProperty("code", code);
        u.add("pendingValidation", pending);
        s.record("mails", obj("to", email, "subject", "Código de validación", "code", code));
        return response("OK", null);
    }

    static Object validateCode(BackendStub s, BackendStub.Req r) {
        JsonObject body = r.json();
        JsonObject u = s.session(str(body, "Token")).user;
        JsonObject pending = u.getAsJsonObject("pendingValidation");
        if (pending == null) return response("ERROR", "No hay datos pendientes de validar.");
        if (!str(pending, "Email").equalsIgnoreCase(String.valueOf(str(body, "Email"))))
            return response("ERROR", "El email no coincide con el de la validación.");
        if (!str(pending, "code").equals(str(body, "Codigo"))) return response("ERROR", "El código ingresado no es correcto.");
        u.addProperty("mEmail", str(pending, "Email"));
        if (str(pending, "PasswordNew") != null) u.addProperty("password", str(pending, "PasswordNew"));
        u.addProperty("phoneType", str(pending, "MovilTipo"));
        u.addProperty("mCodAreaTelefono", str(pending, "MovilCaracteristica"));
        u.addProperty("mTelefono", str(pending, "MovilNro"));
        u.addProperty("mValidarDatos", false);
        u.addProperty("mValidarDatosRequerido", false);
        u.remove("pendingValidation");
        return response("OK", null);
    }

    // ---- push ----

    static Object newDevice(BackendStub s, BackendStub.Req r) {
        BackendStub.Session se = s.session(r.q("wToken"));
        int userId = r.qi("wUserId");
        if (userId != se.userId()) return obj("Mensaje", "El usuario no corresponde a la sesión.");
        int deviceId = r.q("wDeviceId") == null ? 0 : r.qi("wDeviceId");
        JsonObject device = null;
        for (JsonObject d : s.rows("devices"))
            if (d.get("mDeviceId").getAsInt() == deviceId && d.get("mUserId").getAsInt() == userId) device = d;
        if (device == null) {
            device = obj("mDeviceId", s.list("devices").size() + 1, "mUserId", userId);
            s.list("devices").add(device);
        }
        device.addProperty("mRegistrationId", r.need("wRegistrationId"));
        device.addProperty("mAppName", r.q("wAppName"));
        device.addProperty("changed", BackendStub.now());
        JsonObject o = publicPart(device);
        o.addProperty("Mensaje", EXITO);
        return o;
    }

    /** Visits need no token: the technician id, order and work place identify them. */
    static Object answerVisit(BackendStub s, BackendStub.Req r) {
        String tech = r.q("userIdTecnico"), vaplz = r.q("vaplz");
        for (JsonObject v : s.rows("visits")) {
            if (!BackendStub.sameNumber(r.q("aufnr"), str(v, "aufnr"))) continue;
            if (tech != null && !tech.equals(str(v, "userIdTecnico"))) continue;
            if (vaplz != null && !vaplz.equals(str(v, "vaplz"))) continue;
            return answer(v, r.qb("rechazarPlanificacion") ? "RECHAZADA" : "CONFIRMADA", "La visita ya fue respondida.");
        }
        return "No se encontró la visita.";
    }

    static Object answerOrder(BackendStub s, BackendStub.Req r) {
        JsonObject u = s.session(r.q("token")).user;
        for (JsonObject o : s.rows("serviceOrders"))
            if (BackendStub.sameNumber(r.q("pAufnr"), str(o, "aufnr")) && s.commerceOf(u, str(o, "kunnr")) != null)
                return answer(o, r.qb("pConfirmacionServicioTecnico") ? "CONFIRMADA" : "RECHAZADA", "La orden ya fue respondida.");
        return "No se encontró la orden de servicio.";
    }

    static String answer(JsonObject row, String state, String already) {
        if (!"PENDIENTE".equals(str(row, "state"))) return already;
        row.addProperty("state", state);
        row.addProperty("answeredAt", BackendStub.now());
        return "OK";
    }

    // ---- MainActivity on its way in ----

    static Object sectionFlags(BackendStub s, BackendStub.Req r) {
        JsonObject u = s.session(r.q("token")).user;
        String kunnr = r.need("kunnr");
        JsonObject c = s.commerceOf(u, kunnr);
        if (c == null && !"noCommerce".equals(kunnr)) return response("ERROR", NOT_YOURS);
        JsonObject o = response("OK", null);
        o.add("SegundosIntervaloConsulta", s.setup().get("segundosIntervaloConsulta"));
        o.addProperty("MisDescuentosHayDatos", bool(c, "hayDescuentos"));
        o.addProperty("MisConcursosHayDatos", bool(c, "hayConcursos"));
        return o;
    }

    /** The published news of the commerce that this user has not read yet. */
    static Object news(BackendStub s, BackendStub.Req r) {
        BackendStub.Session se = s.session(r.q("token"));
        String kunnr = r.need("kunnr");
        JsonObject c = s.commerceOf(se.user, kunnr);
        if (c == null && !"noCommerce".equals(kunnr)) return response("ERROR", NOT_YOURS);
        JsonArray list = new JsonArray();
        for (JsonObject n : s.rows("news")) {
            JsonObject item = n.getAsJsonObject("item");
            if (c != null && str(c, "mKUNNR").equals(str(n, "kunnr")) && bool(item, "NoticiaPublicada")
                    && !marked(s, "newsRead", se.userId(), str(n, "kunnr"), item.get("NoticiaId").getAsInt()))
                list.add(item.deepCopy());
        }
        JsonObject o = response("OK", null);
        o.addProperty("KUNNR", kunnr);
        o.addProperty("RazonSocial", str(c, "mNombreFantasia"));
        o.add("NovedadPopUpList", list);
        return o;
    }

    static Object markNews(BackendStub s, BackendStub.Req r, String list) {
        BackendStub.Session se = s.session(r.q("token"));
        JsonObject c = s.commerceOf(se.user, r.need("kunnr"));
        if (c == null) return response("ERROR", NOT_YOURS);
        int id = r.qi("noticiaId");
        for (JsonObject n : s.rows("news")) {
            if (str(c, "mKUNNR").equals(str(n, "kunnr")) && n.getAsJsonObject("item").get("NoticiaId").getAsInt() == id) {
                if (!marked(s, list, se.userId(), str(c, "mKUNNR"), id))
                    s.record(list, obj("userId", se.userId(), "kunnr", str(c, "mKUNNR"), "noticiaId", id));
                return response("OK", null);
            }
        }
        return response("ERROR", "No se encontró la novedad " + id + ".");
    }

    static boolean marked(BackendStub s, String list, int userId, String kunnr, int id) {
        for (JsonObject m : s.rows(list))
            if (m.get("userId").getAsInt() == userId && kunnr.equals(str(m, "kunnr")) && m.get("noticiaId").getAsInt() == id)
                return true;
        return false;
    }

    // ---- helpers ----

    /** "OK", or the code UpdateTerminalPosActivity shows: "1" during maintenance, "2" below the app's minimum version. */
    static String version(BackendStub s, BackendStub.Req r) {
        JsonObject check = s.setup().getAsJsonObject("versionCheck");
        if (bool(check, "maintenance")) return "1";
        JsonObject min = check.getAsJsonObject("minVersion");
        String app = r.need("wAppCode");
        if (!min.has(app)) throw new BackendStub.Fail(400, "Aplicación desconocida: " + app + ".");
        return r.qi("wVersionCode") < min.get(app).getAsInt() ? "2" : "OK";
    }

    /** A copy whose site-relative links ("/...") point at this server. */
    static JsonObject absolute(BackendStub s, JsonObject o, String... keys) {
        JsonObject out = o.deepCopy();
        for (String k : keys) {
            String v = str(o, k);
            if (v != null && v.startsWith("/")) out.addProperty(k, s.baseUrl() + v);
        }
        return out;
    }

    static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    static String digits(String v) {
        return v == null ? "" : v.replaceAll("\\D", "");
    }
}
