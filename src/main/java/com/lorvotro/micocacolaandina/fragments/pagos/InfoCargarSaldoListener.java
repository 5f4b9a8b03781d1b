/*
 * Opens a new two-tab wallet help screen on each click, through MainActivity.openFragment. The
 * clicked view's context must be that activity, or the cast throws.
 */
package com.lorvotro.micocacolaandina.fragments.pagos;

import android.content.Context;
import android.view.View;

import com.lorvotro.micocacolaandina.MainActivity;

import java.util.Objects;

class InfoCargarSaldoListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        BilleteraAyudaTabFragment fragment = new BilleteraAyudaTabFragment();
        Context context  = Objects.requireNonNull(v.getContext());
        ((MainActivity)context).openFragment(fragment);
    }
}
