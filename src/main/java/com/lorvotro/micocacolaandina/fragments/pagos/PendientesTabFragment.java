/*
 * Lists the selected store's open documents fetched from the server, lets the user pick which to
 * pay and how much of each, and hands the choice to ComoPagarFragment. Its state lives in static
 * fields so that a selection outlives the view being rebuilt. loadPendientes fills documentsList,
 * showPagos draws one row per document and records it in mapItemToLayout, and the row listeners
 * change each document's selected flag and amount. updateMonto then recomputes the total and the
 * truck and delivery date the selection is tied to. The next button runs generarDocs, which may
 * first offer to add credit notes and then builds selectedDocumentsList; the payment terms must be
 * accepted, and scanning an invoice QR code can also select a document.
 */
package com.lorvotro.micocacolaandina.fragments.pagos;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.lorvotro.micocacolaandina.MainActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.domain.DocumentosClientesItem;
import com.lorvotro.micocacolaandina.domain.PagoDocumentoClienteWrapper;
import com.lorvotro.micocacolaandina.domain.PlataCeroResponse;
import com.lorvotro.micocacolaandina.fragments.FragmentInterface;
import com.lorvotro.micocacolaandina.utils.Tracer;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PendientesTabFragment extends Fragment implements FragmentInterface {

    private final static String TAG            = "PendientesTabFragment";
    /**
     * Always false, so updateMonto always runs its loop that disables the rows of other trucks and
     * dates.
     */
    private final static boolean SHOW_DEBUG_ITEMS = false;
    /**
     * Static so the loaded documents, with their selected flags and chosen amounts, survive
     * leaving for ComoPagarFragment and coming back; null means not loaded yet and triggers
     * loadPendientes.
     */
    public static        List<DocumentosClientesItem> documentsList;
    /**
     * Rebuilt by generarDocs from the selected documents, holding each document number with its
     * amount as a positive value.
     */
    public static        List<PagoDocumentoClienteWrapper> selectedDocumentsList;
    /**
     * Stored from the document response; nothing in this class reads it.
     */
    public static double saldo;
    /**
     * When set, the next onCreateView or onResume drops the cached documents so that they are
     * fetched again.
     */
    public static boolean reloadOnShow = false;
    /**
     * Taken from the document response's flag for whether the virtual wallet asks for a PIN.
     */
    public static boolean hasPin;
    /**
     * Sum of the selected amounts as last computed by updateMonto, with credit notes counting as
     * negative; generarDocs and agregarNotasCredito read it.
     */
    public static double monto;
    /**
     * Terms text cached after loadTerminos; null means it has not been fetched, so showTerminos
     * does nothing.
     */
    private static String terminos;
    Button btnLeerCodigo;
    /**
     * Maps a document number to its row view, filled by showPagos; updateMonto and
     * removeNotasCredito find rows here to enable, disable or uncheck them.
     */
    private static Map<String, View> mapItemToLayout      = new HashMap<>();
    /**
     * Truck of the selection, derived by updateMonto from the selected documents (the last
     * selected one in list order wins); null when nothing is selected.
     */
    private static String            camionSeleccionado;
    /**
     * Delivery date set alongside camionSeleccionado, so the two are null or non-null together.
     */
    private static String            fechaEntrega;
    /**
     * Whether the server reports the terms as accepted, or aceptarTerminos succeeded; while false
     * the terms are shown with accept and reject buttons.
     */
    private static boolean           isTerminosAceptados;

    /**
     * Currency format for the device's default locale, used for every shown amount; the edit field
     * switches to plain "%.2f" text while focused so that Double.parseDouble can read it back.
     */
    private final NumberFormat fmt = NumberFormat.getCurrencyInstance();

    private LayoutInflater inflater;

    private LinearLayout container;
    private LinearLayout info;
    private View         spinKit;
    private TextView total;
    private static boolean isTerminosChequeados;
    /** The terms' dialog, dismissed when the view goes before the answer arrives. */
    private ProgressDialog loading;
    /**
     * Banner animation built in onCreateView and started by showPagos when the info message is
     * shown.
     */
    private AnimationSet  as;

    /**
     * This screen always asks for a back arrow in the toolbar.
     */
    @Override
    public boolean showBackInToolbar() {
        return true;
    }

    /**
     * Builds the view and wires its buttons, then refreshes the user's token before loading
     * anything; tokenDidRefresh continues once the token is fresh.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((MainActivity)getActivity()).setCurrentMenu(R.id.menu_home);

        View v = inflater.inflate(R.layout.layout_pagos_pendientes, null);
        btnLeerCodigo =v.findViewById(R.id.btnLeerCodigo);
        // The scan button appears only when the user has the Menu_PagoScanQR permission.
        btnLeerCodigo.setVisibility(UserUtils.getInstance().isPermissionEnabled("Menu_PagoScanQR") ? View.VISIBLE : View.GONE);
        btnLeerCodigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               escanear();
            }
        });
        // Shows the selected store's number, formatted by Utils.FormartKunnr, in the header.
        String nroCliente = getString(R.string.numero_cliente, Utils.FormartKunnr(UserUtils.getInstance().getSelectedComerce()));

        ((TextView)v.findViewById(R.id.nro_cliente)).setText(nroCliente);

        // The info banner fades in over 500 ms and, because of the 500 ms start offset, fades out
        // over the following 500 ms.
        Animation inAnimation = new AlphaAnimation(0.0f, 1.0f);
        inAnimation.setDuration(500);
        Animation outAnimation = new AlphaAnimation(1.0f, 0.0f);
        outAnimation.setDuration(500);

        as = new AnimationSet(false);
        as.addAnimation(inAnimation);
        outAnimation.setStartOffset(500);
        as.addAnimation(outAnimation);

        TextView terminosView = v.findViewById(R.id.textViewTerminos);
        terminosView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PendientesTabFragment.this.showTerminos(false);
            }
        });

        // Proceeds only when documents are loaded and generarDocs accepts the selection;
        // generarDocs returns false both on an error and when it opens the credit-note prompt,
        // whose buttons then open ComoPagarFragment themselves.
        v.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(PendientesTabFragment.this.getActivity());
                if (documentsList != null && !documentsList.isEmpty() && PendientesTabFragment.this.generarDocs(null, true)) {
                    ((MainActivity) PendientesTabFragment.this.getActivity()).openFragment(new ComoPagarFragment());
                }
            }
        });

        PendientesTabFragment.this.container = v.findViewById(R.id.pendientes_container);
        PendientesTabFragment.this.info = v.findViewById(R.id.info_seleccione);
        total = v.findViewById(R.id.pendiente_monto_total);

        this.inflater = inflater;

        spinKit = v.findViewById(R.id.spin_kit);

        // Clearing the flag here stops onResume, which runs right after, from loading a second
        // time; tokenDidRefresh sees documentsList as null and loads the documents.
        if (reloadOnShow) {
            reloadOnShow = false;
            clearDocumentos();
        }
        // Recomputes the total shown in the header from any selection kept in the static fields.
        updateMonto();

        UserUtils.getInstance().refreshToken(new Runnable() {
            @Override
            public void run() {
                tokenDidRefresh();
            }
        });

        return v;
    }

    /**
     * Starts the ZXing scanner from this fragment, so the result comes back through
     * onActivityResult; any barcode type is accepted, with the first camera, no beep, no saved
     * image and free orientation.
     */
    public void escanear(){
        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        integrator.setPrompt("ESCANEAR FACTURA");
        integrator.setCameraId(0);
        integrator.setBeepEnabled(false);
        integrator.setBarcodeImageEnabled(false);
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }

    /**
     * Decodes the text after the first '=' as Base64 and builds a String with the platform default
     * charset; for input of the form prefix=payload only payload is decoded, and with no '='
     * indexOf gives -1, so the whole string is used.
     */
    public String decodeURLB64(String encodeUrl) {
        String aux = encodeUrl.substring(encodeUrl.indexOf("=") + 1).trim();
        byte[] decodedBytes= Base64.decode(aux, Base64.DEFAULT);
        return new String(decodedBytes);
    }

    /**
     * Handles the scanner's result by matching the QR's invoice number to a loaded document and,
     * if the CUIT and the truck and date rules allow it, selecting that document.
     */
    @ViewDebug.CapturedViewProperty
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result means the activity result did not come from the scanner, so it goes to the
        // superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        View layout = inflater.inflate(R.layout.layout_pagos_pendientes_item, null);

        TextView montoTxt         = layout.findViewById(R.id.pendiente_monto_txt);
        EditText editTextPago     = layout.findViewById(R.id.pendiente_monto);
        CheckBox checkBox         = layout.findViewById(R.id.check);


        if(result != null) {
            // Null contents means the user backed out of the scanner.
            if(result.getContents() == null) {
                Toast.makeText(this.getContext(), "Escaneo cancelado", Toast.LENGTH_SHORT).show();
                return;
            }
            String info;
            String cuitEnQr = "";
            // The user's CUIT as text, compared below with the nroDocRec value read from the QR
            // code.
            String cuit = String.valueOf(UserUtils.getInstance().getUser().getMCUIT());

            List<DocumentosClientesItem> filtradoDocumentsList = new ArrayList<>();
            String nroLegal;
            // The QR payload must be Base64 JSON with nroDocRec, ptoVta and nroCmp all present; any
            // other code (not Base64, not JSON, a key missing) finds no document.
            try {
                info = this.decodeURLB64(result.getContents());
                JsonObject jsonObject = JsonParser
                        .parseString(info)
                        .getAsJsonObject();

                cuitEnQr = jsonObject.get("nroDocRec").getAsString();
                int  pto  = jsonObject.get("ptoVta").getAsInt();
                Integer cmp = jsonObject.get("nroCmp").getAsInt();
                // Builds the legal number the same way the list stores it: ptoVta 3 and nroCmp
                // 1234 give "0003" + "00001234" = "000300001234", which showPagos displays as
                // 0003-00001234.
                nroLegal = String.format("%04d", pto)+String.format("%08d", cmp);
            } catch (RuntimeException e) {
                this.showAlertDialog("Atención","No se encontraron documentos");
                return;
            }

            // A scan result arriving while the list is still loading finds no document.
            if (documentsList != null) documentsList.forEach((item) -> {
                if (item.getNroLegal().equals(nroLegal)){
                    filtradoDocumentsList.add(item);
                }
            });

            if(filtradoDocumentsList.size() == 0)
            {
                this.showAlertDialog("Atención","No se encontraron documentos");
            }
            else if(filtradoDocumentsList.size() > 0)
            {
                for (DocumentosClientesItem factura : filtradoDocumentsList) {
                    // The QR must be addressed to the logged-in user's CUIT; otherwise nothing is
                    // selected.
                    if (cuit.equals(cuitEnQr)) {
                        // The one-truck rule of the list: another truck's (or delivery date's)
                        // document can't join the selection.
                        if (camionSeleccionado != null && !(camionSeleccionado.equals(factura.getCamion()) && fechaEntrega.equals(factura.getFechaEntrega()))) {
                            this.showAlertDialog("Atención", "No corresponde al camión y la fecha de entrega seleccionados");
                            return;
                        }
                        if (nroLegal.equals(factura.getNroLegal())) {
                            // Marks the document selected and recomputes the total;
                            // showPagos(false) then redraws every row so that this document's row
                            // shows as checked.
                            factura.setSelected(true);
                            checkBox.setChecked(true);
                            checkBox.jumpDrawablesToCurrentState();
                            updateMonto();
                            this.showAlertDialog("Atención", "Comprobante seleccionado");
                            this.showPagos(false);
                        } else {
                            this.showAlertDialog("Atención", "No corresponde nro legal");
                            return;
                        }
                    } else {
                        this.showAlertDialog("Atención", "Cuit no corresponde con el usuario");
                        return;
                    }
                }
            }

            Log.d("Test", info);

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }



    /**
     * Continues onCreateView after the token refresh: renders cached documents without the banner
     * or fetches them, then fetches the terms or shows them for acceptance if they are cached but
     * not accepted.
     */
    void tokenDidRefresh() {
        // The refresh can finish after the fragment has left its activity; nothing is drawn then.
        if (getActivity() == null) {
            return;
        }
        Tracer.saveTrace("ViewQuePagar");
        if (documentsList == null) {
            loadPendientes();
        } else {
            showPagos(false);
        }
        if (terminos == null) {
            loadTerminos();
        } else if (!isTerminosAceptados) {
            showTerminos(true);
        }
    }

    /**
     * Reloads when reloadOnShow was set while the fragment stayed alive, since onCreateView did
     * not run to handle it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (reloadOnShow) {
            reloadOnShow = false;
            clearDocumentos();
            loadPendientes();
        }
    }

    @Override
    public void goBack() { }

    /**
     * Going back drops the cached documents, selection and terms, so the next visit starts with a
     * fresh load; returning false leaves the back navigation to the caller.
     */
    @Override
    public boolean canGoBack() {
        clearDocumentos();
        return false;
    }

    @Override
    public void onDestroyView() {
        // A dialog left showing would leak its window, and the answer's dismiss would then throw.
        if (loading != null) loading.dismiss();
        super.onDestroyView();
    }

    /**
     * Clears the cached list, the built selection, the selected truck and the terms text together,
     * so that the next load starts from nothing.
     */
    private void clearDocumentos() {
        documentsList = null;
        selectedDocumentsList = null;
        camionSeleccionado = null;
        terminos = null;
    }

    /**
     * Fetches the terms text and the user's acceptance status behind a blocking progress dialog,
     * kept in loading so onDestroyView can dismiss it.
     */
    private void loadTerminos() {
        final ProgressDialog progress = loading = new ProgressDialog(getContext());
        progress.setCancelable(false);
        progress.setMessage(getContext().getString(R.string.please_wait));
        progress.show();


        ApiClientService service = ClientService.getRetro().create(ApiClientService.class);
        Call<PlataCeroResponse> call = service.obtenerTerminos(UserUtils.getInstance().getToken());
        try {
            call.enqueue(new Callback<PlataCeroResponse>() {
                @Override
                public void onResponse(Call<PlataCeroResponse> call, Response<PlataCeroResponse> response) {
                    // The dialog is dismissed before the context check, so it closes even when the
                    // fragment has left its activity.
                    progress.dismiss();
                    if (getContext() == null) return;

                    try {
                        PlataCeroResponse res = response.body();
                        String resp = res.getResponse();
                        // Only a response of "OK", in any case, stores the status; any other text
                        // is shown to the user as it came.
                        if (resp.equalsIgnoreCase("OK")) {

                            PendientesTabFragment.isTerminosAceptados = res.isTerminosAcepto();
                            PendientesTabFragment.terminos = res.getTerminosText();

                            // An unaccepted status opens the terms at once, with accept and reject
                            // buttons.
                            if (!PendientesTabFragment.isTerminosAceptados) {
                                showTerminos(true);
                            }

                        } else {
                            showMessage(resp);
                        }

                    } catch (Exception e) {
                        // A null body or null response text throws inside this try and ends here
                        // with the generic load error.
                        showMessage(getString(R.string.error_cargar_datos));
                    }
                }

                @Override
                public void onFailure(Call<PlataCeroResponse> call, Throwable t) {
                    progress.dismiss();
                    if (getContext() == null) return;
                    showError(t);
                }
            });
        } catch (Exception ex) {
            // Only exceptions thrown synchronously by enqueue land here; the request's own
            // failures go to onFailure.
            Log.d(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Shows the cached terms, rendered from HTML, in a scrolling dialog. With isParaAceptar true
     * it offers accept, which calls aceptarTerminos, and reject, which leaves the screen through
     * onBackPressed; otherwise it offers only a close button.
     */
    void showTerminos(final boolean isParaAceptar) {
        if (terminos == null){
            return;
        }

        Spanned texto = Html.fromHtml(terminos);

        TextView tv = new TextView(getContext());
        tv.setText(texto);
        tv.setPadding(8, 0, 8, 0);
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(tv);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.label_terms)).setView(scroll);
        if (isParaAceptar) {
            builder.setPositiveButton(getContext().getString(R.string.accept), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                        aceptarTerminos();
                    }
            });
        }
        builder.setNegativeButton(getContext().getString(isParaAceptar? R.string.reject : R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                final MainActivity activity = (MainActivity) PendientesTabFragment.this.getActivity();
                // Rejecting terms that must be accepted sends the user back, since this screen
                // can't be used without them.
                if (activity != null && isParaAceptar) {
                    activity.onBackPressed();
                }
            }
        });

        builder.show();
    }

    /**
     * Sends the acceptance to the server behind a blocking progress dialog; only an "OK" answer
     * sets isTerminosAceptados, and any other answer is shown to the user.
     */
    void aceptarTerminos() {
        final ProgressDialog progress = loading = new ProgressDialog(getContext());
        progress.setCancelable(false);
        progress.setMessage(getContext().getString(R.string.please_wait));
        progress.show();

        ApiClientService service = ClientService.getRetro().create(ApiClientService.class);
        Call<PlataCeroResponse> call = service.aceptarTerminos(UserUtils.getInstance().getToken());
        try {
            call.enqueue(new Callback<PlataCeroResponse>() {
                @Override
                public void onResponse(Call<PlataCeroResponse> call, Response<PlataCeroResponse> response) {
                    progress.dismiss();
                    if (getContext() == null) return;

                    try {
                        PlataCeroResponse res = response.body();
                        String resp = res.getResponse();
                        if (resp.equalsIgnoreCase("OK")) {
                            PendientesTabFragment.isTerminosAceptados = true;
                        } else {
                            showMessage(resp);
                        }

                    } catch (Exception e) {
                        showMessage(getString(R.string.error_cargar_datos));
                    }
                }

                @Override
                public void onFailure(Call<PlataCeroResponse> call, Throwable t) {
                    progress.dismiss();
                    if (getContext() == null) return;
                    showError(t);
                }
            });
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Checks the selection and builds selectedDocumentsList; returns true only when the caller can
     * open ComoPagarFragment. With forzarNC it first looks for credit notes that could be added,
     * and the dialog argument, when given, is dismissed on a validation error.
     */
    private boolean generarDocs(AlertDialog dialog, boolean forzarNC) {

        String error = null;
        // A null truck means no document is selected, because updateMonto sets the truck from the
        // selected documents.
        if (camionSeleccionado == null) {
            error = getContext().getString(R.string.msg_select_payments);
        } else if (monto <= 0) {
            error = getContext().getString(R.string.error_payment_grater_than_cero);
        }
        if (error != null) {
            showError(error);
            if (dialog!= null) {
                dialog.dismiss();
            }
            return false;
        }

        if (forzarNC) {
            for (DocumentosClientesItem doc : documentsList) {
                // Prompts for the first unselected credit note on the selected truck and date
                // whose absolute total is below the current total. With a total of 1000, a credit
                // note of 300 triggers the prompt, but one of 1200 does not; at most one prompt is
                // shown, because the method returns right after.
                if (!doc.isSelected() && doc.isNotaCredito() && Math.abs(doc.getMontoTotal()) < monto && camionSeleccionado.equals(doc.getCamion()) && fechaEntrega.equals(doc.getFechaEntrega())) {

                    final AlertDialog dialogcito = new AlertDialog.Builder(getContext())
                            .setIconAttribute(android.R.attr.alertDialogIcon)
                            .setTitle(getContext().getString(R.string.label_warning))
                            .setMessage(getContext().getString(R.string.tiene_nc))
                            .setNegativeButton(
                                    getContext().getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Declining calls this method again without forzarNC,
                                            // so the selection goes ahead as it is.
                                            if (generarDocs(null, false)) {
                                                final MainActivity activity = (MainActivity) getActivity();
                                                if (activity != null) {
                                                    activity.openFragment(new ComoPagarFragment());
                                                }
                                            }
                                        }
                                    })
                            .setPositiveButton(
                                    getContext().getString(R.string.accept),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Accepting lets agregarNotasCredito pick credit notes
                                            // and then open ComoPagarFragment itself.
                                            agregarNotasCredito();
                                        }
                                    })
                            .create();
                    dialogcito.show();
                    return false;
                }
            }
        }

        // Rebuilt from scratch on every successful call, so documents that have been deselected
        // drop out.
        selectedDocumentsList = new ArrayList<>();
        for (DocumentosClientesItem doc : documentsList) {
            if (doc.isSelected()) {
                PagoDocumentoClienteWrapper d = new PagoDocumentoClienteWrapper();
                d.setNroDoc(doc.getDocNum());

                Double monto = doc.getMontoSeleccionado();
                // Credit note amounts are stored negative by showPagos; the wrapper always gets
                // the absolute value, so a credit note of -300 is sent as 300.
                if (monto < 0) {
                    monto = -monto;
                }
                d.setMonto(monto);
                selectedDocumentsList.add(d);
            }
        }
        return true;
    }

    /**
     * Fetches the store's documents while the spinner shows. The store number must parse as an
     * int, because Integer.valueOf throws before the request is sent if it does not.
     */
    private void loadPendientes() {
        spinKit.setVisibility(View.VISIBLE);
        UserUtils userUtils = UserUtils.getInstance();
        ApiClientService service = ClientService.getRetro().create(ApiClientService.class);
        Call<PlataCeroResponse> call = service.obtenerDocumentos(userUtils.getToken(), Integer.valueOf(userUtils.getSelectedComerceNumClienteBasis()));

        call.enqueue(new Callback<PlataCeroResponse>() {
            @Override
            public void onResponse(Call<PlataCeroResponse> call, Response<PlataCeroResponse> response) {
                if (getContext() == null) {
                    return;
                }

                // body() is null for an HTTP error status; that takes the error branch.
                if (response.body() != null && response.body().getResponse().equalsIgnoreCase("OK")) {
                    hasPin = response.body().isBilleteraVirtualPidePin();
                    saldo = response.body().getSaldo();
                    documentsList = response.body().getDocumentosClientesList();

                    generarPagosDeTest(true);
                } else {
                    Log.e(TAG, response.toString());
                    if (getContext() != null) {
                        Utils.showMessage(getActivity(), getContext().getString(R.string.error_getting_pending_payments) + ".", Toast.LENGTH_LONG);
                    }
                    generarPagosDeTest(true);
                }
            }

            @Override
            public void onFailure(Call<PlataCeroResponse> call, Throwable t) {
                Log.e(TAG, t.getMessage(), t);
                if (getContext() != null) {
                    Utils.showMessage(getActivity(), getContext().getString(R.string.error_getting_pending_payments) + ".", Toast.LENGTH_LONG);
                    generarPagosDeTest(true);

                }
            }
        });
    }

    /**
     * Draws the list through showPagos(true) when showInfo is true, which is the only way it is
     * called here.
     */
    private void generarPagosDeTest(boolean showInfo) {
        if (showInfo) {
            showPagos(true);
        }
    }

    /**
     * Muestra todos los pagos pendientes del comercio.
     */
    private void showPagos(boolean showInfo) {
        // Clears the rows first, so that repeated calls, such as after a scan, do not add the list
        // twice.
        PendientesTabFragment.this.container.removeAllViews();
        final int secondColor = Color.parseColor("#F3F3F3");
        final int thirdColor = Color.parseColor("#FFFFFF");

        // A failed load leaves null; an empty list lets the rest of the method run and show no
        // rows.
        if (documentsList == null) {
            documentsList = new ArrayList<>();
        }

        int index = 0;
        for (final DocumentosClientesItem doc : documentsList) {
            // Taking the absolute value before negating keeps credit notes negative no matter how
            // often the list is redrawn: 300 or -300 both become -300.
            if (doc.isNotaCredito()) {
                doc.setMontoTotal(-Math.abs(doc.getMontoTotal()));
                doc.setMontoPagado(-Math.abs(doc.getMontoPagado()));
            }

            View v = inflater.inflate(R.layout.layout_pagos_pendientes_item, null);

            int backgroundColor = thirdColor;
            // Rows alternate from the first one: index 0 gets #F3F3F3, index 1 white, and so on.
            if (index++ % 2 == 0) {
                backgroundColor = secondColor;
            }
            v.setBackgroundColor(backgroundColor);

            TextView fecha            = v.findViewById(R.id.pendiente_fecha);
            CheckBox checkBox         = v.findViewById(R.id.check);
            TextView pagado           = v.findViewById(R.id.pendiente_pagado);
            TextView total            = v.findViewById(R.id.pendiente_monto_total);
            TextView montoTxt         = v.findViewById(R.id.pendiente_monto_txt);
            final EditText editTextPago     = v.findViewById(R.id.pendiente_monto);
            TextView pagoInfo         = v.findViewById(R.id.pendiente_monto_pagado_label);

            mapItemToLayout.put(doc.getDocNum(), v);

            pagoInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(PendientesTabFragment.this.getActivity())
                            .setTitle(PendientesTabFragment.this.getContext().getString(R.string.title_information))
                            .setPositiveButton(PendientesTabFragment.this.getContext().getString(R.string.accept), null)
                            .setMessage(PendientesTabFragment.this.getContext().getString(R.string.msg_pay_method))
                            .show();
                }
            });

            fecha.setText(Utils.formatDate(doc.getFechaEntrega()));
            ((TextView) v.findViewById(R.id.pendiente_camion)).setText(doc.getCamion());
            ((TextView) v.findViewById(R.id.pendiente_tipo_doc)).setText(doc.getTipoDocumento());

            // Legal numbers are shown as the 4-digit sales point, a dash, then the rest; a number
            // shorter than 4 characters or null throws here and leaves the field empty.
            try{
                ((TextView) v.findViewById(R.id.pendiente_fc)).setText(doc.getNroLegal().substring(0, 4) +"-"+ doc.getNroLegal().substring(4));
            } catch(Exception ex) {
                ((TextView) v.findViewById(R.id.pendiente_fc)).setText("");
            }

            pagado.setText(fmt.format(0.0 + doc.getMontoPagado()));
            total.setText(fmt.format(0.0 + doc.getMontoTotal()));

            // Outstanding debt of the document: total 1500 with 500 paid gives 1000; for a credit
            // note, -300 total and 0 paid gives -300.
            final double deuda = Double.parseDouble(String.valueOf(doc.getMontoTotal() - doc.getMontoPagado()));
            String monto = fmt.format(deuda);
            // A selected document keeps its chosen amount and its checked row state; an unselected
            // one has its amount reset to the full debt, so a fresh check proposes paying it all.
            if (doc.isSelected()) {
                monto = fmt.format(doc.getMontoSeleccionado());
                PendientesTabFragment.this.checkearItem(checkBox, doc, true, montoTxt, editTextPago);
            } else {
                doc.setMontoSeleccionado(deuda);
            }
            montoTxt.setText(monto);

            editTextPago.setText(monto);
            // The hint uses Locale.US with two decimals ("1000.00") so that it matches the text
            // Double.parseDouble reads later.
            editTextPago.setHint(String.format(Locale.US,"%.2f", deuda));
            editTextPago.setImeOptions(EditorInfo.IME_ACTION_DONE);

            final DocumentosClientesItem docRef = doc;
            final CheckBox checkRef = checkBox;
            final TextView montoTxtRef = montoTxt;
            // Tapping anywhere on the row toggles its selection, using the document's current
            // flag.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PendientesTabFragment.this.checkearItemTraerFoco(checkRef, docRef, !docRef.isSelected(), montoTxtRef, editTextPago);
                }
            });
            final DocumentosClientesItem docRef2 = doc;
            final TextView montoTxtRef2 = montoTxt;
            editTextPago.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // On focus the currency text is swapped for plain "%.2f" digits so that the
                    // user edits a number that can be parsed; a stored amount of 0 falls back to
                    // the full debt.
                    if (hasFocus) {
                        final Double d = docRef2.getMontoSeleccionado();
                        editTextPago.setText(String.format(Locale.US, "%.2f", d == 0 ? deuda : d));
                    } else {
                        // On losing focus the typed amount is checked against the debt. With a
                        // debt of 1000, typing 1200 shows an error and keeps 1000, text that can't
                        // be parsed becomes 1000, and 0 or less unchecks the row and resets its
                        // amount to 1000; any other value selects the document with that amount.
                        String valor = editTextPago.getText().toString();
                        double aux = 0;
                        try {
                            aux = Double.parseDouble(valor);
                            if (aux > deuda) {
                                showError(getContext().getString(R.string.error_value_grater_than_total));
                                aux = deuda;
                            }
                        } catch (Exception ex) {
                            aux = deuda;
                        }
                        if (aux <= 0) {
                            docRef2.setMontoSeleccionado(deuda);
                            checkearItem(checkRef, docRef2, false, montoTxtRef2, editTextPago);
                        } else {
                            docRef2.setMontoSeleccionado(aux);
                            String monto = fmt.format(aux);
                            editTextPago.setText(monto);
                            montoTxtRef2.setText(monto);
                            checkRef.setChecked(true);
                            docRef2.setSelected(true);
                            updateMonto();
                        }
                    }
                }
            });

            // The click has already toggled the box, so isChecked gives the new state to apply.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PendientesTabFragment.this.checkearItemTraerFoco(checkBox, docRef2, checkBox.isChecked(), montoTxtRef2, editTextPago);
                }
            });

            editTextPago.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    // Moving focus to the fragment's view takes it off this field, which makes the
                    // focus listener above commit the typed amount.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        PendientesTabFragment.this.getView().requestFocus();
                        Utils.hideSoftKeyboard(PendientesTabFragment.this.getActivity());
                    }
                    return false;
                }
            });

            container.addView(v);
        }
        updateMonto();
        spinKit.setVisibility(View.GONE);

        // The banner fades in and out, and the delayed hide removes it 6000 ms after it was shown.
        if (showInfo) {
            info.setVisibility(View.VISIBLE);
            info.startAnimation(as);
            info.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PendientesTabFragment.this.info.setVisibility(View.GONE);
                }
            }, 6000);
        }
    }

    /**
     * Applies a check or uncheck only when no truck is selected yet or the document is on the
     * selected truck. Non-credit rows switch between the fixed amount text and the editable field;
     * credit notes never get an editable amount. Unchecking an invoice also clears the credit note
     * selection.
     */
    private void checkearItem(CheckBox checkBox, DocumentosClientesItem doc, boolean checked, TextView montoTxt, EditText editTextPago) {
        if (camionSeleccionado == null || doc.getCamion().equals(camionSeleccionado)) {
            if (!doc.isNotaCredito()) {
                montoTxt.setVisibility(checked ? View.GONE : View.VISIBLE);
                editTextPago.setVisibility(checked ? View.VISIBLE : View.GONE);
            }
            checkBox.setChecked(checked);
            doc.setSelected(checked);
            if (!checked && !doc.isNotaCredito()) {
                removeNotasCredito(doc.getCamion(), doc.getCarga());
            }
            updateMonto();
        }
    }

    /**
     * Unselects every credit note in the list and unchecks its row, found through mapItemToLayout.
     */
    private void removeNotasCredito(String camion, String carga) {
        for (DocumentosClientesItem d : documentsList) {
            if (d.isNotaCredito()) {
                d.setSelected(false);
                View row = mapItemToLayout.get(d.getDocNum());
                CheckBox checkBox = row.findViewById(R.id.check);
                checkBox.setChecked(false);
            }
        }
    }

    /**
     * Moves focus off any field being edited, so its amount is committed before the selection
     * changes. When checking, focus then goes to this row's amount field with all of its text
     * selected and the keyboard up, ready for a partial amount.
     */
    private void checkearItemTraerFoco(CheckBox checkBox, DocumentosClientesItem doc, boolean checked, TextView montoTxt, EditText editTextPago) {
        getView().requestFocus();
        Utils.hideSoftKeyboard(getActivity());
        PendientesTabFragment.this.checkearItem(checkBox, doc, checked, montoTxt, editTextPago);
        if (checked){
            editTextPago.requestFocus();
            editTextPago.selectAll();
            Utils.showSoftKeyboard(editTextPago);
        }
    }

    /**
     * Recomputes the total and the selection's truck and date from all documents, then enables
     * only the rows that can join the selection. Each document must have a row in mapItemToLayout,
     * which showPagos fills. For example, with a document on truck A for date D1 selected, the
     * rows of truck B and of truck A for date D2 are disabled.
     */
    private void updateMonto() {
        camionSeleccionado = null;
        fechaEntrega = null;
        double m = 0;
        if (documentsList != null) {
            for (DocumentosClientesItem item : documentsList) {

                // Every row is enabled first, so that rows disabled by an earlier selection become
                // usable again once it is cleared.
                mapItemToLayout.get(item.getDocNum()).setEnabled(true);
                mapItemToLayout.get(item.getDocNum()).findViewById(R.id.check).setEnabled(true);

                if (item.isSelected()) {
                    m += item.getMontoSeleccionado();
                    camionSeleccionado = item.getCamion();
                    fechaEntrega = item.getFechaEntrega();
                }
            }
            if (!PendientesTabFragment.SHOW_DEBUG_ITEMS) {
                for (DocumentosClientesItem item : documentsList) {
                    if (camionSeleccionado != null && !item.getCamion().equals(camionSeleccionado)) {
                        mapItemToLayout.get(item.getDocNum()).setEnabled(false);
                        mapItemToLayout.get(item.getDocNum()).findViewById(R.id.check).setEnabled(false);
                    }
                    if (item.getCamion().equals(camionSeleccionado) && !item.getFechaEntrega().equals(fechaEntrega)){
                        mapItemToLayout.get(item.getDocNum()).setEnabled(false);
                        mapItemToLayout.get(item.getDocNum()).findViewById(R.id.check).setEnabled(false);
                    }
                }
            }
        }

        // With nothing selected the total is 0 and monto becomes 0, which generarDocs rejects.
        String totalToPay = getString(R.string.total_to_pay, fmt.format(m));
        this.total.setText(totalToPay);
        PendientesTabFragment.monto = m;
    }

    /**
     * Builds two lists in the same order as documentsList: the absolute amount of each unselected
     * credit note on the selected truck and date, or 0 for every other document, and a flag for
     * each document that starts false. Utils.knapsack gets the current total as its limit, and
     * each document whose flag comes back true is selected. After updateMonto subtracts the added
     * credit notes, generarDocs runs without the prompt and, if it succeeds, ComoPagarFragment
     * opens.
     */
    private void agregarNotasCredito() {
        ArrayList<Double> notasCredito = new ArrayList<>(documentsList.size());
        ArrayList<Boolean> incluidos = new ArrayList<>(documentsList.size());
        for (DocumentosClientesItem doc : documentsList) {
            if (!doc.isSelected() && doc.isNotaCredito() && camionSeleccionado.equals(doc.getCamion()) && fechaEntrega.equals(doc.getFechaEntrega())) {
                notasCredito.add(Math.abs(doc.getMontoSeleccionado()));
            } else {
                notasCredito.add(0d);
            }
            incluidos.add(false);
        }
        Utils.knapsack(0, PendientesTabFragment.monto, notasCredito, incluidos);
        for (int i = 0; i < incluidos.size(); i++) {
            if (incluidos.get(i)) {
                documentsList.get(i).setSelected(true);
            }
        }
        updateMonto();

        if (generarDocs(null, false)) {
            final MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.openFragment(new ComoPagarFragment());
            }
        }
    }

    /**
     * Unknown host, timeout and refused connection are reported as a lack of connection; any other
     * failure gets the generic network message.
     */
    void showError(Throwable throwable) {
        if (throwable instanceof UnknownHostException || throwable instanceof SocketTimeoutException || throwable instanceof ConnectException) {
            showMessage(getString(R.string.error_no_wifi));
        } else {
            showMessage(getString(R.string.error_network_generic));
        }
    }

    /**
     * Shows the message in a modal error dialog with a single accept button.
     */
    private void showError(String error) {
        new AlertDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.label_error))
                .setMessage(error)
                .setPositiveButton(getContext().getString(R.string.accept), null)
                .create().show();
    }

    /**
     * Shows the message as a long toast through Utils.showMessage.
     */
    private void showMessage(String msg) {
        Utils.showMessage(getContext(), msg, Toast.LENGTH_LONG);
    }

    /**
     * Scan outcome dialog: "Seleccionar otro" closes it and starts the scanner again, while
     * "Cerrar" only closes it.
     */
    public void showAlertDialog(String title,String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle(title).setMessage(message);
        builder.setPositiveButton("Seleccionar otro",  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                escanear();
            }
        });
        builder.setNegativeButton("Cerrar",  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
