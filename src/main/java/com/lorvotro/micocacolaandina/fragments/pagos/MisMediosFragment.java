/*
 * Builds the payment-methods screen: it inflates the layout, shows each method row only when the
 * user holds the matching permission, and lets every row toggle its own expandable panel. The
 * static arrays ids, extras and permissions are index-aligned, so entry i of each describes the
 * same method. subIds lists the actions inside the panels; each one opens a bank web page or a
 * local activity. Two info texts come from the parameters map held by UserUtils, and a placeholder
 * label appears when no method is permitted.
 */
package com.lorvotro.micocacolaandina.fragments.pagos;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvotro.micocacolaandina.CardMovementsActivity;
import com.lorvotro.micocacolaandina.MovimientosBilleteraActivity;
import com.lorvotro.micocacolaandina.MyCardsActivity;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.fragments.FragmentInterface;
import com.lorvotro.micocacolaandina.utils.BankLinkUtils;
import com.lorvotro.micocacolaandina.utils.Tracer;
import com.lorvotro.micocacolaandina.utils.UserUtils;

import java.util.Map;

public class MisMediosFragment extends Fragment implements FragmentInterface {

    /**
     * Clickable header of each method. Position i must match extras[i] and permissions[i], because
     * onCreateView uses one index for all three arrays.
     */
    static final int[] ids = {
            R.id.billetera,
            R.id.link,
            R.id.debit,
            R.id.card,
            R.id.mimercado_pago,
            R.id.wabi_pay
    };

    /**
     * Expandable panel under each header, in the same order as ids. The click listener hides every
     * entry here before it shows one.
     */
    static final int[] extras = {
            R.id.billetera_extra,
            R.id.link_extra,
            R.id.debit_extra,
            R.id.card_extra,
            R.id.mercadoPago_extra,
            R.id.wabi_pay_extra
    };

    /**
     * Permission name checked for ids[i]. A null entry would leave that row as the layout defines
     * it and keep it out of the any-permission test.
     */
    static final String[] permissions= new String[] {
            "PagarBilleteraVirtual",
            "PagarTarjetaDebito",
            "PagarTarjetaDebitoPrisma",
            "PagarTarjetaCredito",
            "PagarMercadoPago",
            "PagarWabi"
    };

