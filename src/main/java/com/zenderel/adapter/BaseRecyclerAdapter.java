/*
 * Keeps the context, an inflater made once from it, and the caller's list for subclasses; the item
 * count comes straight from that list.
 */
package com.zenderel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.List;

/**
 * RecyclerView adapter over a list; subclasses create and bind the rows.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * This is the caller's list object itself, so the caller's changes show up in getItemCount
     * once the adapter is notified.
     */
    protected List<T> mList;

    public BaseRecyclerAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mList = list;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
