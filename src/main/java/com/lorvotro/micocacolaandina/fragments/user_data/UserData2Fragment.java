/*
 * Runs the second step for users without a Google or iOS token: it collects a new email and
 * password and checks them in a fixed order. If all checks pass, it hands both values to the phone
 * step. The first failing check decides the single message shown in a toast, so later checks are
 * not reported until the earlier ones pass. Success opens the phone step through the activity,
 * with isGoogle false and the email and password as arguments.
 */
package com.lorvotro.micocacolaandina.fragments.user_data;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.UserDataActivity;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;

public class UserData2Fragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_user_data_2, container, false);


        TextView tvLater = view.findViewById(R.id.tvLater);
        tvLater.setVisibility(UserUtils.getInstance().getUser().getMValidarDatosRequerido()?View.INVISIBLE:View.VISIBLE);
        tvLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        EditText etMail = view.findViewById(R.id.etMail);
        TextInputEditText etNewPass = view.findViewById(R.id.etNewPass);
        TextInputEditText etRepPass = view.findViewById(R.id.etRepPass);

        TextView tvMail = view.findViewById(R.id.mailUsr);

        Button btnCont = view.findViewById(R.id.btnUsrCont);
        // The label shows the stored user name, which is separate from the new email typed into
        // etMail.
        tvMail.setText(UserUtils.getInstance().getUser().getMUserName());
        btnCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mail = etMail.getText().toString();
                String pass = etNewPass.getText().toString();
                String repPass = etRepPass.getText().toString();
                // Stays null while every check passes; any non-null value blocks moving on.
                String error = null;
                if (mail.isEmpty()) {
                    error = getString(R.string.error_mail_empty);
                } else if (!Utils.isValidEmail(mail)) {
                    error = getString(R.string.error_mail_empty);
                } else if (pass.isEmpty()) {
                    error = getString(R.string.error_pass_empty);
                } else if (!Utils.isValidPass(pass)) {
                    error = getString(R.string.error_pass_invalid);
                } else if (!pass.equals(repPass)) {
                    error = getString(R.string.error_pass_diff);
                }

                if (error == null) {
                    Fragment fragment = new UserData3Fragment();
                    Bundle b = new Bundle();
                    b.putBoolean("isGoogle", false);
                    // The phone step reads these keys only when isGoogle is false, so the key
                    // names must stay in step with that fragment.
                    b.putString("email", mail);
                    b.putString("newPass", pass);
                    fragment.setArguments(b);
                    ((UserDataActivity)getActivity()).openFragment(fragment);
                } else {
                    Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                }

            }
        });
        return view;
    }
}
