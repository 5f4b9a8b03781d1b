/*
 * Declares the Retrofit contract the app uses to reach its backend: each method maps one relative
 * path and HTTP verb to a typed Call, and Retrofit builds the implementation at runtime from the
 * annotations. A caller gets a Call and runs it once with execute() or enqueue(). The reply is
 * decoded into the declared type by whichever converter the owning Retrofit instance carries. Most
 * endpoints come in pairs that differ only in the path prefix (Login versus LoginPos, or a FromPos
 * suffix). Nearly all of them take a session token, sent under varying query keys.
 */
package com.lorvotro.micocacolaandina.client;

import com.lorvotro.micocacolaandina.domain.Alertas;
import com.lorvotro.micocacolaandina.domain.CanjeMensualesResponse;
import com.lorvotro.micocacolaandina.domain.ConfigOpenB2B;
import com.lorvotro.micocacolaandina.domain.ConfirmTermsConditionsResponse;
import com.lorvotro.micocacolaandina.domain.ConsultarCanjeResponse;
import com.lorvotro.micocacolaandina.domain.EsPagoDuplicadoMPResponse;
import com.lorvotro.micocacolaandina.domain.FlagDatosSecciones;
import com.lorvotro.micocacolaandina.domain.GenericResponse;
import com.lorvotro.micocacolaandina.domain.ImgBanner;
import com.lorvotro.micocacolaandina.domain.InsertarRegistroAceptacionCanje;
import com.lorvotro.micocacolaandina.domain.LogLoginWrapper;
import com.lorvotro.micocacolaandina.domain.LogRegistroWrapper;
import com.lorvotro.micocacolaandina.domain.MenuListsResponse;
import com.lorvotro.micocacolaandina.domain.MercadoPagoRequestBody;
import com.lorvotro.micocacolaandina.domain.MercadoPagoResponse;
import com.lorvotro.micocacolaandina.domain.NovedadesResponse;
import com.lorvotro.micocacolaandina.domain.Onboarding;
import com.lorvotro.micocacolaandina.domain.PagoBVWrapper;
import com.lorvotro.micocacolaandina.domain.PagoContactoResponse;
import com.lorvotro.micocacolaandina.domain.Parametros;
import com.lorvotro.micocacolaandina.domain.ParametrosValidar;
import com.lorvotro.micocacolaandina.domain.PedidosSugeridosResponse;
import com.lorvotro.micocacolaandina.domain.PlataCeroResponse;
import com.lorvotro.micocacolaandina.domain.ProductosRetornablesResponse;
import com.lorvotro.micocacolaandina.domain.PromocionesResponse;
import com.lorvotro.micocacolaandina.domain.QrCodeResponse;
import com.lorvotro.micocacolaandina.domain.RecuperarTextoBasesYCondiciones;
import com.lorvotro.micocacolaandina.domain.RegistrarCanjeRequestBody;
import com.lorvotro.micocacolaandina.domain.RegistrarCodigoRequestBody;
import com.lorvotro.micocacolaandina.domain.RegistrarValidacionRequestBody;
import com.lorvotro.micocacolaandina.domain.RegistrationResponse;
import com.lorvotro.micocacolaandina.domain.SetUp;
import com.lorvotro.micocacolaandina.domain.TraceIdsResponse;
import com.lorvotro.micocacolaandina.domain.Urls;
import com.lorvotro.micocacolaandina.domain.User;
import com.lorvotro.micocacolaandina.domain.ValidarCanjeRequestBody;
import com.lorvotro.micocacolaandina.domain.hotsale.ResponseConfirmacionEntrega;
import com.lorvotro.micocacolaandina.domain.hotsale.ResponseEntregarValidarCar;
import com.lorvotro.micocacolaandina.domain.hotsale.ResponseEntregasPendientes;
import com.lorvotro.micocacolaandina.domain.hotsale.ResponseHistoricoEntregas;
import com.lorvotro.micocacolaandina.domain.hotsale.ResponseRemitosDetalle;
import com.lorvotro.micocacolaandina.domain.hotsale.ResponseRemitosResumen;
import com.lorvotro.micocacolaandina.domain.prisma.AddCardWrapper;
import com.lorvotro.micocacolaandina.domain.prisma.CardMovementsResponse;
import com.lorvotro.micocacolaandina.domain.prisma.EliminarTarjetaResponse;
import com.lorvotro.micocacolaandina.domain.prisma.EsTarjetaAdmitida;
import com.lorvotro.micocacolaandina.domain.prisma.EsTarjetaAdmitidaResponse;
import com.lorvotro.micocacolaandina.domain.prisma.ExistentCardsResponse;
import com.lorvotro.micocacolaandina.domain.prisma.PagoCardWrapper;
import com.lorvotro.micocacolaandina.domain.prisma.RealizarPagoCardResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The interface holds no state, so every call is independent. Paths have no leading slash, so
 * Retrofit resolves them against the base URL. That base URL's path must therefore end in a slash,
 * or its last segment is replaced instead of extended.
 */
