/*
 * Renders the selected documents and the total, then shows one button per payment method whose
 * permission is enabled; pagar routes each click by view id. The wallet path chains API calls
 * through llamar and siOk: fetch the PIN rules, confirm with the PIN, validate, then pay. Its
 * forgotten-PIN branch goes through questions, reset and new PIN, and then returns to the confirm
 * dialog. Card payments return through onActivityResult. The checkout methods first check for a
 * duplicate payment and then open the returned page, and every path reads the selection from
 * PendientesTabFragment's statics.
 */
package com.lorvotro.micocacolaandina.fragments.pagos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.lorvotro.micocacolaandina.CreditCardActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.adapters.PagosEfectuadosAdapter;
import com.lorvotro.micocacolaandina.adapters.PagosPendientesConfirmAdapter;
import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.domain.DocumentosClientesItem;
import com.lorvotro.micocacolaandina.domain.EsPagoDuplicadoMPResponse;
import com.lorvotro.micocacolaandina.domain.MercadoPagoRequestBody;
import com.lorvotro.micocacolaandina.domain.MercadoPagoResponse;
import com.lorvotro.micocacolaandina.domain.PagoBVWrapper;
import com.lorvotro.micocacolaandina.domain.PagoPreguntas;
import com.lorvotro.micocacolaandina.domain.PagoRespuestasPreguntas;
import com.lorvotro.micocacolaandina.domain.PlataCeroResponse;
import com.lorvotro.micocacolaandina.fragments.FragmentInterface;
import com.lorvotro.micocacolaandina.utils.BankLinkUtils;
import com.lorvotro.micocacolaandina.utils.Tracer;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Payment step opened by PendientesTabFragment. It shows the documents that fragment left in its
 * static selectedDocumentsList and the total in its static monto, and the payment methods the
 * user's permissions allow (the same keys as MisMediosFragment): wallet, bank Link, debit and
 * credit card (CreditCardActivity), Mercado Pago and Wabi (checkout page in the browser).
 */
public class ComoPagarFragment extends Fragment implements FragmentInterface {

    /**
     * Request code matched in onActivityResult; other request codes go to the superclass.
     */
    static final int REQUEST_TARJETA = 1;
    /** CreditCardActivity's result code after a payment (RESULT_FIRST_USER), with "pagoPrismaId". */
    static final int RESULT_PAGO_TARJETA = Activity.RESULT_FIRST_USER;

    /** Parallel to MisMediosFragment.permissions. */
    static final int[] botones = {
            R.id.pagar_billetera,
            R.id.pagar_link,
            R.id.pagar_debito,
            R.id.pagar_credito,
            R.id.pagar_mercado_pago,
            R.id.pagar_wabi
    };

    /**
     * Currency format of the device's default locale, used for the total and the wallet balance.
     */
    private final NumberFormat fmt = NumberFormat.getCurrencyInstance();

    /** PIN rules and security questions of the wallet, from GetPoliticasSeguridad. */
    private List<String> politicas;
    /**
     * Null until the wallet button's first successful call. responderPreguntas iterates it, and
     * that dialog can only be reached from confirmarBilletera, which opens after that call.
     */
    private List<PagoPreguntas> preguntas;

    /**
     * Continuation that receives a non-null response body; llamar and siOk chain requests by
     * nesting these.
     */
    interface Siguiente<T> {
        void run(T body);
    }

    @Override
    public boolean showBackInToolbar() {
        return true;
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public void goBack() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_como_pagar, container, false);

        LinearLayout documentos = v.findViewById(R.id.container);
        // Rows come from documentsList filtered by isSelected. lista inflates every row at once
        // rather than using a scrolling list.
        documentos.addView(lista(new PagosPendientesConfirmAdapter(getContext(), seleccionados())));

        TextView total = v.findViewById(R.id.text_view_total);
        // monto goes through the currency format into total_to_pay; for example, with a US default
        // locale 1500.5 shows as $1,500.50.
        total.setText(getString(R.string.total_to_pay, fmt.format(PendientesTabFragment.monto)));

