package com.lorvotro.micocacolaandina.fragments.pagos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.domain.PagoDocumentoClienteWrapper;
import com.lorvotro.micocacolaandina.fragments.FragmentInterface;

import java.text.NumberFormat;

/**
 * Payment step opened by PendientesTabFragment. It shows the documents that fragment left in its
 * static selectedDocumentsList and the total in its static monto. Choosing the payment method
 * is not done here yet.
 */
public class ComoPagarFragment extends Fragment implements FragmentInterface {

    private final NumberFormat fmt = NumberFormat.getCurrencyInstance();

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
        // The list is null when PendientesTabFragment cleared it, e.g. after the process was
        // restarted.
        if (PendientesTabFragment.selectedDocumentsList != null) {
            for (PagoDocumentoClienteWrapper d : PendientesTabFragment.selectedDocumentsList) {
                TextView item = new TextView(getContext());
                item.setText(getString(R.string.como_pagar_documento, d.getNroDoc(), fmt.format(d.getMonto())));
                documentos.addView(item);
            }
        }

        TextView total = v.findViewById(R.id.text_view_total);
        total.setText(getString(R.string.total_to_pay, fmt.format(PendientesTabFragment.monto)));
        return v;
    }
}
