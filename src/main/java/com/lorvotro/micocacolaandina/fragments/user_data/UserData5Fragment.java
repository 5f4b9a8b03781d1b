/*
 * Inflates the final step and wires its only button to finish the host activity, which ends the
 * whole flow rather than returning to an earlier step.
 */
package com.lorvotro.micocacolaandina.fragments.user_data;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorvotro.micocacolaandina.R;

/**
 * Last step of the user data flow, shown once the code was validated. It has no back arrow, and
 * its button closes the flow.
 */
public class UserData5Fragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_user_data_5, container, false);

        Button done = view.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity, rather than popping a fragment, closes every step of the
                // flow together.
                getActivity().finish();
            }
        });
        return view;
    }
}