public interface ApiClientService {

    @GET("Login/Login")
    Call<User> loginMCC(@Query("wUserName") String username, @Query("wPassword") String password,
                        @Query("wDevice") String device, @Query("wCodSubsistema") String subsistema,
                        @Query("pRegistrationId") String registrationId);

    @GET("Login/GetParameters")
    Call<Parametros> getParametros(@Query("codigoSubSistema") String subsistema, @Query("token") String token);

    /**
     * Returns a User like loginMCC but takes no password. The parameter is named username yet is
     * sent under the key wUserId.
     */
    @GET("Login/Validar")
    Call<User> validateTokenMCC(@Query("wUserId") String username, @Query("wToken") String token);

    @GET("Login/Logout")
    Call<User> logout(@Query("wToken") String token);

    @GET("Login/CambioPassword")
    Call<String> changePassword(@Query("wUserName") String username, @Query("wPassActual") String passwordActual,
                                @Query("wNuevoPassword") String passwordNueva);

    /**
     * This POST carries only query parameters, so Retrofit sends an empty request body. idCliente
     * is a primitive int, so it is always present in the URL, even when it is zero.
     */
    @POST("Login/SaveTraceCambioComercio")
    Call<String> saveTraceCambioComercioMCC(@Query("token") String wToken, @Query("numClienteBasis") int idCliente, @Query("device") String wDevice);

    /**
     * Mirrors saveTraceCambioComercioMCC on the LoginPos path with an identical signature, so
     * callers can choose between the two with a single branch.
     */
    @POST("LoginPos/SaveTraceCambioComercio")
    Call<String> saveTraceCambioComercioFromPos(@Query("token") String wToken, @Query("numClienteBasis") int idCliente, @Query("device") String wDevice);

    /**
     * The customer is identified here by a String kunnr, while the neighbouring trace calls take
     * an int under numClienteBasis. Callers convert between the two forms themselves.
     */
    @GET("Login/GetFlagDatosSecciones")
    Call<FlagDatosSecciones> getFlagDatosSecciones(@Query("kunnr") String kunnr, @Query("token") String wToken);

    @GET("Login/GetDistHomeMobile")
    Call<MenuListsResponse> getMenuListsMCC(@Query("token") String wToken);

    @GET("LoginPos/GetDistHomeMobile")
    Call<MenuListsResponse> getMenuListsFromPos(@Query("token") String wToken);

    /**
     * Takes the same query shape as loginMCC but is served under LoginPos. It returns the same
     * User type.
     */
    @GET("LoginPos/Login")
    Call<User> loginFromPos(@Query("wUserName") String username, @Query("wPassword") String password,
                            @Query("wDevice") String device, @Query("wCodSubsistema") String subsistema,
                            @Query("pRegistrationId") String registrationId);

    @GET("LoginPos/Validar")
    Call<User> validateTokenFromPos(@Query("wUserId") String username, @Query("wToken") String token);

    @POST("Logs/LogLogin")
    Call<String> logLoginMCC(@Body LogLoginWrapper requestBody);

    @POST("Logs/LogLoginFromPos")
    Call<String> logLoginFromPos(@Body LogLoginWrapper requestBody);

    @POST("Logs/LogRegistro")
    Call<String> logRegistroMCC(@Body LogRegistroWrapper requestBody);

    @POST("Logs/LogRegistroFromPos")
    Call<String> logRegistroFromPos(@Body LogRegistroWrapper requestBody);

    /**
     * topNovedades is a primitive int, so it is always sent. Passing 0 sends wTop=0 rather than
     * leaving the limit out.
     */
    @GET("Alertas/AlertasYAvisosPortada")
    Call<Alertas> alertas(@Query("wUserId") int idUsuario, @Query("wToken") String wToken, @Query("wTop") int topNovedades);

    /**
     * The answer comes back as a raw String, so interpreting the version check is left to the
     * caller. The MCC twin below sends the same keys to the Login path.
     */
    @GET("LoginPos/ValidarVersion")
    Call<String> validateVersionFromPos(@Query("wAppCode") String appCode, @Query("wVersionCode") String versionCode);

    @GET("Login/ValidarVersion")
    Call<String> validateVersionMCC(@Query("wAppCode") String appCode, @Query("wVersionCode") String versionCode);

