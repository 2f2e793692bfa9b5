/*
 * Adapts a list of LocationInfo to a scrolling list with one row per place, reusing rows the list
 * hands back.
 */
package com.zenderel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenderel.R;

import java.util.List;

/**
 * Address list: one row per place, showing its address.
 */
public class LocateRecyclerAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list object; getCount reads its current size.
     */
    private List<LocationInfo> list;

    public LocateRecyclerAdapter(Context context, List<LocationInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has none to reuse. The address is rebound either
        // way, so a recycled row never shows a stale place.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_locate, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_address)).setText(list.get(position).getAddress());
        return convertView;
    }
}
