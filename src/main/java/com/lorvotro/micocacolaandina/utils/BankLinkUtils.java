/*
 * Builds the Intent that opens WebActivity on a bank web page. The bank URL template from
 * ClientService has its {1} and {2} placeholders filled in. For the pay action, the user's
 * selected documents are also appended as URL-encoded JSON. The "{0}" placeholder stays in the
 * URL, and its text is handed to WebActivity as the tokenParameter extra.
 */
package com.lorvotro.micocacolaandina.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvotro.micocacolaandina.WebActivity;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.domain.DocumentosClientesItem;
import com.lorvotro.micocacolaandina.domain.PagoDocumenteClienteWebWrapper;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class BankLinkUtils {

    /**
     * Each action constant is an index into ACTIONES_PEI, so the two must stay in the same order.
     */
    public static final int ACTION_BANCO_PAGAR = 0;
    public static final int ACTION_BANCO_PAGOS = 1;
    public static final int ACTION_BANCO_PERFIL = 2;
    public static final int ACTION_BANCO_CAMBIO_PASS = 3;
    public static final int ACTION_BANCO_MEDIOS_PAGO = 4;

    static final String TAG = "BankLinkUtils";

    static final String ACTIONES_PEI[] = {
            "Pago",
            "MisPagos",
            "MiPerfil",
            "CambioPassword",
            "MisMediosPagos"
    };

    public static Intent getWebViewIntent(Context context, int action, List<DocumentosClientesItem> docs) {
        // Pattern.quote makes the braces literal, because replaceAll takes a regex. An action
        // outside 0..4 throws ArrayIndexOutOfBoundsException here, before any Intent is built.
        String url = ClientService.getUrl(ClientService.URL_BANCO).replaceAll(Pattern.quote("{1}"), "0").replaceAll(Pattern.quote("{2}"), ACTIONES_PEI[action]);
        if (action == ACTION_BANCO_PAGAR) {
            // With null docs, or with none selected, the pay URL still gets an empty JSON array.
            List<PagoDocumenteClienteWebWrapper> items = new ArrayList<>();
            if (docs != null) {
                for (DocumentosClientesItem item: docs) {
                    if (item.isSelected()) {
                        PagoDocumenteClienteWebWrapper i = new PagoDocumenteClienteWebWrapper();
                        i.setNroDoc(item.getDocNum());
                        // The "" + concatenation turns the selected amount into its plain string
                        // form for the JSON field.
                        i.setMonto("" + item.getMontoSeleccionado());
                        items.add(i);
                    }
                }
            }
            try {
                Type listType = new TypeToken<List<PagoDocumenteClienteWebWrapper>>() {}.getType();
                // Example: two selected documents become a two-element JSON array, percent-encoded
                // after "&Documentos=". If serialization or encoding throws, the error is only
                // logged and the URL goes out without the parameter.
                url += "&Documentos=" + URLEncoder.encode(new Gson().toJson(items, listType), "utf-8");
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }
        }

        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("tokenParameter", "{0}");

        return intent;
    }

}