    @GET("Banner/GetBannersPromocionesDigitales")
    Call<ImgBanner> getBannersPromocionesDigitales(@Query("token") String wToken);

    @GET("Novedades/ObtenerNovedadesPopup")
    Call<NovedadesResponse> obtenerNovedades(@Query("kunnr") String kunnr, @Query("token") String token);

    /**
     * setLeidaNovedad and confirmarAccionNovedad take the same arguments and return the same type,
     * so only the path decides which action the server records. Swapping the two calls compiles
     * without complaint.
     */
    @POST("Novedades/SetLeidaNovedad")
    Call<NovedadesResponse> setLeidaNovedad(@Query("kunnr") String kunnr, @Query("noticiaId") int idNovedad, @Query("token") String token);

    @POST("Novedades/ConfirmarAccionNovedad")
    Call<NovedadesResponse> confirmarAccionNovedad(@Query("kunnr") String kunnr, @Query("noticiaId") int idNovedad, @Query("token") String token);

    @GET("Login/GetUrlExternas")
    Call<Urls> GetUrlExternas(@Query("codigoSubSistema") String subsistema, @Query("token") String token);

    /**
     * The activity kind travels as an int under pTipoActividadTraceId. getTraceIds, on the same
     * controller, takes only a token and returns a TraceIdsResponse.
     */
    @POST("Trace/SaveTrace")
    Call<String> saveTraceMCC(@Query("pToken") String pToken, @Query("pKUNNR") String pKunnr,
                              @Query("pDevice") String pDevice, @Query("pTipoActividadTraceId") int pTipoActicidadTraceId);

    @POST("Trace/SaveTraceFromPos")
    Call<String> saveTraceFromPos(@Query("pToken") String pToken, @Query("pKUNNR") String pKunnr,
                                  @Query("pDevice") String pDevice, @Query("pTipoActividadTraceId") int pTipoActicidadTraceId);

    @GET("Trace/GetTipoActividadTraceList")
    Call<TraceIdsResponse> getTraceIds(@Query("pToken") String token);

    /**
     * Here the customer number is an int under pNumClienteBasis. The Descuentos and Promociones
     * traces below send it as a String under pKUNNR instead, and the two keys are not
     * interchangeable.
     */
    @POST("Login/SaveTraceCampania")
    Call<String> saveTraceCampaniaMCC(@Query("pToken") String wToken, @Query("pNumClienteBasis") int idCliente, @Query("pDevice") String wDevice);

    @POST("LoginPos/SaveTraceCampania")
    Call<String> saveTraceCampaniaFromPos(@Query("pToken") String wToken, @Query("pNumClienteBasis") int idCliente, @Query("pDevice") String wDevice);

    @POST("Login/SaveTraceDescuentos")
    Call<String> saveTraceDescuentosMCC(@Query("pToken") String pToken, @Query("pKUNNR") String pKunnr,
                                        @Query("pDevice") String pDevice);

    @POST("LoginPos/SaveTraceDescuentos")
    Call<String> saveTraceDescuentosFromPos(@Query("pToken") String pToken, @Query("pKUNNR") String pKunnr,
                                  @Query("pDevice") String pDevice);

    @POST("Login/SaveTracePromociones")
    Call<String> saveTracePromocionesMCC(@Query("pToken") String wToken, @Query("pKUNNR") String idCliente, @Query("pDevice") String wDevice);

    @POST("LoginPos/SaveTracePromociones")
    Call<String> saveTracePromocionesFromPos(@Query("pToken") String wToken, @Query("pKUNNR") String idCliente, @Query("pDevice") String wDevice);

    /**
     * notificationId is a long, wider than the int ids used elsewhere. The title and message ride
     * in the query string, where Retrofit percent-encodes them, so long texts produce long URLs.
     */
    @POST("Login/SaveTraceNotificacionDetalle")
    Call<String> saveTraceNotificacionDetalleMCC(@Query("pToken") String wToken, @Query("pNumClienteBasis") int idCliente, @Query("pNotificacionId") long notificationId, @Query("pTitulo") String titulo, @Query("pMensaje") String mensaje, @Query("pDevice") String wDevice);

    @POST("LoginPos/SaveTraceNotificacionDetalle")
    Call<String> saveTraceNotificacionDetalleFromPos(@Query("pToken") String wToken, @Query("pNumClienteBasis") int idCliente, @Query("pNotificacionId") long notificationId, @Query("pTitulo") String titulo, @Query("pMensaje") String mensaje, @Query("pDevice") String wDevice);

    /**
     * notifyId is a String here, even though the SaveTraceNotificacionDetalle calls take the
     * notification id as a long.
     */
    @POST("MiNotify/SaveNotifyRead")
    Call<String> saveNotificationRead(@Query("pToken") String pToken, @Query("pNotifyId") String notifyId);

