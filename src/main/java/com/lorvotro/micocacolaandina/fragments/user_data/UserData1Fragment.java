/*
 * Runs the first step of a user-data flow: it shows the terms text with clickable links and, once
 * the terms box is ticked, picks the next step from the stored user. Users with a Google or iOS
 * token skip the email and password step and go straight to the phone step. Other users go to the
 * email and password step. The choice travels to the next fragment as the "isGoogle" argument, and
 * the activity's openFragment makes the switch.
 */
package com.lorvotro.micocacolaandina.fragments.user_data;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.UserDataActivity;
import com.lorvotro.micocacolaandina.domain.User;
import com.lorvotro.micocacolaandina.utils.UserUtils;

public class UserData1Fragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_user_data_1, container, false);
        // The terms string holds HTML markup; fromHtml turns it into styled text, and the
        // LinkMovementMethod set below makes its links respond to taps.
        Spanned span = Html.fromHtml(getString(R.string.acepto_t_rm));
        TextView tvTerms = view.findViewById(R.id.terminos);
        tvTerms.setText(span);
        tvTerms.setMovementMethod(LinkMovementMethod.getInstance());

        TextView tvLater = view.findViewById(R.id.tvLater);
        // When the stored user must validate data, the skip link is hidden. Being INVISIBLE rather
        // than GONE, it still keeps its space in the layout.
        tvLater.setVisibility(UserUtils.getInstance().getUser().getMValidarDatosRequerido()?View.INVISIBLE:View.VISIBLE);
        tvLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping closes the hosting activity, which ends the whole flow.
                getActivity().finish();
            }
        });
        CheckBox chkTerm = view.findViewById(R.id.chkTerms);
        Button btnConTerm = view.findViewById(R.id.btnConTerm);
        btnConTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkTerm.isChecked()) {
                    User user = UserUtils.getInstance().getUser();
                    // A non-empty token of either kind counts as a token sign-in. For example, an
                    // empty Google token with an iOS token set still gives true.
                    boolean isGoogle = !TextUtils.isEmpty(user.getTokenGoogle()) || !TextUtils.isEmpty(user.getTokenIOS());
                    Fragment fragment;
                    if (isGoogle) {
                        fragment = new UserData3Fragment();
                    } else {
                        fragment = new UserData2Fragment();
                    }
                    Bundle b = new Bundle();
                    b.putBoolean("isGoogle", isGoogle);
                    fragment.setArguments(b);
                    ((UserDataActivity) getActivity()).openFragment(fragment);

                } else {
                    Toast.makeText(getContext(), getString(R.string.error_terms), Toast.LENGTH_SHORT).show();
                }

            }
        });
        return view;
    }
}
