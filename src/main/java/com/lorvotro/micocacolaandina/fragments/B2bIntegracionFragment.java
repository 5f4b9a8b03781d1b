/*
 * Shows either a loading page or, when the error flag is set, an error page with a
 * country-specific help message and a reference built from the stored URL. Callers set the flag
 * and URL through the chained setters. onSaveInstanceState writes both to the Bundle and onCreate
 * reads them back, so after recreation onCreateView chooses the page from the same values.
 */
package com.lorvotro.micocacolaandina.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvotro.micocacolaandina.R;

public class B2bIntegracionFragment extends Fragment{

    private boolean b2bIntegracionError = false;
    private String url = "";

    /**
     * The setters return this so they can be chained. They must be called before the fragment
     * creates its view to have any effect. Both values are kept when the system recreates it.
     */
    public B2bIntegracionFragment setB2bIntegracionError(boolean b2bIntegracionError) {
        this.b2bIntegracionError = b2bIntegracionError;
        return this;
    }

    public B2bIntegracionFragment setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the Bundle is null and the values from the setters stay. Otherwise the
        // saved values replace them.
        if (savedInstanceState != null) {
            this.b2bIntegracionError = savedInstanceState.getBoolean("b2bIntegracionError");
            this.url = savedInstanceState.getString("url");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("b2bIntegracionError", this.b2bIntegracionError);
        outState.putString("url", this.url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without the error flag only the loading layout is shown, and the URL is not used.
        if (!this.b2bIntegracionError) {
            return inflater.inflate(R.layout.loading_page, null);
        }

        View view = inflater.inflate(R.layout.nuevo_pedido_error, null);
        // The country code comes from the app's private preferences. With none stored it falls
        // back to "NN", which matches neither branch below and so gets the help-desk text.
        String country = getActivity().getSharedPreferences("Mi Coca-Cola Andina Preferences", Context.MODE_PRIVATE).getString("country", "NN");

        TextView textTel = view.findViewById(R.id.text_tel);
        TextView textCode = view.findViewById(R.id.text_code);

        if (country.equals("AR")) {
            textTel.setText("Intentá ingresar nuevamente a Nuevo Pedido y si el error persiste comunicate al 0810-0000-000");
        } else if (country.equals("PY")) {
            textTel.setText("Intentá ingresar nuevamente a Nuevo Pedido y si el error persiste comunícate al 0800000000");
        } else {
            textTel.setText("Intentá ingresar nuevamente a Nuevo Pedido y si el error persiste comunicate con la mesa de ayuda.");
        }

        // The URL is shown as a reference; for example, a url of "abc" gives "(Ref: abc)".
        textCode.setText("(Ref: " + this.url + ")");
        return view;
    }
}