    /**
     * These flag endpoints take no arguments and no token, so they can be called before any login
     * has produced one.
     */
    @GET("Login/GetPermitirAuthFacebook")
    Call<Boolean> getPermitirFacebookMCC();

    @GET("LoginPos/GetPermitirAuthFacebook")
    Call<Boolean> getPermitirFacebookFromPos();

    @GET("Login/GetPermitirGoogle")
    Call<Boolean> getPermitirGoogleMCC();

    @GET("LoginPos/GetPermitirGoogle")
    Call<Boolean> getPermitirGoogleFromPos();

    /**
     * Like the social-login flags it takes no token. Unlike them, it has no LoginPos twin.
     */
    @GET("Login/GetPermitirNuevoUsuario")
    Call<Boolean> permitirNuevoUsuario();

    /**
     * The onboarding calls come in Get/Save pairs, one pair per section. The Get returns an
     * Onboarding, and the Save is a POST carrying only the token that answers with a
     * GenericResponse.
     */
    @GET("Onboarding/GetOnboardingTiendaMiCocaCola")
    Call<Onboarding> getOnboardingTienda(@Query("token") String token);

    @POST("Onboarding/SaveOnboardingTiendaMiCocaCola")
    Call<GenericResponse> saveOnboardingTienda(@Query("token") String token);

    @GET("Onboarding/GetOnboardingMisPagos")
    Call<Onboarding> getOnboardingPagos(@Query("token") String token);

    @POST("Onboarding/SaveOnboardingMisPagos")
    Call<GenericResponse> saveOnboardingPagos(@Query("token") String token);

    @GET("Onboarding/GetOnboardingMisConcursos")
    Call<Onboarding> getOnboardingConcursos(@Query("token") String token);

    @POST("Onboarding/SaveOnboardingMisConcursos")
    Call<GenericResponse> saveOnboardingConcursos(@Query("token") String token);

    @GET("Onboarding/GetOnboardingPromocionesDigitales")
    Call<Onboarding> getOnboardingPromos(@Query("token") String token);

    @POST("Onboarding/SaveOnboardingPromocionesDigitales")
    Call<GenericResponse> saveOnboardingPromos(@Query("token") String token);

    @GET("Onboarding/GetOnboardingMisPedidos")
    Call<Onboarding> getOnboardingPedidos(@Query("token") String token);

    @POST("Onboarding/SaveOnboardingMisPedidos")
    Call<GenericResponse> saveOnboardingPedidos(@Query("token") String token);

    /**
     * A generic key lookup whose value comes back as a raw String, so any parsing is up to the
     * caller. A null key is dropped from the query entirely.
     */
    @GET("ComercialCliente/GetParametroValue")
    Call<String> getParametroValue(@Query("key") String key, @Query("token") String token);

    /**
     * The key here is pKunnr, while the trace calls use pKUNNR. Query keys are sent verbatim, so
     * their case must match what each endpoint reads.
     */
    @GET("SetUp/GetUrlNuevoPedido")
    Call<String> getUrlNuevoPedido(@Query("pToken") String pToken, @Query("pKunnr") String idCliente);

    @GET("BtoB/getPedidoSugerido")
    Call<PedidosSugeridosResponse> getPedidoSugerido(@Query("pToken") String pToken, @Query("pKunnr") String idCliente);

    @GET("BtoB/getPermisoMostrarPedidoSugerido")
    Call<String> getPermisoMostrarPedidoSugerido(@Query("pToken") String pToken, @Query("pKunnr") String idCliente);

    /**
     * Retrofit ignores the capitalized Java name and uses only the annotations. The value named
     * pIdUsuario is sent under the key pKUNNR.
     */
    @POST("BtoB/SaveTraceClickViewSuggestedProducts")
    Call<String> SaveTraceClickViewSuggestedProductsMCC(@Query("pToken") String pToken, @Query("pKUNNR") String pIdUsuario, @Query("pDevice") String pDevice);

    @POST("BtoB/SaveTraceClickViewSuggestedProductsFromPos")
    Call<String> SaveTraceClickViewSuggestedProductsFromPos(@Query("pToken") String pToken, @Query("pKUNNR") String pIdUsuario, @Query("pDevice") String pDevice);

    @POST("BtoB/SaveTraceClickAddSuggestedProducts")
    Call<String> SaveTraceClickAddSuggestedProductsMCC(@Query("pToken") String pToken, @Query("pKUNNR") String pIdUsuario, @Query("pDevice") String pDevice);

