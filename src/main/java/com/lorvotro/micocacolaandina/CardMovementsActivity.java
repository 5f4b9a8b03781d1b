/*
 * Lists card payment movements for a date range, using either the debit or the credit endpoint
 * depending on the "debit" intent extra. onCreate sets the default range to the last ten days and
 * fetches the list only after the user token has been refreshed. Each date picker changes one end
 * of the range through setFecha, which keeps desde no later than hasta and then searches again.
 * getHistorial blocks the screen with a progress dialog while an asynchronous Retrofit call runs.
 * Every outcome ends in loadHistorial, which rebuilds the rows, and failures also show a toast and
 * leave the list empty.
 */
package com.lorvotro.micocacolaandina;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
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
import com.lorvotro.micocacolaandina.domain.prisma.CardMovementItem;
import com.lorvotro.micocacolaandina.domain.prisma.CardMovementsResponse;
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

public class CardMovementsActivity extends AppCompatActivity {

    private static final String TAG = "CardMovesActivity";

    private LinearLayout container;
    private LayoutInflater inflater;
    /**
     * sdf formats the dates sent to the API and sdf1 formats the dates shown on screen.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd");
    private Date desde;
    private Date hasta;
    /**
     * Currency format for the device's default locale, used for amounts.
     */
    private final NumberFormat fmt = NumberFormat.getCurrencyInstance();
    private boolean reloadOnResume;

    private boolean isDebit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the extra is missing, the value defaults to false and the credit card endpoint is
        // used.
        this.isDebit = getIntent().getBooleanExtra("debit", false);
        setTitle(this.isDebit ? R.string.card_movements_debit : R.string.card_movements);

        setContentView(R.layout.layout_movimientos_tarjeta);