        // Index i ties botones[i] to MisMediosFragment.permissions[i]; for example, i = 3 shows
        // R.id.pagar_credito only when the fourth permission key is enabled. Both arrays must keep
        // the same order and length.
        for (int i = 0; i < botones.length; i++) {
            View boton = v.findViewById(botones[i]);
            boton.setVisibility(UserUtils.getInstance().isPermissionEnabled(MisMediosFragment.permissions[i]) ? View.VISIBLE : View.GONE);
            boton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View b) {
                    pagar(b.getId());
                }
            });
        }
        Tracer.saveTrace("ViewComoPagar");
        return v;
    }

    /**
     * Does nothing if no selection was ever stored. The wallet fetches the PIN policies first, and
     * Link opens a web view. Debit and credit open CreditCardActivity for a result. Every other
     * id, meaning the two checkout buttons, goes to verificarDuplicado, with wabi true only for
     * R.id.pagar_wabi.
     */
    void pagar(int boton) {
        if (PendientesTabFragment.selectedDocumentsList == null) {
            return;
        }
        if (boton == R.id.pagar_billetera) {
            // The rules and questions are kept for the forgotten-PIN dialogs before the confirm
            // dialog opens; a non-OK answer stops here with its errors.
            llamar(api().obtenerPoliticasPIN(UserUtils.getInstance().getToken(), PagoBVWrapper.METODO_PAGO_BV), siOk(new Siguiente<PlataCeroResponse>() {
                @Override
                public void run(PlataCeroResponse r) {
                    politicas = r.getPoliticasPINList();
                    preguntas = r.getPreguntas();
                    confirmarBilletera();
                }
            }));
        } else if (boton == R.id.pagar_link) {
            // Link gets the whole documentsList rather than the selected subset, and no result is
            // awaited.
            Intent intent = BankLinkUtils.getWebViewIntent(getContext(), BankLinkUtils.ACTION_BANCO_PAGAR, PendientesTabFragment.documentsList);
            intent.putExtra("title", getString(R.string.pago_link));
            startActivity(intent);
        } else if (boton == R.id.pagar_debito || boton == R.id.pagar_credito) {
            Intent intent = new Intent(getContext(), CreditCardActivity.class);
            // The debit flag tells the two card buttons apart. The selected documents travel as a
            // JSON string in "items".
            intent.putExtra("debit", boton == R.id.pagar_debito);
            intent.putExtra("total", PendientesTabFragment.monto);
            intent.putExtra("items", new Gson().toJson(PendientesTabFragment.selectedDocumentsList));
            // The outcome returns to onActivityResult under REQUEST_TARJETA.
            startActivityForResult(intent, REQUEST_TARJETA);
        } else {
            verificarDuplicado(boton == R.id.pagar_wabi);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a finished card payment is handled here. RESULT_OK, cancel and other codes fall
        // through to the superclass, and data is read only in this branch.
        if (requestCode == REQUEST_TARJETA && resultCode == RESULT_PAGO_TARJETA) {
            pagoRealizado(data.getStringExtra("pagoPrismaId"));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Shows the paid documents; accepting goes back to the pending list, which reloads. */
    void pagoRealizado(String pagoPrismaId) {
        PendientesTabFragment.reloadOnShow = true;
        PagosEfectuadosAdapter adapter = new PagosEfectuadosAdapter(getContext(), seleccionados());
        // pagoPrismaId is null for wallet payments and the card payment's id for card ones.
        adapter.setPagoPrismaId(pagoPrismaId);
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.pago_realizado))
                .setIcon(R.drawable.ic_success)
                .setView(lista(adapter))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.accept), (d, w) -> {
                    // The fragment may have been detached before Accept is pressed; then nothing
                    // happens.
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                })
                .show();
    }

    // ---- wallet ----

    void confirmarBilletera() {
        // Built anew on each call, so reopening it after a new PIN shows the current total and
        // balance and an empty PIN field.
        LinearLayout body = lista(new PagosPendientesConfirmAdapter(getContext(), seleccionados()));
        body.addView(texto(getString(R.string.total_to_pay, fmt.format(PendientesTabFragment.monto))));
        // No balance check is made here; validation is left to
        // validarPagoBilleteraVirtualByCliente.
        body.addView(texto(getString(R.string.pago_saldo, fmt.format(PendientesTabFragment.saldo))));
        // Always created but added only when hasPin; without it the field's empty text is what
        // pagarBilletera sends.
        final EditText pin = campo(R.id.pin, R.string.pago_pin);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.pago_billetera_titulo))
                .setView(body)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.pago_pagar), (d, w) -> pagarBilletera(pin.getText().toString()));
        if (PendientesTabFragment.hasPin) {
            body.addView(pin);
            // The forgotten-PIN button appears only for users who have a PIN.
            builder.setNeutralButton(getString(R.string.pago_olvide_pin), (d, w) -> responderPreguntas());
        }
        builder.show();
    }

    /**
     * The same wrapper with the PIN is sent twice: payment starts only after validation answers
     * "OK", and a non-OK at either step shows its errors and stops.
     */
    void pagarBilletera(String pin) {
        final PagoBVWrapper pago = wrapper();
        pago.setPin(pin);
        llamar(api().validarPagoBilleteraVirtualByCliente(pago), siOk(r ->
                llamar(api().realizarPagoBilleteraVirtualByCliente(pago), siOk(r2 -> pagoRealizado(null)))));
    }

    /** Forgotten PIN: the answers to the security questions, then a temporary PIN is sent to choose a new one. */
    void responderPreguntas() {
        // Each answer field is stored on its question with setAssociatedItem, so the Accept
        // handler reads the answers back in question order.
        LinearLayout body = new LinearLayout(getContext());
        body.setOrientation(LinearLayout.VERTICAL);
        for (PagoPreguntas p : preguntas) {
            body.addView(texto(p.getPregunta()));
            EditText respuesta = new EditText(getContext());
            p.setAssociatedItem(respuesta);
            body.addView(respuesta);
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.pago_preguntas_titulo))
                .setView(body)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.accept), (d, w) -> {
                    // Answers are read when Accept is pressed by casting each associated item back
                    // to EditText; empty answers are sent as they are.
                    List<PagoRespuestasPreguntas> respuestas = new ArrayList<>();
                    for (PagoPreguntas p : preguntas) {
                        PagoRespuestasPreguntas r = new PagoRespuestasPreguntas();
                        r.setPreguntaId(p.getPreguntaId());
                        r.setRespuesta(((EditText) p.getAssociatedItem()).getText().toString());
                        respuestas.add(r);
                    }
                    PagoBVWrapper pago = wrapper();
                    pago.setRespuestas(respuestas);
                    UserUtils u = UserUtils.getInstance();
                    // Only an "OK" to the answers leads to the PIN reset, and only an "OK" to the
                    // reset opens nuevoPin. The reset passes the basis number as the stored
                    // String, not parsed.
                    llamar(api().clienteResponderPreguntasByCliente(pago), siOk(r ->
                            llamar(api().clienteBlanquearPin(u.getToken(), u.getSelectedComerceNumClienteBasis()), siOk(r2 -> nuevoPin()))));
                })
                .show();
    }

    void nuevoPin() {
        LinearLayout body = new LinearLayout(getContext());
        body.setOrientation(LinearLayout.VERTICAL);
        // The rules come from the first wallet call; when that list is null, no rules text is
        // shown.
        if (politicas != null) {
            body.addView(texto(TextUtils.join("\n", politicas)));
        }
        final EditText temporal = campo(R.id.pin_temporal, R.string.pago_pin_temporal);
        final EditText nuevo = campo(R.id.pin_nuevo, R.string.pago_pin_nuevo);
        body.addView(temporal);
        body.addView(nuevo);
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.pago_nuevo_pin_titulo))
                .setView(body)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.accept), (d, w) -> {
                    PagoBVWrapper pago = wrapper();
                    pago.setPinTemporal(temporal.getText().toString());
                    pago.setPin(nuevo.getText().toString());
                    // On success the confirm dialog opens again, so the user can pay with the new
                    // PIN straight away.
                    llamar(api().clienteIngresarNuevoPin(pago), siOk(r -> {
                        Utils.showMessage(getContext(), getString(R.string.pago_pin_cambiado), Toast.LENGTH_LONG);
                        confirmarBilletera();
                    }));
                })
                .show();
    }

    /**
     * Builds a new wallet request each time from the current user, selected client and selected
     * documents.
     */
    PagoBVWrapper wrapper() {
        UserUtils u = UserUtils.getInstance();
        PagoBVWrapper pago = new PagoBVWrapper();
        pago.setMetodoPago(PagoBVWrapper.METODO_PAGO_BV);
        pago.setToken(u.getToken());
        // The basis number is stored as a String and parsed here; for example, "00123" becomes
        // 123, and a non-numeric value throws NumberFormatException.
        pago.setNumClienteBasis(Integer.parseInt(u.getSelectedComerceNumClienteBasis()));
        pago.setNumClienteSap(u.getSelectedComerce());
        pago.setDocumentos(PendientesTabFragment.selectedDocumentsList);
        return pago;
    }

    // ---- Mercado Pago and Wabi ----

    void verificarDuplicado(final boolean wabi) {
        UserUtils u = UserUtils.getInstance();
        // Today in the device's time zone as yyyy-MM-dd; the US locale keeps the digits ASCII
        // whatever the device language.
        String hoy = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Not wrapped in siOk, since this response type has its own fields for the status and the
        // duplicate flag.
        llamar(api().esPagoDuplicado(u.getToken(), u.getSelectedComerceNumClienteBasis(), PendientesTabFragment.monto, hoy),
                (EsPagoDuplicadoMPResponse r) -> {
                    // A non-OK answer stops with its detail. A duplicate asks for confirmation
                    // using the server's message, and otherwise checkout starts at once.
                    if (!"OK".equalsIgnoreCase(r.getResponse())) {
                        error(r.getResponseDetail());
                    } else if (r.getEsPagoDuplicado()) {
                        new AlertDialog.Builder(getContext())
                                .setTitle(getString(R.string.label_warning))
                                .setMessage(r.getMessage())
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton(getString(R.string.accept), (d, w) -> iniciarCheckout(wabi))
                                .show();
                    } else {
                        iniciarCheckout(wabi);
                    }
                });
    }

    /** Opens the checkout page the server returns in the browser; the list reloads when the user comes back. */
    void iniciarCheckout(boolean wabi) {
        // One body serves both methods; only the endpoint differs.
        MercadoPagoRequestBody body = new MercadoPagoRequestBody(PendientesTabFragment.monto, PendientesTabFragment.selectedDocumentsList);
        llamar(wabi ? api().iniciarWabiPay(body) : api().iniciarMercadoPago(body), (MercadoPagoResponse r) -> {
            // Needs both "OK" and a non-null page URL; otherwise the detail is shown, or the
            // generic text when it is null.
            if ("OK".equalsIgnoreCase(r.getResponse()) && r.getInit_Point() != null) {
                // Set before leaving for the browser, so the pending list reloads on return
                // whatever the payment's outcome.
                PendientesTabFragment.reloadOnShow = true;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(r.getInit_Point())));
            } else {
                error(r.getResponseDetail());
            }
        });
    }

    // ---- helpers ----

    ApiClientService api() {
        // A new service proxy is created from ClientService.getRetro() on every call.
        return ClientService.getRetro().create(ApiClientService.class);
    }

    /** Runs the call behind a progress dialog; a missing body or a failure shows an error. */
    <T> void llamar(Call<T> call, final Siguiente<T> siguiente) {
        // Each call gets its own non-cancelable dialog. In a chain, the next call's dialog opens
        // only after the previous one closes.
        final ProgressDialog progress = new ProgressDialog(getContext());
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.please_wait));
        progress.show();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Dismissed first, before the detached check, so the dialog closes in every case.
                progress.dismiss();
                // getContext is null once the fragment is detached; the continuation is skipped
                // because its dialogs need a context.
                if (getContext() == null) {
                    return;
                }
                // A non-2xx status also arrives here with a null body, so it shows the
                // server-response error rather than the network one.
                if (response.body() == null) {
                    error(getString(R.string.error_respuesta_server));
                } else {
                    siguiente.run(response.body());
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                progress.dismiss();
                // Every failure shows the generic network text; there is no separate no-connection
                // message here.
                if (getContext() != null) {
                    error(getString(R.string.error_network_generic));
                }
            }
        });
    }

    /** Goes on only on an "OK" answer; otherwise shows its Errores (or its Response text). */
    Siguiente<PlataCeroResponse> siOk(final Siguiente<PlataCeroResponse> siguiente) {
        // For example, Response "ok" continues; "ERROR" with Errores ["a", "b"] shows "a" and "b"
        // on two lines; "ERROR" with no Errores shows "ERROR".
        return r -> {
            if ("OK".equalsIgnoreCase(r.getResponse())) {
                siguiente.run(r);
            } else {
                error(r.getErrores() != null && !r.getErrores().isEmpty() ? TextUtils.join("\n", r.getErrores()) : r.getResponse());
            }
        };
    }

    void error(String message) {
        // A null message falls back to the generic network text, which covers a missing
        // ResponseDetail.
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.label_error))
                .setMessage(message != null ? message : getString(R.string.error_network_generic))
                .setIcon(R.drawable.ic_error)
                .setPositiveButton(getString(R.string.accept), null)
                .show();
    }

    /** The documents selected in PendientesTabFragment, as its adapters take them. */
    ArrayList<DocumentosClientesItem> seleccionados() {
        // Never null: an unset documentsList yields an empty list.
        ArrayList<DocumentosClientesItem> out = new ArrayList<>();
        if (PendientesTabFragment.documentsList != null) {
            for (DocumentosClientesItem d : PendientesTabFragment.documentsList) {
                if (d.isSelected()) {
                    out.add(d);
                }
            }
        }
        return out;
    }

    /**
     * Every row is inflated up front with no recycling, so three selected documents give three
     * child views.
     */
    LinearLayout lista(ArrayAdapter<?> adapter) {
        LinearLayout body = new LinearLayout(getContext());
        body.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < adapter.getCount(); i++) {
            body.addView(adapter.getView(i, null, body));
        }
        return body;
    }

    TextView texto(String s) {
        TextView t = new TextView(getContext());
        t.setText(s);
        return t;
    }

    /**
     * Numeric password input: a digits keyboard and masked text.
     */
    EditText campo(int id, int hint) {
        EditText e = new EditText(getContext());
        e.setId(id);
        e.setHint(hint);
        e.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        return e;
    }
}
