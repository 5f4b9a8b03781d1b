/*
 * Checks the new password on the device, then sends the username and the hashes of the old and new
 * passwords through a non-cancelable progress dialog. The Retrofit callback closes the dialog,
 * then either confirms and moves on, or shows the server's own text or a network message. The
 * username and old password are read once in onCreate and kept in fields for the request.
 */
package com.lorvotro.micocacolaandina;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.utils.LocaleHelper;
import com.lorvotro.micocacolaandina.utils.Utils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Forced password change, opened by the login when the server answers "Debe cambiar el
 * password.". Extras "username" and "oldPassword" hold what was typed on the login. Both
 * passwords are hashed as the login does. On success, or on Back, the login opens again.
 */
public class ChangePassActivity extends AppCompatActivity {

    private static final String TAG = "ChangePassActivity";

    private String username;
    private String oldPassword;
    private EditText etNewPass;
    private EditText etRepPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_change_pass);

        // Read once here and sent unchanged by changePassword, so the old password is always the
        // one typed on the login.
        username = getIntent().getStringExtra("username");
        oldPassword = getIntent().getStringExtra("oldPassword");

        etNewPass = findViewById(R.id.etNewPass);
        etRepPass = findViewById(R.id.etRepPass);
        findViewById(R.id.btnChangePass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    public void onBackPressed() {
        openLogin();
    }

    /**
     * Only the first failed check is shown, in a fixed order: empty, then Utils.isValidPass, then
     * equality with the repeat field. For example, a new password that isValidPass rejects shows
     * the invalid message even when the repeat differs.
     */
    void changePassword() {
        String pass = etNewPass.getText().toString();
        String repPass = etRepPass.getText().toString();
        String error = null;
        if (pass.isEmpty()) {
            error = getString(R.string.error_pass_empty);
        } else if (!Utils.isValidPass(pass)) {
            error = getString(R.string.error_pass_invalid);
        } else if (!pass.equals(repPass)) {
            error = getString(R.string.error_pass_diff);
        }
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog can't be cancelled, so the button can't be tapped again while the request
        // runs.
        Utils.hideSoftKeyboard(this);
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.please_wait));
        progress.show();

        ApiClientService service = ClientService.getRetro().create(ApiClientService.class);
        service.changePassword(username, Utils.hash(oldPassword), Utils.hash(pass)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Nothing is shown once the activity is finishing.
                if (isFinishing()) return;
                progress.dismiss();

                String body = response.body();
                // Success is "OK" in any letter case or exactly "EXITO". Any other body takes the
                // else branch, including the null body Retrofit gives for an error status.
                if ("OK".equalsIgnoreCase(body) || "EXITO".equals(body)) {
                    Toast.makeText(ChangePassActivity.this, getString(R.string.change_pass_ok), Toast.LENGTH_LONG).show();
                    openLogin();
                } else {
                    // A non-empty body is shown as the server's message. A null or empty one falls
                    // back to the generic change error.
                    String message = TextUtils.isEmpty(body) ? getString(R.string.error_change_pass) : body;
                    Toast.makeText(ChangePassActivity.this, message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Logged before the finishing check, so the failure is recorded even when nothing
                // is shown.
                Log.e(TAG, t.getMessage(), t);
                if (isFinishing()) return;
                progress.dismiss();

                String message = getString(R.string.error_network_generic);
                // Only these three connection errors get the no-connection text. Any other
                // throwable, such as a converter failure, keeps the generic one.
                if (t instanceof UnknownHostException || t instanceof SocketTimeoutException || t instanceof ConnectException) {
                    message = getString(R.string.error_no_wifi);
                }
                Toast.makeText(ChangePassActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shared by Back and by success. It starts a new login and finishes this screen, so Back from
     * the login can't return here.
     */
    private void openLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
