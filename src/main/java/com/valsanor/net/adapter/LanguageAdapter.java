/*
 * Binds each Lang to an item_choice row, reusing a recycled row when the list supplies one.
 */
package com.valsanor.net.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valsanor.net.R;
import com.valsanor.net.model.Lang;

import java.util.ArrayList;

/**
 * Rows of the subtitle language dialog: the language name, in the accent colour when it is the
 * chosen one.
 */
public class LanguageAdapter extends ItemsAdapter<Lang> {
    /**
     * Kept to resolve the two text colours.
     */
    private Context context;

    public LanguageAdapter(ArrayList<Lang> languages, Context context) {
        super(languages, context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_choice, parent, false);
        }
        Lang lang = items.get(position);
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        tvName.setText(lang.getTitle());
        // The colour is set in both branches on every bind, so a recycled row that showed the
        // chosen language does not keep the accent colour.
        tvName.setTextColor(lang.isActive() ? ContextCompat.getColor(context, R.color.colorAccent)
                : ContextCompat.getColor(context, android.R.color.white));
        return convertView;
    }
}
