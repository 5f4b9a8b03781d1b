/*
 * Fills each row of a list with one paid client document: the amount in the device's currency
 * format, the truck or load, the document number, and either the client number or a payment id.
 * Callers build it with the item list and may call setPagoPrismaId before the list is drawn.
 * Android's list view then calls getView once per row, reusing an already inflated row when it
 * passes one in.
 */
package com.lorvotro.micocacolaandina.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.domain.DocumentosClientesItem;

import java.text.NumberFormat;
import java.util.ArrayList;

public class PagosEfectuadosAdapter extends ArrayAdapter<DocumentosClientesItem> {

    /**
     * While null, rows show the client number; once set, every row shows this id under the invoice
     * label instead.
     */
    String pagoPrismaId = null;

    public PagosEfectuadosAdapter(Context context, ArrayList<DocumentosClientesItem> items) {
        super(context, 0, items);
    }

    public void setPagoPrismaId(String pagoPrismaId) {
        this.pagoPrismaId = pagoPrismaId;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        DocumentosClientesItem doc = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_payment_ok_item, parent, false);
        }

        EditText editTextMonto = convertView.findViewById(R.id.editTextMonto);
        EditText editTextCarga = convertView.findViewById(R.id.editTextCarga);
        EditText editTextDoc = convertView.findViewById(R.id.editTextDoc);
        TextView textViewNroCliente = convertView.findViewById(R.id.textViewNroCliente);
        EditText editTextCliente = convertView.findViewById(R.id.editTextCliente);
        editTextMonto.setText(NumberFormat.getCurrencyInstance().format(doc.getMontoSeleccionado()));
        editTextCarga.setText(doc.getCamion());
        // Splits the legal number after its fourth character, so "00011234" shows as "0001-1234"
        // after the type; a number shorter than four characters makes substring throw.
        editTextDoc.setText(doc.getTipoDocumento() + " " + doc.getNroLegal().substring(0, 4) + "-" + doc.getNroLegal().substring(4));

        if (pagoPrismaId == null) {
            textViewNroCliente.setText(getContext().getString(R.string.client_nr));
            editTextCliente.setText(doc.getNumClienteBasis() + "");
        } else {
            textViewNroCliente.setText(getContext().getString(R.string.invoice_nr));
            editTextCliente.setText(pagoPrismaId);
        }

        return convertView;
    }
}
