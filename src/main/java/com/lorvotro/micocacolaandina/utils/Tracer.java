/*
 * Reports app usage events to the backend through Retrofit calls that run in the background.
 * getIds downloads a table that maps screen code strings to numeric ids and stores it in the
 * shared static IDS_MAP. saveTrace looks up one of the code constants in that table and posts the
 * matching id, so it sends nothing until getIds has been called with a token and its response has
 * arrived. The sendLog methods post fixed event types without using the table. Every request
 * carries the user token and device info, and the endpoint is picked from
 * ClientService.targetPlatformBuild (APP_MCC or TERMINAL_POS_INI).
 */
package com.lorvotro.micocacolaandina.utils;

import android.util.Log;

import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.domain.TraceIdsResponse;
import com.lorvotro.micocacolaandina.domain.TraceScreen;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Tracer {

    /**
     * Log tag used by every Log call in this class.
     */
    static final String TAG = "Tracer";

    /**
     * Screen codes passed to saveTrace. Each value must match a code returned by the trace-ids
     * endpoint, because saveTrace resolves it through IDS_MAP and only logs an error for a code it
     * cannot find.
     */
    public static final String ID_LOGIN = "Login";
    public static final String ID_PAGOS_HISTORIAL = "ViewHistorialPagos";
    public static final String ID_PAGOS_QUE = "ViewQuePagar";
    public static final String ID_PAGOS_COMO = "ViewComoPagar";
    public static final String ID_PAGOS_MEDIOS = "ViewMediosPago";
    public static final String ID_PAGOS = "IngresoMisPagos";
    public static final String ID_PEDIDOS = "ViewPedidos";
    public static final String ID_PEDIDO_NUEVO = "IngresoNuevoPedido_B2B";
    public static final String ID_PROMOCIONES = "ViewPromociones";
    public static final String ID_PROMOCIONES_CODIGO = "ViewPromocionesCodigo";
    public static final String ID_CAPACITACION = "IngresoCapacitacion";
    public static final String ID_VISITA_PLANTA = "ViewVisitaPlanta";
    public static final String ID_MANUALES = "ViewManuales";
    public static final String ID_WABI = "IngresoWabi";
    public static final String ID_ENCUESTA = "IngresoEncuesta";
    public static final String ID_CONTACTO = "Contacto";
    public static final String ID_CONCURSO_EXT = "IngresoConcursoExterno";
    public static final String ID_CONCURSOS = "ViewConcursos";
    public static final String ID_NOVEDADES = "ViewNovedades";
    public static final String ID_TICKETS = "ViewMisTickets";
    public static final String ID_DESCUENTOS = "ViewDescuentos";
    public static final String ID_TIENDA_CC = "IngresoTiendaCC";
    public static final String ID_HISTORIAL_CC = "ViewHistorialTCC";
    public static final String ID_MIS_DATOS_CC = "ViewMisDatosTCC";
    public static final String ID_ENTREGAR_PRODUCTOS_CC = "ViewEntregarProductosTCC";
    public static final String ID_RECIBIR_PRODUCTOS_CC = "ViewRecibirProductosTCC";
    public static final String ID_MIS_AHORROS = "Visualizacion_Ahorros";


    /**
     * Cache from screen code to server id, written by the getIds callback and read by saveTrace.
     * Nothing clears it, so after one successful load it stays filled for the life of the process.
     */
    static final Map<String, Integer> IDS_MAP = new HashMap<>();

    /**
     * Requests the code table only while the map is empty, so calls after a successful load do
     * nothing. Until the first response arrives the map is still empty, so a second call in that
     * window enqueues a second request. Without a token no request is made, so the method has to
     * be called again once a token exists.
     */
    public static void getIds() {
        if (IDS_MAP.isEmpty()) {
            if (UserUtils.getInstance().getToken() != null) {
                Call<TraceIdsResponse> call = ClientService.getRetro().create(ApiClientService.class).getTraceIds(UserUtils.getInstance().getToken());
                call.enqueue(new Callback<TraceIdsResponse>() {
                    @Override
                    public void onResponse(Call<TraceIdsResponse> call, Response<TraceIdsResponse> response) {
                        // The map is filled only when a body exists and its response field is
                        // "OK". If the list holds the same code twice, the later entry replaces
                        // the earlier one.
                        if (response.body() != null && "OK".equals(response.body().getResponse())) {
                            for (TraceScreen traceScreen : response.body().getTraceList()) {
                                IDS_MAP.put(traceScreen.getCode(), traceScreen.getId());
                            }
                        } else {
                            // Uses the server's detail text when a body exists, and "desconocido"
                            // when the body is null (for example on a non-2xx status).
                            String errorMsg = response.body() == null ? "desconocido" : response.body().getResponseDetail();
                            Log.e(TAG, "Error obteniendo trace ids: " + errorMsg);
                        }
                    }

                    @Override
                    public void onFailure(Call<TraceIdsResponse> call, Throwable t) {
                        // A transport failure leaves the map empty, so the next getIds call tries
                        // again.
                        Log.e(TAG, t.getMessage(), t);
                    }
                });
            }
        }
    }

    /**
     * Sends one screen-view event. It needs IDS_MAP to contain stringId; otherwise it only logs an
     * error and makes no request.
     */
    public static void saveTrace(final String stringId) {
        Log.d(TAG, "saveTrace " + stringId);
        // This is null when getIds has not finished loading or when the server sent no entry for
        // this code.
        Integer idTrace = IDS_MAP.get(stringId);
        if (idTrace != null) {
            // Falls back to the literal "noCommerce" when no commerce is selected, so the request
            // always carries a commerce value.
            String clienteBasis = "noCommerce";
            if(UserUtils.getInstance().getSelectedComerce() != null)
                clienteBasis = UserUtils.getInstance().getSelectedComerce();

            Call<String> call = null;
            ApiClientService apiClientService = ClientService.getRetro().create(ApiClientService.class);
            // Both endpoints receive the same token, commerce, device info and id; the build
            // target only decides which server method is called.
            switch (ClientService.targetPlatformBuild) {
                case APP_MCC:
                    call = apiClientService.saveTraceMCC(UserUtils.getInstance().getToken(), clienteBasis, Utils.getDeviceInfo(), idTrace);
                    break;
                case TERMINAL_POS_INI:
                    call = apiClientService.saveTraceFromPos(UserUtils.getInstance().getToken(), clienteBasis, Utils.getDeviceInfo(), idTrace);
                    break;
            }
            // The request is sent without waiting for a reply. The outcome is only logged, and the
            // caller gets no result back.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Log.i(TAG, "saveTrace " + stringId + ": " + response.body());
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e(TAG, t.getMessage(), t);
                }
            });
        } else {
            Log.e(TAG, "saveTrace " + stringId + ": no existe el ID correspondiente");
        }
    }

    /**
     * Posts a discount event, using the same "noCommerce" fallback as saveTrace but no id lookup.
     */
    public static void sendLogDescuentos() {
    	// Any exception thrown while building or enqueuing the call is caught and ignored, so
    	// callers never see a failure from this method.
    	try {
            String clienteBasis = "noCommerce";
            if(UserUtils.getInstance().getSelectedComerce() != null)
                clienteBasis = UserUtils.getInstance().getSelectedComerce();

            Call<String> call = null;
            ApiClientService apiClientService = ClientService.getRetro().create(ApiClientService.class);
            // The endpoint is chosen by the same build-target switch used in saveTrace.
            switch (ClientService.targetPlatformBuild) {
                case APP_MCC:
                    call = apiClientService.saveTraceDescuentosMCC(UserUtils.getInstance().getToken(), clienteBasis, Utils.getDeviceInfo());
                    break;
                case TERMINAL_POS_INI:
                    call = apiClientService.saveTraceDescuentosFromPos(UserUtils.getInstance().getToken(), clienteBasis, Utils.getDeviceInfo());
                    break;
            }
            // The reply and any transport failure are both ignored. The try inside onResponse
            // stops a null body from throwing out of the callback.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        boolean vacio = response.body().equals("");
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Posts a change-of-commerce event identified by the numeric client number rather than the
     * commerce string.
     */
    public static void sendLogCambioComercio() {
        try {
            // The stored number arrives as a string and is parsed, so "12345" becomes 12345. A
            // null or non-numeric value throws, the outer catch swallows it, and no request is
            // sent.
            int clienteBasis = Integer.parseInt(UserUtils.getInstance().getSelectedComerceNumClienteBasis());

            Call<String> call = null;
            ApiClientService apiClientService = ClientService.getRetro().create(ApiClientService.class);
            // Only the endpoint method differs between the two build targets; the arguments are
            // identical.
            switch (ClientService.targetPlatformBuild) {
                case APP_MCC:
                    call = apiClientService.saveTraceCambioComercioMCC(UserUtils.getInstance().getToken(), clienteBasis, Utils.getDeviceInfo());
                    break;
                case TERMINAL_POS_INI:
                    call = apiClientService.saveTraceCambioComercioFromPos(UserUtils.getInstance().getToken(), clienteBasis, Utils.getDeviceInfo());
                    break;
            }
            // Nothing is reported back; the callback only reads the body inside a try so that a
            // null body cannot escape the callback.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        boolean vacio = response.body().equals("");
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Posts a contest/campaign event. It uses the same parsed client number as
     * sendLogCambioComercio, so it sends nothing when that number is missing or not numeric.
     */
    public static void sendLogConcurso() {
        try {
            int clienteBasis = Integer.parseInt(UserUtils.getInstance().getSelectedComerceNumClienteBasis());

            Call<String> call = null;
            ApiClientService apiClientService = ClientService.getRetro().create(ApiClientService.class);
            // The campaign endpoint is chosen by build target, with the same arguments for both.
            switch (ClientService.targetPlatformBuild) {
                case APP_MCC:
                    call = apiClientService.saveTraceCampaniaMCC(UserUtils.getInstance().getToken(), clienteBasis, Utils.getDeviceInfo());
                    break;
                case TERMINAL_POS_INI:
                    call = apiClientService.saveTraceCampaniaFromPos(UserUtils.getInstance().getToken(), clienteBasis, Utils.getDeviceInfo());
                    break;
            }
            // The reply is ignored, as in the other sendLog methods.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        boolean vacio = response.body().equals("");
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Posts a promotions event using the commerce string with the "noCommerce" fallback, in the
     * same way as sendLogDescuentos.
     */
    public static void sendLogPromociones() {
    	try {
            String clienteBasis = "noCommerce";
            if(UserUtils.getInstance().getSelectedComerce() != null)
                clienteBasis = UserUtils.getInstance().getSelectedComerce();

            Call<String> call = null;
            ApiClientService apiClientService = ClientService.getRetro().create(ApiClientService.class);
            // The promotions endpoint is chosen by build target.
            switch (ClientService.targetPlatformBuild) {
                case APP_MCC:
                    call = apiClientService.saveTracePromocionesMCC(UserUtils.getInstance().getToken(), clienteBasis, Utils.getDeviceInfo());
                    break;
                case TERMINAL_POS_INI:
                    call = apiClientService.saveTracePromocionesFromPos(UserUtils.getInstance().getToken(), clienteBasis, Utils.getDeviceInfo());
                    break;
            }
            // Both the reply and a transport failure are ignored without logging.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        boolean vacio = response.body().equals("");
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Forwards the caller's notification id, name and message together with the parsed client
     * number. A client number that cannot be parsed means no request is sent.
     */
    public static void sendLogNotificacion(int idNotificacion, String nombreNotificacion, String mensaje) {
        try {
            int clienteBasis = Integer.parseInt(UserUtils.getInstance().getSelectedComerceNumClienteBasis());

            Call<String> call = null;
            ApiClientService apiClientService = ClientService.getRetro().create(ApiClientService.class);
            // Both endpoints take the notification fields in the same order: client number, id,
            // name, message, then device info.
            switch (ClientService.targetPlatformBuild) {
                case APP_MCC:
                    call = apiClientService.saveTraceNotificacionDetalleMCC(UserUtils.getInstance().getToken(), clienteBasis, idNotificacion, nombreNotificacion, mensaje, Utils.getDeviceInfo());
                    break;
                case TERMINAL_POS_INI:
                    call = apiClientService.saveTraceNotificacionDetalleFromPos(UserUtils.getInstance().getToken(), clienteBasis, idNotificacion, nombreNotificacion, mensaje, Utils.getDeviceInfo());
                    break;
            }
            // The outcome is ignored, so a lost notification event leaves no trace in the log.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        boolean vacio = response.body().equals("");
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                }
            });
        } catch (Exception ex) {
        }
    }



}
