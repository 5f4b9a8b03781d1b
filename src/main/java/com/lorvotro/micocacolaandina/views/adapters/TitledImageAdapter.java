/*
 * List adapter that binds a title and an image resource to each row inflated from a layout, with
 * an option to disable and tint the first row. getView inflates the layout only when no recycled
 * view is given, then initialize walks the layout's direct children and fills each ImageView with
 * the image and each TextView with the title for that position. Counts and items come from the
 * titles list, which the constructor requires to match the images list in size.
 */
package com.lorvotro.micocacolaandina.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class TitledImageAdapter extends BaseAdapter {

    Context context;
    int resource;
    List<String> titles;
    List<Integer> images;
    List<Integer> titlesRes;

    /**
     * Used only after setFirstDisabled; the first row takes disabledColor and all others take
     * enabledColor.
     */
    int disabledColor, enabledColor;
    boolean isFirstDisabled;

    public TitledImageAdapter(Context context, int resource, List<String> titles, List<Integer> images) {
        this.context = context;
        this.resource = resource;
        this.titles = titles;
        this.images = images;

        // Both lists are indexed by the same position, so with three titles and two images the
        // third row would fail; the mismatch is rejected here instead.
        if(titles.size() != images.size()) {
            throw new RuntimeException("TitledImageAdapter: `titles` and `images` sizes should be equal.");
        }
    }

    /**
     * Call this before the list is drawn, since rows bound earlier keep their old text color until
     * they are rebound.
     */
    public void setFirstDisabled(int enabledColor, int disabledColor) {
        this.isFirstDisabled = true;
        this.enabledColor = enabledColor;
        this.disabledColor = disabledColor;
    }

    @Override
    public boolean isEnabled(int position) {
        if (isFirstDisabled && position == 0) {
            return false;
        }
        return super.isEnabled(position);
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public String getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they are not stable when the lists change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; initialize overwrites each bound child, so no stale
        // title or image survives.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(resource, parent, false);
        }

        // The cast requires the layout root to be a ViewGroup.
        initialize((ViewGroup) convertView, position);

        return convertView;
    }

    void initialize(ViewGroup viewGroup, int position) {
        // Only direct children are scanned, so views nested deeper stay unbound, and every
        // ImageView or TextView found gets the same row data.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);

            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(images.get(position));
            } else if (view instanceof TextView) {
                String string = titles == null ? context.getString(titlesRes.get(position)) : titles.get(position);
                ((TextView) view).setText(string);
                // The color is reapplied on every bind so that a recycled first row does not pass
                // its gray to another row.
                if (isFirstDisabled) {
                    ((TextView) view).setTextColor(position == 0 ? disabledColor : enabledColor);
                }
            }
        }
    }
}
