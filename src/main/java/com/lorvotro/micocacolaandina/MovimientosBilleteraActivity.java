/*
 * Lists the wallet movements of the selected commerce for a from/to date range, with one extra
 * client column per row. setFecha keeps the desde and hasta fields and their labels in step, and
 * keeps desde no later than hasta. A date pick triggers getHistorial, and onCreate triggers it
 * after the token refresh. getHistorial posts the range as yyyy-MM-dd and shows a blocking dialog.
 * The loading field shares that dialog with onDestroy. Every response, failure or exception from
 * enqueue is funnelled into loadHistorial. On error, loadHistorial clears the list and a generic
 * message is shown.
 */
package com.lorvotro.micocacolaandina;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.domain.MovimientoBilleteraItem;
import com.lorvotro.micocacolaandina.domain.PlataCeroResponse;
import com.lorvotro.micocacolaandina.utils.LocaleHelper;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class MovimientosBilleteraActivity extends AppCompatActivity {
    private static final String TAG = "MovimientosBilleteraAct";
    private final boolean SHOW_DEBUG_ITEMS = false;
    /**
     * Formats each amount as currency in the device's default locale.
     */
    private final NumberFormat fmt = NumberFormat.getCurrencyInstance();
    private Date desde;
    private Date hasta;

    /**
     * sdf produces the request's date strings; sdfDisplay is used only for the two labels.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdfDisplay = new SimpleDateFormat("yyyy/MM/dd");

    private LinearLayout container;
    private LayoutInflater inflater;

    private boolean reloadOnResume;
    /** The load's dialog, dismissed when the screen is destroyed before the answer arrives. */
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_wallet));
        setContentView(R.layout.layout_movimientos_billetera);

        inflater = getLayoutInflater();

        container = findViewById(R.id.historial_container);

        findViewById(R.id.text_view_desde).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog(true, getString(R.string.sel_date_from));
            }
        });
        findViewById(R.id.text_view_hasta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog(false, getString(R.string.sel_date_to));
            }
        });

        // hasta is set first because setFecha compares desde with hasta and needs both. The range
        // therefore starts as today to today.
        hasta = new Date();
        setFecha(hasta, true, false);
        setFecha(hasta, false, false);

        // Cada vez que se ingrese, se refresca el token antes de cargar el historial
        UserUtils.getInstance().refreshToken(new Runnable() {
            @Override
            public void run() {
                getHistorial();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity uses whatever context LocaleHelper.onAttach returns, so later string
        // lookups go through it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Records date as the chosen bound and updates its label. The date dialog passes update=true
     * to refetch; onCreate passes false to set up without fetching.
     */
    private void setFecha(Date date, boolean desde, boolean update) {
        TextView view = findViewById(desde ? R.id.text_view_desde : R.id.text_view_hasta);
        String value = (desde ? getString(R.string.date_from) : getString(R.string.date_to)) + ": " + sdfDisplay.format(date);
        view.setText(value);

        if (desde) {
            this.desde = date;
        } else {
            this.hasta = date;
        }

        // If the new bound crosses the other, the other is moved onto the same date. For example,
        // picking hasta on the 3rd while desde is the 8th sets desde to the 3rd too. The nested
        // call sees equal dates and ends without fetching.
        if (this.desde.after(this.hasta)) {
            setFecha(date, !desde, false);
        }

        if (update) {
            getHistorial();
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog left showing would leak its window, and the answer's dismiss would then throw.
        if (loading != null) loading.dismiss();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset before fetching so a single request to reload yields one fetch.
        if (reloadOnResume) {
            reloadOnResume = false;

            getHistorial();
        }
    }

    /**
     * Each call opens its own dialog and builds a fresh service. Retrofit on Android delivers the
     * callbacks on the main thread, where the views can be changed.
     */
    private void getHistorial() {
        // A fetch requested while the activity is closing returns early, before any dialog is
        // opened on it.
        if(this.isFinishing()){
            return;
        }
        Retrofit retrofit = ClientService.getRetro();

        // The local copy lets each callback dismiss its own dialog. The field always points at the
        // newest one for onDestroy, even when two fetches overlap.
        final ProgressDialog progress = loading = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.please_wait));
        progress.show();

        UserUtils userUtils = UserUtils.getInstance();

        ApiClientService apiService = retrofit.create(ApiClientService.class);
        // The token and commerce client number come from UserUtils at call time, together with
        // both bounds as strings.
        Call<PlataCeroResponse> call = apiService.obtenerMovimientosBilletera(userUtils.getToken(), userUtils.getSelectedComerceNumClienteBasis(), sdf.format(desde), sdf.format(hasta));

        try {

            call.enqueue(new Callback<PlataCeroResponse>() {
                @Override
                public void onResponse(Call<PlataCeroResponse> call, Response<PlataCeroResponse> response) {

                    // Dismissed before the body is inspected, so every branch below leaves the
                    // screen unblocked.
                    progress.dismiss();

                    PlataCeroResponse plataCeroResponse = response.body();
                    if(plataCeroResponse!=null){
                        // Success needs a body whose status text equals "OK" in any letter case;
                        // anything else goes to the error branches.
                        if(plataCeroResponse.getResponse().equalsIgnoreCase("OK")){
                            List<MovimientoBilleteraItem> historialBilleteraList = response.body().getMovimientoBilleteraList();
                            loadHistorial(historialBilleteraList);
                        }else{
                            Log.e(TAG, response.toString());
                            loadHistorial(null);
                            // Any non-OK status shows the same generic error message as a network
                            // failure.
                            showMessage(getString(R.string.error_obtener_movimientos));
                        }
                    }else{
                        Log.e(TAG, response.toString());
                        loadHistorial(null);
                        showMessage(getString(R.string.error_obtener_movimientos));
                    }
                }

                @Override
                public void onFailure(Call<PlataCeroResponse> call, Throwable t) {
                    progress.dismiss();
                    // A null list makes loadHistorial clear the screen, so stale movements do not
                    // remain after an error.
                    loadHistorial(null);

                    Log.e(TAG, t.getMessage(), t);
                    showMessage(getString(R.string.error_obtener_movimientos));
                }
            });
        } catch (Exception e) {
            // Only an exception thrown by enqueue itself lands here; it gets the same handling as
            // onFailure.
            progress.dismiss();

            loadHistorial(null);
            Log.e(TAG, e.getMessage(), e);
            showMessage(getString(R.string.error_obtener_movimientos));
        }
    }

    /**
     * Clears the container and inflates one row per movement. A null list is treated as empty, so
     * the screen ends up blank.
     */
    private void loadHistorial(List<MovimientoBilleteraItem> historial) {
        container.removeAllViews();
        if (historial == null) {
            historial = new ArrayList<>();
        }

        int evenColor = Color.parseColor("#F3F3F3");
        int oddColor = Color.parseColor("#FFFFFF");
        int i = 0;
        for (MovimientoBilleteraItem item : historial) {
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.layout_movimientos_billetera_item, null);
            // Even-indexed rows are #F3F3F3 and odd ones white: the first row is grey, the second
            // white, and so on.
            view.setBackgroundColor(i++ % 2 == 0 ? evenColor : oddColor);

            TextView tvFecha = view.findViewById(R.id.mov_fecha);
            TextView tvImporte = view.findViewById(R.id.mov_importe);
            TextView tvTipo = view.findViewById(R.id.mov_tipo);
            TextView tvDesc = view.findViewById(R.id.mov_desc);
            TextView tvCli  = view.findViewById(R.id.mov_cli);

            tvFecha.setText(Utils.formatDate(item.getFechaContabilizacion()));
            tvImporte.setText(fmt.format(item.getImporte()));
            tvTipo.setText(item.getTipo());
            tvDesc.setText(item.getDescripcion());
            // Fills the client column that each row has, using the item's getClienteForGrid text.
            tvCli.setText(item.getClienteForGrid());

            container.addView(view);
        }
    }

    /**
     * The calendar is seeded from the bound being edited, so the picker opens on that date.
     */
    private void showDateDialog(final boolean sDesde, final String title) {
        final Calendar c = Calendar.getInstance();
        c.setTime(sDesde ? desde : hasta);

        DatePickerDialog.OnDateSetListener dateSet = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // The time of day from the previous date survives, because only the date fields
                // are set. setFecha with update=true then refetches the list.
                setFecha(c.getTime(), sDesde, true);
            }
        };

        // Both Calendar and the picker use zero-based months, so the values pass straight through.
        DatePickerDialog picker = new DatePickerDialog(this, dateSet, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getDatePicker().setSpinnersShown(false);
        picker.getDatePicker().setCalendarViewShown(true);
        picker.setTitle(title);
        picker.show();
    }

    private void showMessage(String msg) {
        Utils.showMessage(this, msg, Toast.LENGTH_LONG);
    }
}
