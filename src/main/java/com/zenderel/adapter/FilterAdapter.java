/*
 * Backs a filter list with plain BaseAdapter recycling: each row is inflated once, tagged with a
 * holder, and rebound when reused. The adapter holds the highlighted index, and setSelectFilter
 * repaints every row so only one stays marked.
 */
package com.zenderel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenderel.R;
import com.zenderel.effect.FilterEffect;

import java.util.List;

/**
 * Filter list: each row shows the preview picture and the filter's name; the selected row is
 * marked with a coloured background.
 */
public class FilterAdapter extends BaseAdapter {
    private Context context;
    private List<FilterEffect> filters;
    /**
     * One bitmap is shared by every row, so all entries show the same picture under different
     * names.
     */
    private Bitmap preview;
    /**
     * Index into filters; it starts at 0, the first entry.
     */
    private int selectFilter = 0;

    public FilterAdapter(Context context, List<FilterEffect> filters, Bitmap preview) {
        this.context = context;
        this.filters = filters;
        this.preview = preview;
    }

    @Override
    public int getCount() {
        return filters.size();
    }

    @Override
    public Object getItem(int position) {
        return filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already holds its ViewHolder in the tag, so the findViewById lookups run
        // only when a row is inflated.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_filter, null);
            holder.iv_filter = convertView.findViewById(R.id.iv_filter);
            holder.tv_filter = convertView.findViewById(R.id.tv_filter);
            convertView.setTag(holder);
        }
        holder.iv_filter.setImageBitmap(preview);
        holder.tv_filter.setText(filters.get(position).getTitle());
        // The colour is set on every bind, transparent included, because a recycled row may still
        // carry the highlight of the row it showed before.
        convertView.setBackgroundColor(position == selectFilter ? 0xfffd5005 : Color.TRANSPARENT);
        return convertView;
    }

    public int getSelectFilter() {
        return selectFilter;
    }

    public void setSelectFilter(int selectFilter) {
        this.selectFilter = selectFilter;
        // Redraws all rows so the old highlight clears and the new one appears.
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView iv_filter;
        TextView tv_filter;
    }
}