    @POST("BtoB/SaveTraceClickAddSuggestedProductsFromPos")
    Call<String> SaveTraceClickAddSuggestedProductsFromPos(@Query("pToken") String pToken, @Query("pKUNNR") String pIdUsuario, @Query("pDevice") String pDevice);

    /**
     * getParametrosValidar takes only the token. registrarValidacion and validarCodigo post their
     * own request bodies and both answer with a GenericResponse.
     */
    @GET("ValidarDatos/VerificarValidarDatos")
    Call<ParametrosValidar> getParametrosValidar(@Query("token") String pToken);

    @POST("ValidarDatos/RegistrarValidacion")
    Call<GenericResponse> registrarValidacion(@Body RegistrarValidacionRequestBody requestBody);

    @POST("ValidarDatos/ValidarCodigo")
    Call<GenericResponse> validarCodigo(@Body RegistrarCodigoRequestBody requestBody);

    /**
     * Takes only a country code and no token.
     */
    @GET("SetUp/GetConfigOpenB2B")
    Call<ConfigOpenB2B> getConfigOpenB2B(@Query("country") String country);

    /**
     * Both values go in the query of a POST with an empty body.
     */
    @POST("TermsConditions/ConfirmTermsConditions")
    Call<ConfirmTermsConditionsResponse> confirmTermsConditions(@Query("pToken") String pToken, @Query("pKunnr") String pKunnr);

    /**
     * idUsuario is sent as a String under pNumClienteBasis, while other endpoints send that key as
     * an int. Retrofit turns either into text, so equal numbers produce the same URL.
     */
    @GET("Canje/GetReporteCanjes")
    Call<CanjeMensualesResponse> getReporteCanjes(@Query("token") String token, @Query("pNumClienteBasis") String idUsuario);

    /**
     * The arguments run kunnr then token, the reverse of the neighbouring Canje calls. Both are
     * Strings, so swapped arguments compile and send the token in place of the customer number.
     */
    @GET("Canje/GetInformeCanjesPromocionesGoldWay")
    Call<PromocionesResponse> getInformeCanjesPromocionesGoldWay(@Query("kunnr") String username, @Query("token") String token);

    @POST("Canje/InsertarRegistroAceptacionCanje")
    Call<InsertarRegistroAceptacionCanje> insertarRegistroAceptacionCanje(@Query("token") String token, @Query("pNumClienteBasis") String idUsuario);

    @GET("Canje/RecibirProductosRetornables")
    Call<ProductosRetornablesResponse> recibirProductosRetornables(@Query("token") String token);

    @GET("Canje/RecuperarTextoBasesYCondiciones")
    Call<RecuperarTextoBasesYCondiciones> recuperarTextoBasesYCondiciones(@Query("token") String token, @Query("pNumClienteBasis") String idUsuario);

    @POST("Canje/RegistrarPromocionCodigoGoldWay")
    Call<String> registrarPromocionCodigoGoldWay(@Body RegistrarCanjeRequestBody requestBody);

    /**
     * Posts a ValidarCanjeRequestBody and decodes the reply as a QrCodeResponse. The path name
     * ValidarCodigoCanje differs from the Java name.
     */
    @POST("Canje/ValidarCodigoCanje")
    Call<QrCodeResponse> validarCanjeQR(@Body ValidarCanjeRequestBody requestBody);

    /**
     * The parameter named volverAValidar is sent under tokenId. The result is a raw String.
     */
    @GET("Login/LoginRevalidate")
    Call<String> loginRevalidate(@Query("tokenId") String volverAValidar, @Query("registrationId") String registrationId);

    @GET("HotSale/GetECommerceType")
    Call<String> getECommerceType(@Query("token") String token);

    @GET("HotSale/EsPuntoEntregaDadoDeAlta")
    Call<String> esPuntoEntregaDadoDeAlta(@Query("numClienteBasis") String idUsuario, @Query("token") String token);

    /**
     * Four String filters plus the token. A null filter drops its key from the URL, while an empty
     * string sends the key with no value, so the two produce different requests.
     */
    @GET("HotSale/HistoricoObtenerEntregasHistoricas")
    Call<ResponseHistoricoEntregas> historicoObtenerEntregasHistoricas(
            @Query("numClienteBasis") String idUsuario,
            @Query("consumidorNombreApellido") String nombreConsumidor,
            @Query("consumidorDireccion") String direccionConsumidor,
            @Query("tipoEntrega") String tipoConsulta,
            @Query("token") String token);