        inflater = getLayoutInflater();
        container = (LinearLayout) findViewById(R.id.historial_container);
        findViewById(R.id.text_view_desde).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateDialog(true, "Seleccione Fecha Desde");
            }
        });
        findViewById(R.id.text_view_hasta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateDialog(false, "Seleccione Fecha Hasta");
            }
        });

        // Both ends keep the current time of day; subtracting 10 days from day-of-year 100 gives
        // day 90, and Calendar rolls back into the previous year when needed.
        Calendar c = Calendar.getInstance();
        this.hasta = c.getTime();
        c.add(Calendar.DAY_OF_YEAR, -10);
        this.desde = c.getTime();

        // search is false here so that nothing is fetched before the token refresh below finishes.
        setFecha(this.desde, true, false);
        setFecha(this.hasta, false, false);

        // The request sends userUtils.getToken(), so the first fetch waits for the refresh to
        // complete.
        UserUtils.getInstance().refreshToken(new Runnable() {
            @Override
            public void run() {
                getHistorial();
            }
        });
    }

    private void setFecha(Date fecha, boolean isDesde, boolean search) {
        ((TextView) findViewById(isDesde ? R.id.text_view_desde : R.id.text_view_hasta))
                .setText((isDesde ? "Fecha Desde: " : "Fecha Hasta: ") + sdf1.format(fecha));

        // If a change puts desde after hasta, the recursive call sets the other end to the same
        // date, which ends the recursion because equal dates are not "after". For example, with
        // hasta at day 10, picking desde at day 12 moves hasta to day 12. Only the outer call
        // searches.
        if (isDesde) this.desde = fecha;
        else this.hasta = fecha;

        // mantiene el rango válido ajustando el otro extremo
        if (this.desde.after(this.hasta)) setFecha(fecha, !isDesde, false);
        if (search) getHistorial();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before fetching, so each time it is set it causes exactly one
        // reload.
        if (reloadOnResume) {
            reloadOnResume = false;
            getHistorial();
        }
    }

    private void getHistorial() {
        // The dialog cannot be cancelled, so the range cannot change while a request is running;
        // every branch below dismisses it.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.please_wait));
        pd.show();

        Retrofit client = ClientService.getRetro();
        UserUtils userUtils = UserUtils.getInstance();
        ApiClientService apiService = client.create(ApiClientService.class);

        // Both endpoints take the same arguments: the selected customer number, the two dates as
        // yyyy-MM-dd, and the token.
        Call<CardMovementsResponse> call = this.isDebit ?
                apiService.obtenerMovimientosTarjetaDebito(
                        userUtils.getSelectedComerceNumClienteBasis(),
                        sdf.format(this.desde),
                        sdf.format(this.hasta),
                        userUtils.getToken()) :
                apiService.obtenerMovimientosTarjeta(
                        userUtils.getSelectedComerceNumClienteBasis(),
                        sdf.format(this.desde),
                        sdf.format(this.hasta),
                        userUtils.getToken());
        // Catches exceptions thrown synchronously while building or enqueuing the call; network
        // errors arrive in onFailure instead.
        try {
            call.enqueue(new Callback<CardMovementsResponse>() {
                @Override
                public void onResponse(Call<CardMovementsResponse> call, Response<CardMovementsResponse> response) {
                    pd.dismiss();

                    CardMovementsResponse res = response.body();
                    // Retrofit returns a null body for non-success HTTP codes, so those responses
                    // fall into the else branch along with any status other than "OK".
                    if (res != null && res.getResponse().equalsIgnoreCase("OK")) {
                        loadHistorial(response.body().getPagosRealizadosList());
                    } else {
                        Log.e(TAG, response.toString());
                        // Passing null clears the rows from any earlier search, so results from an
                        // old range never stay on screen after an error.
                        loadHistorial(null);
                        showMessage(getString(R.string.error_obtener_movimientos));
                    }
                }

                @Override
                public void onFailure(Call<CardMovementsResponse> call, Throwable t) {
                    pd.dismiss();
                    loadHistorial(null);
                    Log.e(TAG, t.getMessage(), t);
                    showMessage(getString(R.string.error_obtener_movimientos));
                }
            });
        } catch (Exception e) {
            pd.dismiss();
            loadHistorial(null);
            Log.e(TAG, e.getMessage(), e);
            showMessage(getString(R.string.error_obtener_movimientos));
        }
    }

    private void loadHistorial(List<CardMovementItem> history) {
        // The old rows are removed first so that repeated searches do not add to earlier results.
        container.removeAllViews();

        // A null list is treated as empty and leaves the container blank.
        if (history == null) history = new ArrayList<>();

        int i = 0;
        int gray = Color.parseColor("#F3F3F3");
        int white = Color.parseColor("#FFFFFF");
        for (CardMovementItem data : history) {

            LinearLayout item = (LinearLayout) inflater.inflate(R.layout.layout_movimientos_tarjeta_item, null);
            // Rows alternate colour starting with gray: row 0 is gray, row 1 white, row 2 gray.
            item.setBackgroundColor(i++ % 2 == 0 ? gray : white);

            TextView fecha = (TextView) item.findViewById(R.id.mov_fecha);
            TextView importe = (TextView) item.findViewById(R.id.mov_importe);
            TextView id = (TextView) item.findViewById(R.id.mov_id);
            TextView tipo = (TextView) item.findViewById(R.id.mov_tipo);

            fecha.setText(Utils.formatDate(data.getFechaPago()));
            importe.setText(fmt.format(data.getMontoPagado()));
            // Building a string ensures setText receives text and never treats a numeric id as a
            // resource id.
            id.setText("" + data.getPagoId());
            tipo.setText(data.getMarcaTarjeta());

            container.addView(item);
        }
    }

    private void showDateDialog(final boolean isDesde, final String title) {

        final Calendar cal = Calendar.getInstance();
        // The picker opens on the date currently stored for that end of the range.
        cal.setTime(isDesde ? this.desde : this.hasta);

        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                // Only the date fields change, so the time of day already in cal is kept;
                // searching is passed as true so a new pick runs the query right away.
                cal.set(Calendar.YEAR, selectedYear);
                cal.set(Calendar.MONTH, selectedMonth);
                cal.set(Calendar.DAY_OF_MONTH, selectedDay);
                setFecha(cal.getTime(), isDesde, true);
            }
        };

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                onDateSetListener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));

        // Shows a calendar view instead of spinners.
        datePickerDialog.getDatePicker().setSpinnersShown(false);
        datePickerDialog.getDatePicker().setCalendarViewShown(true);
        datePickerDialog.setTitle(title);

        datePickerDialog.show();
    }

    /**
     * Every error message in this screen is shown as a long toast through this method.
     */
    private void showMessage(String message) {
        Utils.showMessage(this, message, Toast.LENGTH_LONG);
    }
}
