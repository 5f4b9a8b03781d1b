/*
 * Lets the user send a subject and message for the selected commerce. The send button stays
 * disabled until the token refresh callback enables it. send rejects empty input, blocks with a
 * dialog and enqueues the contact request with the token, client number, subject and message. A
 * body whose response field is "OK" clears both fields; any other outcome shows the server's
 * detail or a generic error.
 */
package com.lorvotro.micocacolaandina.fragments.hotsale;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.client.ApiClientService;
import com.lorvotro.micocacolaandina.client.ClientService;
import com.lorvotro.micocacolaandina.domain.GenericResponse;
import com.lorvotro.micocacolaandina.fragments.FragmentInterface;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HotSaleContactFragment extends Fragment implements FragmentInterface {
    EditText sub, msg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v =  inflater.inflate(R.layout.layout_hs_contact, container, false);

        final Button b = v.findViewById(R.id.send);
        // Enabled only from the token refresh callback, so no request goes out before the token is
        // refreshed.
        b.setEnabled(false);
        sub = v.findViewById(R.id.subject);
        msg = v.findViewById(R.id.msg);

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });

        UserUtils.getInstance().refreshToken(new Runnable() {
            @Override
            public void run() {
                b.setEnabled(true);
            }
        });

        return v;
    }

    private void send(){
        // Guards a click that arrives after the fragment is detached, since the rest needs a
        // context.
        if (getActivity()==null){
            return;
        }
        String asunto = sub.getText().toString();
        String mensaje = msg.getText().toString();
        // If either field is empty, only a message is shown and no request is made.
        if (!TextUtils.isEmpty(asunto) && !TextUtils.isEmpty(mensaje)){
            final ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.please_wait));
            dialog.show();

            Retrofit retro = ClientService.getRetro();
            UserUtils user = UserUtils.getInstance();
            Call<GenericResponse> callback = retro
                    .create(ApiClientService.class)
                    .hotSaleContact(
                            user.getToken(),
                            user.getSelectedComerceNumClienteBasis(),
                            asunto,
                            mensaje);
            callback.enqueue(new Callback<GenericResponse>() {
                @Override
                public void onResponse(Call<GenericResponse> call, Response<GenericResponse> response) {
                    // When detached, this returns before dismissing the dialog.
                    if (getContext() == null){
                        return;
                    }
                    dialog.dismiss();
                    if (response.body() != null){
                        // Success is judged by the body's response field, not the HTTP status; the
                        // fields are cleared only on success, so a failed send keeps the text for
                        // another try.
                        if ("OK".equals(response.body().getResponse())){
                            Utils.showMessage(getContext(), getString(R.string.message_sent_ok), Toast.LENGTH_SHORT);
                            sub.setText("");
                            msg.setText("");
                            return;
                        }else{
                            String errorMsg = response.body().getResponseDetail();
                            // The server may send no detail, in which case the generic
                            // server-error text is used.
                            if (errorMsg == null){
                                errorMsg = getString(R.string.error_respuesta_server);
                            }
                            Utils.showMessage(getContext(), errorMsg, Toast.LENGTH_SHORT);
                            return;
                        }
                    }else{
                        // A null body covers error statuses and empty responses alike.
                        Utils.showMessage(getContext(), getString(R.string.error_respuesta_server), Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(Call<GenericResponse> call, Throwable t) {
                    if (getContext() == null){
                        return;
                    }
                    dialog.dismiss();
                    // Shows the throwable's localized message as it is, with no app text added.
                    Utils.showMessage(getContext(), t.getLocalizedMessage(), Toast.LENGTH_SHORT);
                }
            });
        }else{
            Utils.showMessage(getContext(), getString(R.string.empty_subject_message), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Shows a back arrow; canGoBack returns false and goBack does nothing, so back navigation is
     * left to the caller.
     */
    @Override
    public boolean showBackInToolbar() {
        return true;
    }

    @Override
    public boolean canGoBack() {
        return false;
    }

    @Override
    public void goBack() {

    }
}
