/*
 * Array adapter of strings whose first entry acts as an unselectable hint: it cannot be clicked
 * and is drawn gray in the dropdown, while every other entry is black.
 */
package com.lorvotro.micocacolaandina.views.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class FirstDisabledArrayAdapter extends ArrayAdapter<String> {
    public FirstDisabledArrayAdapter(Context context, int resource, List<String> data) {
        super(context, resource, data);
    }

    @Override
    public boolean isEnabled(int position) {
        // Only index 0 is disabled; every positive position can be picked.
        return position > 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        // The cast relies on the resource layout's root being a TextView, which ArrayAdapter's
        // single-resource constructor also needs.
        TextView tv = (TextView) view;

        // The color is set on every call because a recycled row may still carry the other color.
        tv.setTextColor(position == 0 ? Color.GRAY : Color.BLACK);
        return view;
    }
}
