package com.lorvotro.micocacolaandina.fragments.pagos;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one help text, fetched from the server by key and cached per help type for as long as the
 * class stays loaded.
 */
public class BilleteraAyudaItemFragment extends Fragment {

    public static final int TIPO_AYUDA_TRANSFERENCIA = 0;
    public static final int TIPO_AYUDA_EFECTIVO = 1;

    /**
     * Indexed by tipoAyuda, so the order must stay transfer (0), cash (1), matching the TIPO_AYUDA
     * constants.
     */
    static final String[] keys = new String[]{"Transferencia", "Efectivo"};

    int tipoAyuda;

    /**
     * Shared by all instances. A slot stays null until a non-empty response arrives, so a failed
     * load is tried again on the next view creation.
     */
    static final Spanned[] values = new Spanned[]{
            null, null
    };

    static final String TAG = "BilleteraAyuda";

    /** The load's dialog, dismissed when the view goes before the answer arrives. */
    ProgressDialog loading;

    /**
     * Must be set before the view is created. If it is never set, it stays 0 and shows the
     * transfer help. Kept in the arguments too, so a fragment the system recreates keeps it.
     */
    public void setTipoAyuda(int tipoAyuda) {
        this.tipoAyuda = tipoAyuda;
        Bundle args = new Bundle();
        args.putInt("tipoAyuda", tipoAyuda);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) tipoAyuda = getArguments().getInt("tipoAyuda");
        View view = inflater.inflate(R.layout.layout_pagos_ayuda_billetera, null);
        if (tipoAyuda == TIPO_AYUDA_EFECTIVO) {
            View locationCta = view.findViewById(R.id.imagenes);
            // INVISIBLE still keeps the space of the images in the layout.
            locationCta.setVisibility(View.INVISIBLE);
        }
        load(view);
        return view;
    }

    void load(final View view) {
        // Cached text skips both the request and the blocking dialog.
        if (values[tipoAyuda] != null) {
            setText(view);
            return;
        }
        final ProgressDialog progress = loading = new ProgressDialog(getContext());
        // Not cancelable, so the user waits until the call responds or fails.
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.please_wait));
        progress.show();

        ClientService.getRetro().create(ApiClientService.class).getParametroValue(keys[tipoAyuda], UserUtils.getInstance().getToken())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        progress.dismiss();
                        // An empty body is treated as an error and is not cached. A fragment
                        // detached before the answer shows nothing.
                        if (response.body() == null || response.body().isEmpty()) {
                            if (getContext() != null) Utils.showMessage(getContext(), getContext().getString(R.string.error_respuesta_server), Toast.LENGTH_LONG);
                            return;

                        }
                        values[tipoAyuda] = Html.fromHtml(response.body());

                        setText(view);

                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        progress.dismiss();
                        if (getContext() != null) Utils.showMessage(getContext(), getContext().getString(R.string.error_respuesta_server), Toast.LENGTH_LONG);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // A dialog left showing would leak its window, and the answer's dismiss would then throw.
        if (loading != null) loading.dismiss();
        super.onDestroyView();
    }

    void setText(View view) {
        TextView textView = view.findViewById(R.id.text);
        textView.setText(values[tipoAyuda]);
    }
}
