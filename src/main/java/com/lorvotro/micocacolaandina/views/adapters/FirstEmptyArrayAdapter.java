/*
 * Array adapter of strings that keeps the first entry out of the dropdown list by swapping in an
 * invisible zero-height view, so index 0 can stand as a placeholder without being offered as a
 * choice.
 */
package com.lorvotro.micocacolaandina.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class FirstEmptyArrayAdapter extends ArrayAdapter<String> {
    public FirstEmptyArrayAdapter(Context context, int resource, List<String> data) {
        super(context, resource, data);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view;
        // Position 0 gets a fresh TextView that is GONE with height 0, so it takes no space in the
        // list.
        if(position == 0){
            TextView textView = new TextView(getContext());
            view = textView;
            textView.setHeight(0);
            textView.setVisibility(View.GONE);
        }else{
            // Passing null instead of convertView makes the superclass inflate a new row, so a
            // recycled hidden placeholder is never reused for a visible item.
            view = super.getDropDownView(position, null, parent);
        }

        //Hide scrollbar, this does not prevent scrolling
        parent.setVerticalScrollBarEnabled(false);
        return view;
    }
}
