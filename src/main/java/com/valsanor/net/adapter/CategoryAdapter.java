/*
 * Fills each item_choice row with one Category's name, reusing a recycled row when the list
 * supplies one.
 */
package com.valsanor.net.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsanor.net.R;
import com.valsanor.net.model.Category;

import java.util.ArrayList;

/**
 * Rows of the default category dialog: one category name each.
 */
public class CategoryAdapter extends ItemsAdapter<Category> {

    public CategoryAdapter(ArrayList<Category> categories, Context context) {
        super(categories, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled one is supplied.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_choice, parent, false);
        }
        // There is no holder, so the name view is looked up on every bind.
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        tvName.setText(items.get(position).getName());
        return convertView;
    }
}
