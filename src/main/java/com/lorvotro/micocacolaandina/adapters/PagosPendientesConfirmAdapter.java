/*
 * Fills each confirmation row with a pending document's selected amount, in the device's currency
 * format, and its type and legal number. getView inflates a row only when Android's list passes no
 * reusable view, then overwrites both fields, so a recycled row never keeps the previous document.
 */
package com.lorvotro.micocacolaandina.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.domain.DocumentosClientesItem;

import java.text.NumberFormat;
import java.util.ArrayList;

public class PagosPendientesConfirmAdapter extends ArrayAdapter<DocumentosClientesItem> {

    public PagosPendientesConfirmAdapter(Context context, ArrayList<DocumentosClientesItem> items) {
        super(context, 0, items);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        DocumentosClientesItem doc = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_payment_confirm_item, parent, false);
        }

        EditText editTextMonto = convertView.findViewById(R.id.editTextMonto);
        EditText editTextDoc = convertView.findViewById(R.id.editTextDoc);
        editTextMonto.setText(NumberFormat.getCurrencyInstance().format(doc.getMontoSeleccionado()));
        // The legal number needs at least four characters: the first four go before the hyphen and
        // the rest after it.
        editTextDoc.setText(doc.getTipoDocumento() + " " + doc.getNroLegal().substring(0, 4) + "-" + doc.getNroLegal().substring(4));

        return convertView;
    }


}
