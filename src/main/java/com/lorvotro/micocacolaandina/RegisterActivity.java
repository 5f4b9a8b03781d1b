/*
 * Completes an account signup for a user who arrives from a social login, using the name, email
 * and token passed in the launching Intent. onCreate fills the form from those extras. The form's
 * login handler validates the fields and fires a separate device-log request through
 * saveDeviceInfo. It then enqueues either the Google or the Facebook signup call, with this
 * activity as the Retrofit callback. The progress field links showProgress, called right after
 * enqueueing, to dismissProgress, called from both callbacks. A successful reply stores the user
 * and finishes with RESULT_OK; anything else shows a toast.
 */
package com.lorvotro.micocacolaandina;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.domain.LogRegistroWrapper;
import com.lorvotro.micocacolaandina.domain.User;
import com.lorvotro.micocacolaandina.utils.LocaleHelper;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements Callback<User> so that the signup call enqueued in login reports back to onResponse
 * or onFailure on this instance.
 */
public class RegisterActivity extends AppCompatActivity implements Callback<User> {

    // requiero google o facebook
    private int type = 0;//1 google 2 facebook

    /**
     * Sent only on the Facebook path; the Google path reads the "token" extra from the Intent
     * again instead of using this field.
     */
    private String socialAppToken;
    private static final String TAG = "RegisterActivity";
    /**
     * Used both as the Facebook signup email and as the Email of the device-log record.
     */
    private String socialAppEmail;
    /**
     * Null means no dialog is showing; showProgress and dismissProgress keep that rule so each
     * dialog is dismissed once.
     */
    private ProgressDialog progress;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_register);

        ((TextView) findViewById(R.id.lblVersion)).setText("v" + UserUtils.getInstance().getVersion(this));
        // Falls back to 0 when the extra is missing, which later sends the request down the
        // Facebook path.
        type = getIntent().getIntExtra("type", 0);

        String name = getIntent().getStringExtra("name");
        String surname = getIntent().getStringExtra("lastname");
        socialAppEmail = getIntent().getStringExtra("email");
        socialAppToken = getIntent().getStringExtra("token"); //facebook

        ((TextView) findViewById(R.id.name)).setText(name);
        ((TextView) findViewById(R.id.surname)).setText(surname);
        ((TextView) findViewById(R.id.mail)).setText(socialAppEmail);

        ((TextView) findViewById(R.id.tv_cuil)).setText(getTextCUIT());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    /**
     * Returns the label for the tax-id field from the current locale's country, e.g. "CL" gives
     * "RUT". For CL and PY it also switches the field to plain text input. Because login calls it
     * too, the label in an error message matches the one on screen.
     */
    String getTextCUIT() {
        final String country = LocaleHelper.getLocale().getCountry();
        if ("CL".equals(country)) {
            ((EditText) findViewById(R.id.cuil)).setInputType(InputType.TYPE_CLASS_TEXT);
            return "RUT";
        } else if ("PY".equals(country)) {
            ((EditText) findViewById(R.id.cuil)).setInputType(InputType.TYPE_CLASS_TEXT);
            return "RUC";
        } else {
            return getString(R.string.cuil_cuit);
        }
    }

    public void login(View view) {
        Utils.hideSoftKeyboard(this);

        TextView tv = findViewById(R.id.login_mensaje);
        tv.setText("");

        String client = ((TextView) findViewById(R.id.client_nr)).getText().toString();
        String cuil = ((TextView) findViewById(R.id.cuil)).getText().toString();
        String name = ((TextView) findViewById(R.id.name)).getText().toString();
        String surname = ((TextView) findViewById(R.id.surname)).getText().toString();
        String schedule = ((TextView) findViewById(R.id.schedule)).getText().toString();

        // Holds the label of the first empty required field, checked in the order client, tax id,
        // name, surname; schedule may stay empty.
        String err = null;
        if (TextUtils.isEmpty(client)) {
            err = getString(R.string.client_nr);
        } else if (TextUtils.isEmpty(cuil)) {
            err = getTextCUIT();
        } else if (TextUtils.isEmpty(name)) {
            err = getString(R.string.name);
        } else if (TextUtils.isEmpty(surname)) {
            err = getString(R.string.surname);
        }

        if (err != null) {
            tv.setText(getString(R.string.error_field, err));
            return;
        }

        // matches() needs the whole string to consist of ASCII letters, a fixed set of accented
        // letters and whitespace, so "O'Brien" fails on the apostrophe. Surname is checked first,
        // so if both fields are bad only "Apellido" is reported.
        if (!surname.matches("[a-zA-Z\u00F1\u00D1\u00E1\u00E9\u00ED\u00F3\u00FA\u00FC\u00C1\u00C9\u00CD\u00D3\u00DA\u00DC\u00E7\u00C7\\s]+$")) {
            err = "Apellido";
        } else if (!name.matches("[a-zA-Z\u00F1\u00D1\u00E1\u00E9\u00ED\u00F3\u00FA\u00FC\u00C1\u00C9\u00CD\u00D3\u00DA\u00DC\u00E7\u00C7\\s]+$")) {
            err = "Nombre";
        }

        if (err != null) {
            tv.setText(getString(R.string.error_field_caracteres_invalidos, err));
            return;
        }

        // The device log goes out before the signup and does not wait for it, so it is sent even
        // when the signup later fails. It uses the values as typed.
        saveDeviceInfo(socialAppEmail,cuil,client);

        ApiClientService apiClientService = ClientService
                .getRetro().create(ApiClientService.class);

        Call<User> call = null;
        // Trimming happens after validation because the pattern accepts whitespace; leading and
        // trailing spaces are dropped before sending.
        name = name.trim();
        surname = surname.trim();
        // Any type other than LOGIN_TYPE_GOOGLE, including the default 0 when the extra is missing, takes the
        // Facebook path.
        if (type == LoginActivity.LOGIN_TYPE_GOOGLE) {
            // google
            call = apiClientService.googleSignup(client, cuil, name, surname, schedule,
                    getIntent().getStringExtra("token"),
                    Utils.getDeviceInfo(), UserUtils.getInstance().getRegistrationId(),
                    ClientService.CODIGO_SUBSISTEMA
            );
        } else {
            //TYPE = 2
            call = apiClientService.facebookSignup(client, cuil, name, surname, schedule,
                    socialAppToken, socialAppEmail,
                    Utils.getDeviceInfo(), UserUtils.getInstance().getRegistrationId(),
                    ClientService.CODIGO_SUBSISTEMA
            );
        }

        try {
            call.enqueue(this);
            // The dialog is shown only if enqueue did not throw; if it did, the exception is just
            // logged and no dialog is left open.
            showProgress();
        } catch (Exception e) {
            Log.d("LOGIN", e.getMessage(), e);
        }
    }

    /**
     * A reply without a body makes getMMensajeLogin throw, and the outer catch turns that into the
     * no-connection message. Only the exact text "EXITO" counts as success.
     */
    @Override
    public void onResponse(@NonNull Call<User> call,
                           @NonNull Response<User> response) {
        dismissProgress();
        try {
            User u = response.body();
            String mensaje = u.getMMensajeLogin();
            String msgTrans = mensaje;
            if (mensaje.equals("EXITO")) {
                UserUtils.getInstance().setUser(u);
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                try {
                    // Treats the server message as a string resource name to translate it. If no
                    // such resource exists, getIdentifier returns 0, getString throws, and the raw
                    // message is shown instead.
                    int resId = getResources().getIdentifier(msgTrans, "string",
                            getPackageName());
                    msgTrans = getString(resId);
                } catch (Exception e) {
                }
                showMessage(msgTrans);
            }
        } catch (Exception e) {
            // Calling this a second time does nothing, since the first call already set progress
            // to null.
            dismissProgress();
            showMessage(getString(R.string.error_no_wifi));
        }
    }

    @Override
    public void onFailure(@NonNull Call<User> call,
                          @NonNull Throwable t) {
        dismissProgress();
        // Unknown host, timeout and refused connection are grouped as connectivity problems; every
        // other failure gets the generic network message.
        if (t instanceof UnknownHostException ||
                t instanceof SocketTimeoutException ||
                t instanceof ConnectException) {
            showMessage(getString(R.string.error_no_wifi));
        } else {
            showMessage(getString(R.string.error_network_generic));
        }
    }

    /**
     * Does nothing while a dialog is already open, so repeated taps do not stack dialogs; the
     * dialog cannot be cancelled by the user.
     */
    void showProgress() {
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.please_wait));
            progress.show();
        }
    }

    void dismissProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    void showMessage(String message) {
        Utils.showMessage(this, message, Toast.LENGTH_LONG);
    }

    /**
     * Fills a LogRegistroWrapper, stores it through Utils.setDeviceInfo and posts it to the
     * endpoint chosen by ClientService.targetPlatformBuild. It is static, so its callback holds no
     * reference to the activity.
     */
    static void saveDeviceInfo(String email,String cuit,String clientNumber) {
        final LogRegistroWrapper data = new LogRegistroWrapper();
        data.Email=email;
        data.CUIL=cuit;
        data.KUNNR=clientNumber;
        Utils.setDeviceInfo(data);

        final ApiClientService apiClientService = ClientService.getRetro()
                .create(ApiClientService.class);
        Call<String> call = null;

        switch (ClientService.targetPlatformBuild) {
            case APP_MCC:
                call = apiClientService.logRegistroMCC(data);
                break;
            case TERMINAL_POS_INI:
                call = apiClientService.logRegistroFromPos(data);
                break;
            default:
                assert false;
        }
        // no hace falta que conteste el logRegistro
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // The reply is only logged; a null body is written as "null".
                Log.d(TAG, "LogRegistro response: "+(response.body() != null ? response.body() :"null"));
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                Log.e(TAG, t.getMessage(), t);
            }
        });
    }
}
