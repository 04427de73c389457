/*
 * Small working replacement for CommonsWare's MergeAdapter (not served): one list adapter over
 * several, their rows one after another.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

    private final List<ListAdapter> mAdapters = new ArrayList<ListAdapter>();

    public void addAdapter(ListAdapter adapter) {
        mAdapters.add(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * The adapter that holds the row at position, or null.
     */
    public ListAdapter getAdapter(int position) {
        for (ListAdapter adapter : mAdapters) {
            if (position < adapter.getCount()) {
                return adapter;
            }
            position -= adapter.getCount();
        }
        return null;
    }

    private int offset(ListAdapter of) {
        int offset = 0;
        for (ListAdapter adapter : mAdapters) {
            if (adapter == of) {
                break;
            }
            offset += adapter.getCount();
        }
        return offset;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter adapter : mAdapters) {
            count += adapter.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        ListAdapter adapter = getAdapter(position);
        return adapter.getItem(position - offset(adapter));
    }

    @Override
    public long getItemId(int position) {
        ListAdapter adapter = getAdapter(position);
        return adapter.getItemId(position - offset(adapter));
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (ListAdapter adapter : mAdapters) {
            count += adapter.getViewTypeCount();
        }
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int base = 0;
        for (ListAdapter adapter : mAdapters) {
            if (position < adapter.getCount()) {
                int type = adapter.getItemViewType(position);
                return type < 0 ? type : base + type;
            }
            position -= adapter.getCount();
            base += adapter.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListAdapter adapter = getAdapter(position);
        return adapter.getView(position - offset(adapter), convertView, parent);
    }
}
