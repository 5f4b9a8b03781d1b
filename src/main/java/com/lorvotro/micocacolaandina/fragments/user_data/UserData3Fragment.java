/*
 * Runs the phone step of the flow: it reads whether the user came by token sign-in, asks the
 * server for validation parameters, and on Continue checks the phone type, area code and number.
 * If they pass, it hands everything to the activity's updateData. Token users send their stored
 * email and no password; others send the email and password carried over in the arguments. The
 * server call runs asynchronously and shows a toast only on a failure or a non-OK answer. The
 * fields phoneCarac and tipoTel are filled on each click and read later in the same handler.
 */
package com.lorvotro.micocacolaandina.fragments.user_data;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.UserDataActivity;
import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.domain.ParametrosValidar;
import com.lorvotro.micocacolaandina.domain.User;
import com.lorvotro.micocacolaandina.utils.UserUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserData3Fragment extends Fragment {
    static final String TAG = "UserData3Fragment";
    String phoneCarac;
    List<String> providers = new ArrayList<>(1);
    /**
     * Defaults to true, so without arguments the fragment takes the token path and sends the
     * stored email with a null password.
     */
    private boolean isGoogle = true;
    private String email, newPass, tipoTel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_user_data_3, container, false);

        TextView tvLater = view.findViewById(R.id.tvLater);
        tvLater.setVisibility(UserUtils.getInstance().getUser().getMValidarDatosRequerido()?View.INVISIBLE:View.VISIBLE);
        tvLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        User user = UserUtils.getInstance().getUser();

        // Email and password are read only on the non-token path; on the token path they stay null
        // and go unused.
        if (getArguments() != null) {
            isGoogle = getArguments().getBoolean("isGoogle");
            if (!isGoogle) {
                email = getArguments().getString("email");
                newPass = getArguments().getString("newPass");
            }
        }

        TextView tvMail = view.findViewById(R.id.mailUsr);
        tvMail.setText(user.getMUserName());
        EditText telNumElem = view.findViewById(R.id.telNumero);
        EditText telCarElem = view.findViewById(R.id.telCaracteristica);
        RadioButton rbF = view.findViewById(R.id.rbFijo);
        RadioButton rbCel = view.findViewById(R.id.rbCelular);

        // Fired on every view creation, so coming back to this screen repeats the request.
        getParametrosValidar();

        Button btnCont = view.findViewById(R.id.btnUsrCont);
        EditText telNumero = view.findViewById(R.id.telNumero);
        btnCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context con = getContext();
                // getString needs an attached fragment, so a click arriving after detachment stops
                // here.
                if (con == null) return;
                String number = telNumero.getText().toString();
                phoneCarac = telCarElem.getText().toString();
                String error = null;
                if (!rbF.isChecked() && !rbCel.isChecked()) {
                    error = getString(R.string.error_tipoTel);
                } else if (TextUtils.isEmpty(phoneCarac) || !TextUtils.isDigitsOnly(phoneCarac)) {
                    error = getString(R.string.error_phone);
                } else if (TextUtils.isEmpty(number) || !TextUtils.isDigitsOnly(number)) {
                    error = getString(R.string.error_phone);
                } else if (rbF.isChecked()) {
                    // tipoTel is set before the length and leading-zero checks, so it can hold a
                    // value even when the input is then rejected.
                    tipoTel = "fijo";
                    // The combined length is capped at 20 digits: area code "11" with an 18-digit
                    // number passes at 20, but with 19 digits it is rejected at 21. An area code
                    // starting with 0, such as "011", is also rejected.
                    if (phoneCarac.length() + number.length() > 20) error = getString(R.string.error_phone);
                    else if (phoneCarac.startsWith("0")) error = getString(R.string.error_phone);
                } else if (rbCel.isChecked()) {
                    tipoTel = "celular";
                    if (phoneCarac.length() + number.length() > 20) error = getString(R.string.error_phone);
                    else if (phoneCarac.startsWith("0")) error = getString(R.string.error_phone);
                } else {
                    if (TextUtils.isEmpty(phoneCarac) || !TextUtils.isDigitsOnly(number)) {
                        error = getString(R.string.error_phone);
                    } else if (TextUtils.isEmpty(number) || !TextUtils.isDigitsOnly(number)) {
                        error = getString(R.string.error_phone_empty);
                    }
                }
                // Only the first failing check is reported. With no error, the values go to the
                // activity in the order email, password, type, area code, number.
                if (error != null) {
                    Toast.makeText(con, error, Toast.LENGTH_SHORT).show();
                } else {
                    if (!isGoogle) {
                        ((UserDataActivity) getActivity()).updateData(email, newPass, tipoTel, phoneCarac, number);
                    } else {
                        ((UserDataActivity) getActivity()).updateData(UserUtils.getInstance().getUser().getMEmail(), null, tipoTel, phoneCarac, number);
                    }
                }
            }
        });
        return view;
    }

    void getParametrosValidar() {
        ClientService.getRetro()
                .create(ApiClientService.class)
                .getParametrosValidar(UserUtils.getInstance().getToken())
                .enqueue(new Callback<ParametrosValidar>() {
                    @Override
                    public void onResponse(Call<ParametrosValidar> call, Response<ParametrosValidar> response) {
                        // The user may have left the screen before the answer; a detached fragment shows nothing.
                        if (getContext() == null) return;
                        // A null body, as Retrofit gives for an HTTP error status, is treated as a
                        // generic network error.
                        if (response == null || response.body() == null) {
                            Toast.makeText(getContext(), getString(R.string.error_network_generic), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if ("OK".equals(response.body().getResponse())) {

                        } else {
                            // Prefers the server's detail text and falls back to the response code
                            // itself when the detail is empty.
                            String message = !TextUtils.isEmpty(response.body().getResponseDetail())
                                    ? response.body().getResponseDetail()
                                    : response.body().getResponse();

                            Toast.makeText(getContext(),  message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ParametrosValidar> call, Throwable t) {
                        // Logged before the detach check, so the failure is recorded even when the
                        // user has left.
                        Log.e(TAG, t.getMessage(), t);
                        if (getContext() == null) return;
                        // An unknown host, a timeout or a refused connection points to missing
                        // connectivity and gets the no-network message; any other throwable gets
                        // the generic one.
                        String msg = (t instanceof UnknownHostException || t instanceof SocketTimeoutException || t instanceof ConnectException) ? getString(R.string.error_no_wifi) : getString(R.string.error_network_generic);
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();

                    }
                });
    }
}