    /**
     * Its parameter list matches historicoObtenerEntregasHistoricas exactly. The two differ only
     * in path and response type.
     */
    @GET("HotSale/EntregarObtenerEntregasPendientes")
    Call<ResponseEntregasPendientes> obtenerEntregasPendientes(
            @Query("numClienteBasis") String idUsuario,
            @Query("consumidorNombreApellido") String nombreConsumidor,
            @Query("consumidorDireccion") String direccionConsumidor,
            @Query("tipoEntrega") String tipoConsulta,
            @Query("token") String token);

    /**
     * The subject and message are query parameters of a POST. They are percent-encoded into the
     * URL instead of being sent in a body.
     */
    @POST("Alertas/SendEmailContactoTiendaCocaCola")
    Call<GenericResponse> hotSaleContact(
            @Query("token") String token,
            @Query("numClienteBasis") String idUsuario,
            @Query("asunto") String asunto,
            @Query("mensaje") String mensaje);

    @GET("PlataCero/AceptarTerminosYCondiciones")
    Call<PlataCeroResponse> aceptarTerminos(@Query("pToken") String pToken);

    /**
     * pNumClienteBasis is a String here, but it is a primitive int in obtenerDocumentos and
     * obtenerSaldo on the same controller.
     */
    @POST("PlataCero/GenerarPinTemporalBilletera")
    Call<PlataCeroResponse> clienteBlanquearPin(@Query("pToken") String pToken,
                                                @Query("pNumClienteBasis") String numClienteBasis);

    /**
     * The four calls that follow post the same PagoBVWrapper type. Which of its fields each
     * endpoint uses cannot be told from the signatures.
     */
    @POST("PlataCero/ClienteIngresarNuevoPin")
    Call<PlataCeroResponse> clienteIngresarNuevoPin(@Body PagoBVWrapper requestBody);

    @POST("PlataCero/ClienteResponderPreguntasByCliente")
    Call<PlataCeroResponse> clienteResponderPreguntasByCliente(@Body PagoBVWrapper requestBody);

    @POST("PlataCero/ClienteRealizarPagoBilleteraVirtualByCliente")
    Call<PlataCeroResponse> realizarPagoBilleteraVirtualByCliente(@Body PagoBVWrapper requestBody);

    @POST("PlataCero/ClienteValidarPagoBilleteraVirtualByCliente")
    Call<PlataCeroResponse> validarPagoBilleteraVirtualByCliente(@Body PagoBVWrapper requestBody);

    /**
     * This is a GET with four query values. cabecera and usuarioCrea are primitive ints and are
     * always sent, while a null observacion is omitted.
     */
    @GET("PlataCero/ClienteSolicitarAnulacion")
    Call<PlataCeroResponse> solicitarAnulacionPago(@Query("pCabeceraId") int cabecera,
                                                   @Query("pUsuarioClienteEnviaSolicitud") int usuarioCrea,
                                                   @Query("pObservaciones") String observacion,
                                                   @Query("pToken") String token);

    @GET("PlataCero/ClienteObtenerDocumentos")
    Call<PlataCeroResponse> obtenerDocumentos(@Query("pToken") String pToken,
                                              @Query("pNumClienteBasis") int numCliente);

    @GET("PlataCero/ClienteObtenerHistorial")
    Call<PlataCeroResponse> obtenerHistorialDePagos(@Query("pToken") String pToken,
                                              @Query("pNumClienteBasis") String numCliente);

    /**
     * The date bounds are plain Strings, so Retrofit does no date conversion and sends exactly the
     * text the caller builds.
     */
    @GET("PlataCero/ClienteObtenerMovimientosBilletera")
    Call<PlataCeroResponse> obtenerMovimientosBilletera(@Query("pToken") String pToken,
                                                        @Query("pNumClienteBasis") String numCliente,
                                                        @Query("pFechaDesde") String fechaDesde,
                                                        @Query("pFechaHasta") String fechaHasta);

    @GET("PlataCero/ClienteObtenerSaldoEnSAP")
    Call<PlataCeroResponse> obtenerSaldo(@Query("pToken") String pToken,
                                         @Query("pNumClienteBasis") int numCliente);

    @GET("PlataCero/GetPoliticasSeguridad")
    Call<PlataCeroResponse> obtenerPoliticasPIN(@Query("pToken") String pToken,
                                                @Query("pCodigoMetodoPago") String codMetodoPago);

    @GET("PlataCero/ObtenerTerminosYCondiciones")
    Call<PlataCeroResponse> obtenerTerminos(@Query("pToken") String pToken);

    /**
     * The card calls mix styles: agregarTarjeta posts an AddCardWrapper body, while
     * eliminarTarjetaTokenizada sends the card token, customer number and session token in the
     * query.
     */
    @POST("Prisma/RegistrarTarjetaPrisma")
    Call<GenericResponse> agregarTarjeta(@Body AddCardWrapper requestBody);

