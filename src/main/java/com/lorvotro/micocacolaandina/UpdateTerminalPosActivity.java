/*
 * Shows a screen that stops the user and explains why the app cannot continue. It picks the title,
 * the description and whether the QR image shows from the "updateCode" string extra. The code is
 * inserted into the description in every case except "1". The top label shows the app version, and
 * cerrarApp is the only exit.
 */
package com.lorvotro.micocacolaandina;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvotro.micocacolaandina.utils.LocaleHelper;
import com.lorvotro.micocacolaandina.utils.UserUtils;

public class UpdateTerminalPosActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_terminal_pos_layout);

        // Defaults to "2", so a missing intent or extra shows the update-required text.
        String updateCode = "2";
        Intent intent = getIntent();
        if(intent != null && intent.getStringExtra("updateCode") != null) {
            updateCode = intent.getStringExtra("updateCode");
        }

        TextView txt = ((TextView)findViewById(R.id.utp_lblVersion));
        txt.setText("v"+UserUtils.getInstance().getVersion(this));

        TextView lblTitle       =  findViewById(R.id.utp_lblTitle);
        TextView lblDescription =  findViewById(R.id.utp_lblDescription);
        ImageView imgContactQR  = findViewById(R.id.utp_imgContactQR);

        // "3", "4" and "5" share the incompatible-device text, and "1" hides the QR image. Any
        // other value, unknown codes included, falls to the update-required text; for example "7"
        // gets that title with 7 inserted into its description.
        switch(updateCode) {
            case "1":
                lblTitle.setText(R.string.udp_mantenimiento_programado_titulo);
                lblDescription.setText(R.string.udp_mantenimiento_programado_desc);
                imgContactQR.setVisibility(View.INVISIBLE);
                break;
            case "3":
            case "4":
            case "5":
                lblTitle.setText(R.string.udp_dispositivo_no_compatible_titulo);
                lblDescription.setText(getString(R.string.udp_dispositivo_no_compatible_desc, updateCode));
                imgContactQR.setVisibility(View.VISIBLE);
                break;
            case "0":
            case "2":
            default:
                lblTitle.setText(R.string.utp_actualizacion_requerida_titulo);
                lblDescription.setText(getString(R.string.utp_actualizacion_requerida_desc, updateCode));
                imgContactQR.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the context through LocaleHelper before any resource is read, so the strings
        // chosen in onCreate follow that locale.
        super.attachBaseContext(LocaleHelper.onAttach(context));
    }

    /**
     * Takes a View, the signature a layout onClick attribute expects. It finishes only this
     * activity, not any other screen below it.
     */
    public void cerrarApp(View v) {
        try {
            finish();
        }
        catch(Exception ex) {
            Log.e("ContentValues", ex.getMessage(), ex);
        }
    }
}
