package com.valsanor.net.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsanor.net.R;
import com.valsanor.net.model.Category;

import java.util.ArrayList;

/**
 * Rows of the default category dialog: one category name each.
 */
public class CategoryAdapter extends BaseAdapter {
    private ArrayList<Category> categories;
    private LayoutInflater inflater;

    public CategoryAdapter(ArrayList<Category> categories, Context context) {
        this.categories = categories;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_choice, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        tvName.setText(categories.get(position).getName());
        return convertView;
    }
}