    @POST("Prisma/EliminarTarjetaTokenizada")
    Call<EliminarTarjetaResponse> eliminarTarjetaTokenizada(@Query("tokenTarjeta") String nroCardToken,
                                                            @Query("numClienteBasis") String numCliente,
                                                            @Query("token") String pToken);

    /**
     * The Debito variant that follows has an identical signature and response type. Only the path
     * separates them.
     */
    @GET("Prisma/ObtenerTarjetasExistentes")
    Call<ExistentCardsResponse> obtenerTarjetasExistentes(@Query("numClienteBasis") String cliente,
                                                          @Query("marcaTarjeta") String marca,
                                                          @Query("token") String pToken);

    @GET("Prisma/ObtenerTarjetasExistentesDebito")
    Call<ExistentCardsResponse> obtenerTarjetasExistentesDebito(@Query("numClienteBasis") String cliente,
                                                                @Query("marcaTarjeta") String marca,
                                                                @Query("token") String pToken);

    /**
     * The date bounds are passed as Strings, as in the Debito variant below. Both calls decode
     * into a CardMovementsResponse.
     */
    @GET("Prisma/ObtenerPagosRealizados")
    Call<CardMovementsResponse> obtenerMovimientosTarjeta(@Query("numClienteBasis") String cliente,
                                                          @Query("fechaDesde") String fechaDesde,
                                                          @Query("fechaHasta") String fechaHasta,
                                                          @Query("token") String pToken);

    @GET("Prisma/ObtenerPagosRealizadosDebito")
    Call<CardMovementsResponse> obtenerMovimientosTarjetaDebito(@Query("numClienteBasis") String cliente,
                                                                @Query("fechaDesde") String fechaDesde,
                                                                @Query("fechaHasta") String fechaHasta,
                                                                @Query("token") String pToken);

    /**
     * Posts an EsTarjetaAdmitida body and reads an EsTarjetaAdmitidaResponse. The path
     * MetodoDePagoOk does not echo the Java name.
     */
    @POST("Prisma/MetodoDePagoOk")
    Call<EsTarjetaAdmitidaResponse> esTarjetaAdmitida(@Body EsTarjetaAdmitida requestBody);

    @POST("Prisma/RealizarPagoPrisma")
    Call<RealizarPagoCardResponse> realizarPagoPrisma(@Body PagoCardWrapper requestBody);

    /**
     * quemarCar and validarCar share parameters and response type, so only the path tells them
     * apart. Calling one in place of the other still compiles.
     */
    @GET("HotSale/QuemarCAR")
    Call<ResponseEntregarValidarCar> quemarCar(
            @Query("numClienteBasis") String idUsuario,
            @Query("car") String car,
            @Query("token") String token);

    @GET("HotSale/ValidarCAR")
    Call<ResponseEntregarValidarCar> validarCar(
            @Query("numClienteBasis") String idUsuario,
            @Query("car") String car,
            @Query("token") String token);

    /**
     * The remito ids travel as one String value. Any joining of several ids into that single value
     * is done by the caller before this call.
     */
    @GET("HotSale/RecibirProductosConfirmarRecepcion")
    Call<ResponseConfirmacionEntrega> recibirProductosConfirmarRecepcion(
            @Query("numClienteBasis") String idUsuario,
            @Query("remitoIdsList") String remitoIdsList,
            @Query("token") String token);

    /**
     * Same shape as the neighbouring remito calls, but the ids go under the key
     * remitoIdsListSeleccionados.
     */
    @GET("HotSale/RecibirProductosObtenerResumenDetalle")
    Call<ResponseRemitosDetalle> recibirProductosObtenerResumenDetalle(
            @Query("numClienteBasis") String idUsuario,
            @Query("remitoIdsListSeleccionados") String remitoIdsListSeleccionados,
            @Query("token") String token);

    @GET("HotSale/RecibirProductosObtenerResumen")
    Call<ResponseRemitosResumen> recibirProductosObtenerResumen(
            @Query("numClienteBasis") String idUsuario,
            @Query("remitoIdsList") String remitoIdsList,
            @Query("token") String token);

    /**
     * pMontoTotalPagado is a boxed Double, so null omits the key. Under Retrofit's default string
     * conversion, 1500.5 is sent as "1500.5" and 1500.0 as "1500.0".
     */
    @GET("MercadoPago/VerificarEsPagoDuplicadoMP")
    Call<EsPagoDuplicadoMPResponse> esPagoDuplicado(@Query("pToken") String pToken,
                                                    @Query("pNumClienteBasis") String pNumClienteBasis,
                                                    @Query("pMontoTotalPagado") Double pMontoTotalPagado,
                                                    @Query("pFecha") String pFecha);

