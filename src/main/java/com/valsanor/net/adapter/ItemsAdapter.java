package com.valsanor.net.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the list adapters: the shown list, no list counting as empty, and the inflater for the
 * rows. Subclasses give each row's view.
 */
abstract class ItemsAdapter<T> extends BaseAdapter {
    ArrayList<T> items;
    LayoutInflater inflater;

    ItemsAdapter(ArrayList<T> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
