/*
 * Stand-in for the card library's adapter, written from this project's callers only: it holds the
 * items and makes the card view of each position through the abstract a(position, convertView,
 * parent), keeping the one made for each position.
 */
package com.chiemy.cardview.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class b_2<T> {

    private final List<T> items = new ArrayList<T>();
    private final SparseArray<View> views = new SparseArray<View>();
    CardView cardView;

    public b_2(Context context) {
    }

    public b_2(Context context, Collection<? extends T> items) {
        this.items.addAll(items);
    }

    public List<T> a() {
        return items;
    }

    /**
     * The view made for a position, or null when none was made.
     */
    public View a(int position) {
        return views.get(position);
    }

    /**
     * Lays the cards out again from the first.
     */
    public void b() {
        if (cardView != null)
            cardView.show(0);
    }

    protected abstract View a(int position, View convertView, ViewGroup parent);

    View cardAt(int position, ViewGroup parent) {
        View card = a(position, views.get(position), parent);
        views.put(position, card);
        return card;
    }
}