    /**
     * iniciarMercadoPago and iniciarWabiPay post the same body type and decode the same
     * MercadoPagoResponse. Only the path selects which flow the server starts.
     */
    @POST("MercadoPago/IniciarProcesoDePago")
    Call<MercadoPagoResponse> iniciarMercadoPago(@Body MercadoPagoRequestBody requestBody);

    @POST("Wabi/IniciarProcesoDePago")
    Call<MercadoPagoResponse> iniciarWabiPay(@Body MercadoPagoRequestBody requestBody);

    @GET("SetUp/SetUp")
    Call<SetUp> getSetUp(@Query("pToken") String token);

    /**
     * Three String arguments in the order code, customer, token. A mix-up between them compiles
     * silently.
     */
    @GET("Canje/ConsultarPromocionCodigoGoldWay")
    Call<ConsultarCanjeResponse> consultarPromocionCodigoGoldWay(@Query("codigoCanje") String codigoCanje, @Query("kunnr") String numeroCliente, @Query("token") String token);

    @GET("Login/GetShowContactoPagosDigitales")
    Call<PagoContactoResponse> pagosContactoHabilitado(@Query("token") String token);

    /**
     * Retrofit sends the boolean as the text "true" or "false". Being a primitive, it can never be
     * omitted.
     */
    @GET("EquipoFrio/NotificarConfirmacionRechazoServicioTecnico")
    Call<String> responderServicioTecnico(@Query("pAufnr") String aufnr,
                                          @Query("pConfirmacionServicioTecnico") boolean confirmacion,
                                          @Query("token") String token);

    /**
     * Unlike its neighbours, this call carries no session token. It identifies the caller through
     * userIdTecnico instead.
     */
    @GET("EquipoFrio/NotificarConfirmacionRechazoPlanificacionA_Tecnico")
    Call<String> responderVisita(@Query("userIdTecnico") String userIdTecnico, @Query("aufnr") String aufnr,
                                 @Query("vaplz") String vaplz, @Query("rechazarPlanificacion") boolean rechazarPlanificacion);

    /**
     * tokenAnterior is sent under wToken. deviceID is a primitive int, so it is always present.
     */
    @GET("Login/NuevoDispositivo")
    Call<RegistrationResponse> nuevoDispositivo(@Query("wUserId") int idUsuario, @Query("wRegistrationId") String registrationId,
                                   @Query("wAppName") String appName, @Query("wToken") String tokenAnterior,
                                   @Query("wDeviceId") int deviceID);

    /**
     * The Facebook login sends wEmail alongside the token, while googleLogin below has no email
     * parameter.
     */
    @GET("FacebookIdentityProvider/Auth")
    Call<User> facebookLogin(@Query("wTokenId") String token, @Query("wEmail") String email,
                             @Query("wDevice") String device, @Query("wRegistrationId") String registrationId, @Query("wCodSubsistema") String subsistema);

    /**
     * Ten consecutive String parameters, so an argument out of order compiles and is sent under
     * the wrong key. The CUIL key is spelled wCUIL here.
     */
    @GET("FacebookIdentityProvider/SignUp")
    Call<User> facebookSignup(
            @Query("wNroCliente") String idUsuario,
            @Query("wCUIL") String cuit,
            @Query("wNombre") String nombre,
            @Query("wApellido") String apellido,
            @Query("wHorarioContactoTelefonico") String contactoTelefonico,
            @Query("wTokenId") String token,
            @Query("wEmail") String email,
            @Query("wDevice") String device,
            @Query("wRegistrationId") String registrationId,
            @Query("wCodSubsistema") String subsistema);

    @GET("GoogleIdentityProvider/Auth")
    Call<User> googleLogin(@Query("wTokenId") String token,
                           @Query("wDevice") String device, @Query("wRegistrationId") String registrationId, @Query("wCodSubsistema") String subsistema);

    /**
     * Mirrors facebookSignup without wEmail. Its CUIL key is spelled wCuil, and since keys are
     * case-sensitive in the URL, the two must not be assumed alike.
     */
    @GET("GoogleIdentityProvider/SignUp")
    Call<User> googleSignup(
            @Query("wNroCliente") String idUsuario,
            @Query("wCuil") String cuit,
            @Query("wNombre") String nombre,
            @Query("wApellido") String apellido,
            @Query("wHorarioContactoTelefonico") String contactoTelefonico,
            @Query("wTokenId") String token,
            @Query("wDevice") String device,
            @Query("wRegistrationId") String registrationId,
            @Query("wCodSubsistema") String subsistema);

}
