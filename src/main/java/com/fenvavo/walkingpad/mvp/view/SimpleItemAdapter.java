/*
 * Base RecyclerView adapter that holds its rows in a list it owns. setItems and addAll change that
 * list and redraw every row. Each ViewHolder caches the views a subclass asks for by id, so
 * repeated binds skip findViewById.
 */
package com.fenvavo.walkingpad.mvp.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter whose rows all inflate one layout. Subclasses fill a row in onBindViewHolder
 * through the ViewHolder's id-based helpers.
 */
public abstract class SimpleItemAdapter<T> extends RecyclerView.Adapter<SimpleItemAdapter.ViewHolder> {

    protected final List<T> items = new ArrayList<>();
    protected final Context context;
    private final int itemLayoutId;

    public SimpleItemAdapter(Context context, int itemLayoutId) {
        this.context = context;
        this.itemLayoutId = itemLayoutId;
    }

    /**
     * Replaces the rows with the given items.
     */
    public void setItems(Collection<? extends T> newItems) {
        // The list is cleared before the copy, so newItems must not be the list from getItems(),
        // or the rows end up empty.
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Appends the given items.
     */
    public void addAll(Collection<? extends T> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * The adapter's own list; changes to its items show after notifyDataSetChanged.
     */
    public List<T> getItems() {
        return items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the row layout params from the
        // parent while RecyclerView still does the attaching. viewType is ignored because every
        // row uses the one layout.
        return new ViewHolder(LayoutInflater.from(context).inflate(itemLayoutId, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A row, with its views looked up by id once and kept.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public View getView(int viewId) {
            View view = views.get(viewId);
            // A missing id is stored as null and read back as null, so that lookup repeats on
            // every call.
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return view;
        }

        /**
         * The view under viewId must be a TextView, or the cast throws ClassCastException.
         */
        public void setText(int viewId, String text) {
            ((TextView) getView(viewId)).setText(text);
        }

        /**
         * Sets what a tap anywhere on the row does.
         */
        public void setOnItemClickListener(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }
    }
}
