/*
 * Binds each Link to an item_link row, reusing a recycled row when the list supplies one. The
 * quality and host take the link's own colour, and the four optional details are joined on one
 * line.
 */
package com.valsanor.net.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsanor.net.R;
import com.valsanor.net.model.Link;

import java.util.ArrayList;

/**
 * Rows of the link list: quality and host in the link's colour, the size, and a line with the
 * source label, codec, video type and extra info.
 */
public class LinkAdapter extends ItemsAdapter<Link> {

    public LinkAdapter(ArrayList<Link> links, Context context) {
        super(links, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_link, parent, false);
        }
        Link link = items.get(position);
        TextView tvQuality = (TextView) convertView.findViewById(R.id.tvQuality);
        TextView tvHost = (TextView) convertView.findViewById(R.id.tvHost);
        TextView tvSize = (TextView) convertView.findViewById(R.id.tvSize);
        TextView tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
        tvQuality.setText(link.getQuality());
        // getColorCode is used directly as a colour int.
        tvQuality.setTextColor(link.getColorCode());
        tvHost.setText(link.getHost());
        tvHost.setTextColor(link.getColorCode());
        tvSize.setText(link.getSize());
        // Null or empty parts are skipped, and two spaces separate the rest. For example, label
        // "HD", codec null, type "MKV" and extra "" give "HD  MKV".
        StringBuilder info = new StringBuilder();
        String[] parts = {link.getSource_label(), link.getAudioCodec(), link.getVideoType(), link.getInfoTwo()};
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                info.append(info.length() > 0 ? "  " : "").append(part);
            }
        }
        tvInfo.setText(info.toString());
        return convertView;
    }
}