    /**
     * Action views inside the panels, all sharing subListener, which tells them apart by id.
     * Unlike the three arrays above, their order carries no meaning.
     */
    static final int[] subIds = {
            R.id.billetera_mov, R.id.bank_perfil, R.id.bank_pagos, R.id.bank_change_pass, R.id.bank_mis_cards,
            R.id.card_movs,
            R.id.debit_movs,
            R.id.credit_mycards, R.id.debit_mycards};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_pagos_medios, container, false);

        // Toggles the tapped method's extra panel and collapses all the others
        View.OnClickListener listener = new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                int extra = 0;
                // Maps the tapped header to its panel. The pairs repeat the ids/extras pairing
                // index by index, so adding a method means extending both places.
                switch (id) {
                    case R.id.billetera:
                        extra = R.id.billetera_extra;
                        break;
                    case R.id.link:
                        extra = R.id.link_extra;
                        break;
                    case R.id.debit:
                        extra = R.id.debit_extra;
                        break;
                    case R.id.card:
                        extra = R.id.card_extra;
                        break;
                    case R.id.mimercado_pago:
                        extra = R.id.mercadoPago_extra;
                        break;

                    case R.id.wabi_pay:
                        extra = R.id.wabi_pay_extra;
                        break;
                }

                // getView() here is the view that onCreateView returned, so the lookup finds the
                // panels of the current inflation.
                View extraView = getView().findViewById(extra);
                // The state is read before the loop below hides everything. For example, an open
                // panel reads VISIBLE, so visible becomes GONE and a second tap closes it. Tapping
                // a closed panel opens it and closes whichever other panel was open.
                int visible = extraView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                for (int i = 0; i < extras.length; i++)
                    getView().findViewById(extras[i]).setVisibility(View.GONE);
                extraView.setVisibility(visible);
            }
        };

        // Raw Map from UserUtils whose values are cast to String. A missing key yields an empty
        // text rather than null.
        Map parameters = UserUtils.getInstance().getParametros();

        String mercadoPagoInfo = (String) parameters.get("misMediosDePago_MP");
        ((TextView) view.findViewById(R.id.infoMercadoPago)).setText( mercadoPagoInfo==null?"":mercadoPagoInfo );

        String wabiInfo = (String) parameters.get("misMediosDePago_WABIPAY");
        ((TextView) view.findViewById(R.id.infoWabiPay)).setText( wabiInfo==null?"":wabiInfo );

        boolean atLeastOnePermission = false;

        // Every header gets the toggle listener, then its visibility is set from permissions[i].
        // For example, if only PagarWabi is enabled, five rows turn GONE and atLeastOnePermission
        // ends true.
        for (int i = 0; i < ids.length; i++) {
            View v = view.findViewById(ids[i]);
            v.setOnClickListener(listener);
            if( permissions[i] != null ) {
                boolean permission = UserUtils.getInstance().isPermissionEnabled(permissions[i]);
                v.setVisibility(permission? View.VISIBLE:View.GONE);
                atLeastOnePermission = atLeastOnePermission || permission;
            }
        }

        // The label is shown only when no permission check passed; otherwise it keeps its layout
        // visibility.
        if( !atLeastOnePermission ){
            view.findViewById(R.id.lblSinMediosDePago).setVisibility(View.VISIBLE);
        }

        View.OnClickListener subListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // Bank entries build a web view intent through BankLinkUtils and add a title
                // extra. The others start local activities, with debit set to true for the debit
                // entries and false for the credit ones.
                switch (v.getId()) {
                    case R.id.bank_perfil:
                        intent = BankLinkUtils.getWebViewIntent(getContext(), BankLinkUtils.ACTION_BANCO_PERFIL, null);
                        intent.putExtra("title", getString(R.string.menu_miperfil));
                        break;
                    case R.id.bank_pagos:
                        intent = BankLinkUtils.getWebViewIntent(getContext(), BankLinkUtils.ACTION_BANCO_PAGOS, null);
                        intent.putExtra("title", getString(R.string.menu_mis_pagos));
                        break;
                    case R.id.bank_change_pass:
                        intent = BankLinkUtils.getWebViewIntent(getContext(), BankLinkUtils.ACTION_BANCO_CAMBIO_PASS, null);
                        intent.putExtra("title", getString(R.string.menu_change_pass));
                        break;
                    case R.id.bank_mis_cards:
                        intent = BankLinkUtils.getWebViewIntent(getContext(), BankLinkUtils.ACTION_BANCO_MEDIOS_PAGO, null);
                        intent.putExtra("title", getString(R.string.menu_mis_medios_pago));
                        break;
                    case R.id.billetera_mov:
                        intent = new Intent(getContext(), MovimientosBilleteraActivity.class);
                        break;
                    case R.id.debit_movs:
                        intent = new Intent(getContext(), CardMovementsActivity.class);
                        intent.putExtra( "debit", true );
                        break;
                    case R.id.card_movs:
                        intent = new Intent(getContext(), CardMovementsActivity.class);
                        intent.putExtra( "debit", false );
                        break;
                    case R.id.debit_mycards:
                        intent = new Intent(getContext(), MyCardsActivity.class);
                        intent.putExtra( "debit", true );
                        break;
                    case R.id.credit_mycards:
                        intent = new Intent(getContext(), MyCardsActivity.class);
                        intent.putExtra( "debit", false );
                        break;
                }
                MisMediosFragment.this.startActivity(intent);
            }
        };

        // Each action view is wired here whether or not its panel is currently open.
        for (int i = 0; i < subIds.length; i++) {
            View v = view.findViewById(subIds[i]);
            v.setOnClickListener(subListener);
        }


        // The trace is recorded each time the view is created, so coming back after the view was
        // destroyed records it again.
        Tracer.saveTrace("ViewMediosPago");
        return view;
    }

    /**
     * Reports that this screen keeps no inner back history, so goBack below has nothing to undo.
     */
    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public void goBack() {

    }

    /**
     * Asks for the toolbar back arrow even though canGoBack is false.
     */
    @Override
    public boolean showBackInToolbar() {
        return true;
    }
}
