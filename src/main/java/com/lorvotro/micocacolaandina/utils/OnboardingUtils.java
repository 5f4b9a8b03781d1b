/*
 * Fetches and shows per-section onboarding screens through a Retrofit API. showOnboarding checks
 * the section, picks the matching fetch call, and in the async callback decides whether to show an
 * AlertDialogOnboarding with the server's image URLs. The dialog's "don't show again" button sends
 * the matching save call. Both calls carry the token from UserUtils. getOnboarding and
 * saveOnboarding map the same section constants to endpoints, so a new section needs a constant
 * below ONBOARDING_TOTAL and a case in both switches.
 */
package com.lorvotro.micocacolaandina.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.domain.GenericResponse;
import com.lorvotro.micocacolaandina.domain.Onboarding;
import com.lorvotro.micocacolaandina.domain.OnboardingObject;
import com.lorvotro.micocacolaandina.views.AlertDialogOnboarding;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnboardingUtils {

    /**
     * Valid sections are the values strictly between ONBOARDING_INVALID and ONBOARDING_TOTAL,
     * currently 1 to 5. ONBOARDING_TOTAL is an exclusive bound, not a section.
     */
    public static final int ONBOARDING_INVALID = 0;
    public static final int ONBOARDING_PAGOS = 1;
    public static final int ONBOARDING_TIENDA = 2;
    public static final int ONBOARDING_PEDIDOS = 3;
    public static final int ONBOARDING_PROMOS = 4;
    public static final int ONBOARDING_CONCURSOS = 5;
    public static final int ONBOARDING_TOTAL = 6;

    static final String TAG = "OnboardingUtils";

    public static void showOnboarding(final Context context, final int seccion, final boolean forzar) {
        // This range check ensures getOnboarding returns a non-null call. Any other section value
        // is ignored without a log.
        if (seccion > ONBOARDING_INVALID && seccion < ONBOARDING_TOTAL) {
            Call<Onboarding> call = getOnboarding(seccion);
            call.enqueue(new Callback<Onboarding>() {
                @Override
                public void onResponse(Call<Onboarding> call, Response<Onboarding> response) {
                    // The context must be an AppCompatActivity, or this cast throws. The callback
                    // runs after the network round trip, so an activity that is already finishing
                    // skips the dialog.
                    AppCompatActivity activity = (AppCompatActivity) context;
                    if (activity == null || !activity.isFinishing()) {
                        Onboarding r = response.body();
                        if (r != null && r.getResponse().equalsIgnoreCase("OK")) {
                            // Example: with forzar true the dialog shows even when
                            // getShowOnboarding is false. With forzar false the server flag alone
                            // decides.
                            boolean mostrar = forzar || r.getShowOnboarding();
                            OnboardingObject onboarding = r.getObjOnboarding();
                            if (mostrar && onboarding != null) {
                                showOnboardingDialog(context, seccion, onboarding.isBotonOmitirActivado(), onboarding.getLinksPantalla());
                            }
                        }
                        else {
                            // Reached for a missing body or a non-OK response. The logged detail
                            // is "null" when there is no body or the detail is empty.
                            Log.e(TAG, "showOnboarding: " + (r == null || "".equals(r.getResponseDetail()) ? "null" : r.getResponseDetail()));
                        }
                    }
                }

                @Override
                public void onFailure(Call<Onboarding> call, Throwable t) {
                    // Network or conversion failures are only logged, and no dialog is shown.
                    Log.e(TAG, t.getMessage(), t);
                }
            });
        }
    }

    private static Call<Onboarding> getOnboarding(int seccion) {
        ApiClientService service = ClientService.getRetro().create(ApiClientService.class);
        // Stays null for a section without a case. showOnboarding never passes one, because of its
        // range check.
        Call<Onboarding> call = null;

        switch (seccion) {
            case ONBOARDING_PAGOS:
                call = service.getOnboardingPagos(UserUtils.getInstance().getToken());
                break;
            case ONBOARDING_TIENDA:
                call = service.getOnboardingTienda(UserUtils.getInstance().getToken());
                break;
            case ONBOARDING_PEDIDOS:
                call = service.getOnboardingPedidos(UserUtils.getInstance().getToken());
                break;
            case ONBOARDING_PROMOS:
                call = service.getOnboardingPromos(UserUtils.getInstance().getToken());
                break;
            case ONBOARDING_CONCURSOS:
                call = service.getOnboardingConcursos(UserUtils.getInstance().getToken());
                break;
        }

        return call;
    }

    private static Call<GenericResponse> saveOnboarding(int seccion) {
        ApiClientService service = ClientService.getRetro().create(ApiClientService.class);
        // Mirrors getOnboarding with the save endpoints for the same sections. It returns null for
        // any other section, but its only caller passes a section already checked by
        // showOnboarding.
        Call<GenericResponse> call = null;

        switch (seccion) {
            case ONBOARDING_PAGOS:
                call = service.saveOnboardingPagos(UserUtils.getInstance().getToken());
                break;
            case ONBOARDING_TIENDA:
                call = service.saveOnboardingTienda(UserUtils.getInstance().getToken());
                break;
            case ONBOARDING_PEDIDOS:
                call = service.saveOnboardingPedidos(UserUtils.getInstance().getToken());
                break;
            case ONBOARDING_PROMOS:
                call = service.saveOnboardingPromos(UserUtils.getInstance().getToken());
                break;
            case ONBOARDING_CONCURSOS:
                call = service.saveOnboardingConcursos(UserUtils.getInstance().getToken());
                break;
        }

        return call;
    }

    private static void showOnboardingDialog(final Context context, final int seccion, boolean state, List<String> urls) {
        AlertDialogOnboarding dialog = new AlertDialogOnboarding.Builder(context).setShowButton(state).setImagesUrlsList(urls).create();
        // A null listener still lets the button close the dialog, so "omit" dismisses without
        // telling the server anything.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.omit), (DialogInterface.OnClickListener) null);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.dont_show_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The save request is queued and the dialog dismissed at once, without waiting for
                // the result. A failed save or a non-OK reply is only logged.
                Call<GenericResponse> call = saveOnboarding(seccion);
                call.enqueue(new Callback<GenericResponse>() {
                    @Override
                    public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                        GenericResponse r = response.body();
                        if (r == null || !"OK".equals(r.getResponse())) {
                            Log.e(TAG, "showOnboarding: " + (r == null ? "null" : r.getResponseDetail()));
                        }
                    }

                    @Override
                    public void onFailure(Call<GenericResponse> call, Throwable t) {
                        Log.e(TAG, t.getMessage(), t);
                    }
                });
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
