package com.valsanor.net.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valsanor.net.R;
import com.valsanor.net.model.Lang;

import java.util.ArrayList;

/**
 * Rows of the subtitle language dialog: the language name, in the accent colour when it is the
 * chosen one.
 */
public class LanguageAdapter extends BaseAdapter {
    private ArrayList<Lang> languages;
    private Context context;
    private LayoutInflater inflater;

    public LanguageAdapter(ArrayList<Lang> languages, Context context) {
        this.languages = languages;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return languages == null ? 0 : languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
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
        Lang lang = languages.get(position);
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        tvName.setText(lang.getTitle());
        tvName.setTextColor(lang.isActive() ? ContextCompat.getColor(context, R.color.colorAccent)
                : ContextCompat.getColor(context, android.R.color.white));
        return convertView;
    }
}
