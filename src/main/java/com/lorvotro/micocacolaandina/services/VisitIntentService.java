/*
 * Carries out a technician's accept or reject answer picked from a notification action, on the
 * IntentService worker thread. onStartCommand first makes sure the API country is set, then
 * onHandleIntent reads the answer and identifiers from the extras and calls sendVisit, which
 * chooses the visit or service-order endpoint and reports the outcome in a toast. The string
 * constants are extra keys and the click_action values that FcmService matches.
 */
package com.lorvotro.micocacolaandina.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VisitIntentService extends IntentService {

    private static final String TAG = "VisitIntentService";

    /**
     * Extra keys; onHandleIntent reads the same literal strings rather than these constants.
     */
    public static final String TECH_ID = "userIdTecnico";
    public static final String ACCEPT = "aceptar";
    public static final String VAPLZ = "vaplz";
    public static final String AUFNR = "aufnr";

    /**
     * click_action values for which FcmService adds accept and reject buttons.
     */
    public static final String ACCEPT_REJECT_ORDER = "accept-reject-order";
    public static final String ACCEPT_REJECT = "accept-reject";

    public VisitIntentService() {
        super("VisitIntentService");
    }

    void loadLanguage() {
        SharedPreferences sharedPref = getSharedPreferences("Mi Coca-Cola Andina Preferences", Context.MODE_PRIVATE);
        String countryCode = sharedPref.getString("country", "AR");
        ClientService.setCountry(countryCode);
    }

    /**
     * If no API base URL is set yet, the stored country (default "AR") is applied before super
     * queues the intent, so it is in place by the time onHandleIntent runs.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(ClientService.getApiUrl() == null)
            loadLanguage();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The intent carries the notificationLocalId set by FcmService and is passed to
        // Utils.cancelNotification before the answer is sent.
        Utils.cancelNotification(intent, this);

        String techId = intent.getStringExtra("userIdTecnico");
        String aufnr = intent.getStringExtra("aufnr");
        String vaplz = intent.getStringExtra("vaplz");
        // A missing aceptar extra counts as accepting.
        boolean aceptar = intent.getBooleanExtra("aceptar", true);

        sendVisit(getBaseContext(), techId, aufnr, vaplz, aceptar);
    }

    /**
     * Enqueues the request and returns at once; the Retrofit callbacks report success only for a
     * body exactly equal to "OK", otherwise formatting the error string with the body, which may
     * be null, or the exception message.
     */
    public static void sendVisit(Context context, String techId, String aufnr, String vaplz, boolean aceptar) {

        ApiClientService clientService = ClientService.getRetro().create(ApiClientService.class);

        // A technician id or vaplz selects the visit endpoint, which receives the negation of
        // aceptar, so its flag is true for a rejection; with both null the answer goes to the
        // service-order endpoint with aceptar unchanged, aufnr and the session token.
        if(techId != null || vaplz != null) {

            // visita
            Call<String> stringCall = clientService.responderVisita(techId, aufnr, vaplz, !aceptar);
            try {
                stringCall.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(@NonNull Call<String> call, Response<String> response) {
                        if(response.body() != null && response.body().equals("OK")) {
                            String msg = context.getString(aceptar ? R.string.success_visit_accept : R.string.success_visit_reject);
                            Log.d(TAG, msg);
                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        } else {
                            String msg = context.getString(aceptar ? R.string.error_visit_accept : R.string.error_visit_reject, response.body());
                            Log.e(TAG, msg);
                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<String> call, Throwable t) {
                        String msg = context.getString(aceptar ? R.string.error_visit_accept : R.string.error_visit_reject, t.getMessage());
                        Log.e(TAG, msg, t);
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                });

            } catch(Exception e) {
                // Only exceptions thrown while enqueueing land here; network failures come through
                // onFailure.
                Log.e(TAG, e.getMessage(), e);
                Toast.makeText(context,
                        context.getString(aceptar ? R.string.error_visit_accept : R.string.error_visit_reject, e.getMessage()),
                        Toast.LENGTH_LONG).show();
            }
        } else {

            // servicio técnico
            Call<String> stringCall = clientService.responderServicioTecnico(aufnr, aceptar, UserUtils.getInstance().getToken());
            try {
                stringCall.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(@NonNull Call<String> call, Response<String> response) {
                        if(response.body() != null && response.body().equals("OK")) {
                            String msg = context.getString(aceptar ? R.string.success_order_accept : R.string.success_order_reject);
                            Log.d(TAG, msg);
                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        } else {
                            String msg = context.getString(aceptar ? R.string.error_order_accept : R.string.error_order_reject, response.body());
                            Log.e(TAG, msg);
                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<String> call, Throwable t) {
                        String msg = context.getString(aceptar ? R.string.error_order_accept : R.string.error_order_reject, t.getMessage());
                        Log.e(TAG, msg, t);
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                });
            } catch(Exception e) {
                Log.e(TAG, e.getMessage(), e);
                Toast.makeText(context,
                        context.getString(aceptar ? R.string.error_order_accept : R.string.error_order_reject, e.getMessage()),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
