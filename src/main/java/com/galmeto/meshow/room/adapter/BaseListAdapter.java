/*
 * Keeps a list of items for an Android BaseAdapter and leaves row creation to subclasses through
 * getItemView. addItems and clear only change the list and do not notify observers, so callers
 * follow them with refresh. getCount, getItem and getView read the same items list that getItems
 * hands out directly.
 */
package com.galmeto.meshow.room.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected ArrayList<T> items = new ArrayList<T>();
    protected LayoutInflater inflater;
    protected Context context;

    public BaseListAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null list is ignored even when clearAll is true, so the old items stay. With [x] held and
     * [a, b] passed, clearAll true leaves [a, b] and false leaves [x, a, b].
     */
    public void addItems(List<T> items, boolean clearAll) {
        if (items == null) {
            return;
        }
        if (clearAll) {
            this.items.clear();
        }
        this.items.addAll(items);
    }

    public void clear() {
        items.clear();
    }

    public ArrayList<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        if (null == items) {
            return 0;
        }
        return items.size();
    }

    @Override
    public T getItem(int position) {
        if (null == items) {
            return null;
        }
        // Positions past the end give null instead of throwing: with three items, position 3
        // returns null. Negative positions are not checked and reach ArrayList.get.
        if (position > items.size() - 1) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so after the list changes an id names a row, not an item.
        return position;
    }

    public abstract View getItemView(int position, View view,
                                     ViewGroup viewGroup);

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        return getItemView(position, view, viewGroup);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

}
