/*
 * Runs the code-entry step: it shows the email the code was sent to and takes a four-character
 * code typed one character per box. A TextWatcher on each box keeps it to one character and moves
 * focus along the views' next-focus-forward chain, hiding the keyboard after the last box. Done
 * joins the boxes in order and passes the code to the activity's sendCode only when no box is
 * empty.
 */
package com.lorvotro.micocacolaandina.fragments.user_data;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.lorvotro.micocacolaandina.R;
import com.lorvotro.micocacolaandina.UserDataActivity;
import com.lorvotro.micocacolaandina.utils.UserUtils;
import com.lorvotro.micocacolaandina.utils.Utils;

public class UserData4Fragment extends Fragment {
    String mail;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_user_data_4, container, false);

        TextView tvLater = view.findViewById(R.id.tvLater);
        tvLater.setVisibility(UserUtils.getInstance().getUser().getMValidarDatosRequerido()?View.INVISIBLE:View.VISIBLE);
        tvLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        TextView tvMail = view.findViewById(R.id.tvMail);
        // The string resource is a format pattern, filled with the activity's current email.
        tvMail.setText(String.format(getString(R.string.env_cod_mail), ((UserDataActivity) getActivity()).getEmail()));
        EditText et1 = view.findViewById(R.id.et1);
        EditText et2 = view.findViewById(R.id.et2);
        EditText et3 = view.findViewById(R.id.et3);
        EditText et4 = view.findViewById(R.id.et4);


        // A limit of 1 makes each box hold a single character of the code.
        EditTextWatcher etw1 = new EditTextWatcher(et1,1);
        EditTextWatcher etw2 = new EditTextWatcher(et2,1);
        EditTextWatcher etw3 = new EditTextWatcher(et3,1);
        EditTextWatcher etw4 = new EditTextWatcher(et4,1);

        et1.addTextChangedListener(etw1);
        et2.addTextChangedListener(etw2);
        et3.addTextChangedListener(etw3);
        et4.addTextChangedListener(etw4);

        Button done = view.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String t1 = et1.getEditableText().toString();
                String t2 = et2.getEditableText().toString();
                String t3 = et3.getEditableText().toString();
                String t4 = et4.getEditableText().toString();
                if (!TextUtils.isEmpty(t1)
                        && !TextUtils.isEmpty(t2)
                        && !TextUtils.isEmpty(t3)
                        && !TextUtils.isEmpty(t4)
                ) {
                    // Boxes are joined in order from et1 to et4; for example, 4, 0, 7, 2 gives
                    // "4072".
                    String code = t1+t2+t3+t4;
                    ((UserDataActivity) getActivity()).sendCode(code);
                } else {
                    Toast.makeText(getContext(), getString(R.string.input_code), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    /**
     * Trims its box to the last maxCount characters and moves focus on once the box is full.
     */
    private class EditTextWatcher implements TextWatcher {
        EditText editText;
        int maxCount;

        public EditTextWatcher(EditText editText, int maxCount) {
            this.editText = editText;
            this.maxCount = maxCount;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Below the limit, as in an empty box after a delete, focus stays where it is.
            if (s.length() < maxCount) {
                return;
            } else if (s.length() > maxCount) {
                // Keeps the last maxCount characters. With maxCount 1 and text "37",
                // subSequence(1, 2) gives "7", so a character typed after the existing one
                // replaces it.
                CharSequence sequence = s.subSequence(s.length() - maxCount, maxCount + (s.length() - maxCount));
                s.clear();
                s.insert(0, sequence);
            }
            // The next box comes from the view's next-focus-forward id. A view with none is taken
            // as the last box and closes the keyboard instead.
            int nextId = editText.getNextFocusForwardId();
            if (nextId != View.NO_ID) {
                // Looked up in the fragment's root view, so the target must sit in this layout.
                getView().findViewById(nextId).requestFocus();
            } else {
                Utils.hideSoftKeyboard(getActivity());
            }


        }
    }
}
