/*
 * Lets a GridView show header views above its items by wrapping the caller's adapter in
 * HeaderAdapter, which reserves one full row of cells per header ahead of the real items and
 * shifts every item position by that count. setAdapter installs the wrapper and forwards change
 * events from the caller's adapter to it; onMeasure refreshes the column count the wrapper uses
 * once GridView has worked it out. The first cell of each header row holds the header inside a
 * FullWidthLayout stretched to the grid's width, and the remaining cells are invisible spacers of
 * the same height.
 */
package com.norneren.school.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header views. Each header takes a whole row: its first cell holds the header,
 * stretched to the grid's width, and the other cells of that row stay empty. So item positions
 * are shifted by getHeaderViewCount() * getNumColumns().
 */
public class HeaderGridView extends GridView {

    /**
     * Order of addition is display order: header i occupies row i, cells i*columns through
     * i*columns+columns-1.
     */
    private final List<View> headerViews = new ArrayList<>();
    /**
     * The caller's adapter; HeaderAdapter forwards every item position past the header cells to
     * it.
     */
    private ListAdapter originalAdapter;
    private HeaderAdapter headerAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Headers added before setAdapter appear once an adapter is set; headers added later trigger a
     * refresh right away.
     */
    public void addHeaderView(View v) {
        headerViews.add(v);
        if (headerAdapter != null) {
            headerAdapter.notifyDataSetChanged();
        }
    }

    public int getHeaderViewCount() {
        return headerViews.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detaches the old wrapper's observer so the previous adapter no longer pushes change
        // events into a wrapper that is no longer shown.
        if (headerAdapter != null && originalAdapter != null) {
            originalAdapter.unregisterDataSetObserver(headerAdapter.observer);
        }
        originalAdapter = adapter;
        // With a null adapter no wrapper exists, so headers are not shown; HeaderAdapter relies on
        // originalAdapter being non-null.
        headerAdapter = adapter == null ? null : new HeaderAdapter();
        if (adapter != null) {
            adapter.registerDataSetObserver(headerAdapter.observer);
        }
        // GridView only ever sees the wrapper, so positions it reports in click callbacks include
        // the header cells.
        super.setAdapter(headerAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The number of columns is known only once measured; the header rows depend on it.
        if (headerAdapter != null && headerAdapter.columns != columns()) {
            headerAdapter.columns = columns();
            headerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Before GridView has resolved its columns, getNumColumns can return zero or a negative value;
     * falling back to 1 keeps the header cell count and the divisions in getView valid.
     */
    private int columns() {
        int n = getNumColumns();
        return n > 0 ? n : 1;
    }

    /**
     * Holds a header and measures it at the full inner width of the grid.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the grid's inner width; if the grid has not been measured yet the width is not
            // positive and the incoming spec is kept unchanged.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private class HeaderAdapter extends BaseAdapter {

        /**
         * Snapshot taken when the wrapper is created; onMeasure updates it and notifies once the
         * real column count differs.
         */
        int columns = columns();

        /**
         * Relays the caller's adapter events so the grid refreshes when the underlying items
         * change.
         */
        final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        /**
         * Example: 2 headers in a 3-column grid reserve 6 cells.
         */
        private int headerCells() {
            return headerViews.size() * columns;
        }

        @Override
        public int getCount() {
            // originalAdapter is non-null here because setAdapter only creates a wrapper for a
            // non-null adapter.
            return headerCells() + originalAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int headerCells = headerCells();
            // Example: with 6 header cells, position 7 maps to item 1 of the caller's adapter;
            // header cells have no item.
            return position < headerCells ? null : originalAdapter.getItem(position - headerCells);
        }

        @Override
        public long getItemId(int position) {
            int headerCells = headerCells();
            // Header cells report id -1 because they have no item in the caller's adapter.
            return position < headerCells ? -1 : originalAdapter.getItemId(position - headerCells);
        }

        @Override
        public boolean hasStableIds() {
            return originalAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header cells are never enabled, so any header makes this false and GridView then
            // asks isEnabled per position.
            return headerViews.isEmpty() && originalAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            int headerCells = headerCells();
            return position >= headerCells && originalAdapter.isEnabled(position - headerCells);
        }

        @Override
        public int getViewTypeCount() {
            // Header cells use IGNORE_ITEM_VIEW_TYPE and are not recycled, so only the caller's
            // view types need counting.
            return originalAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int headerCells = headerCells();
            return position < headerCells ? IGNORE_ITEM_VIEW_TYPE : originalAdapter.getItemViewType(position - headerCells);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerCells = headerCells();
            if (position >= headerCells) {
                return originalAdapter.getView(position - headerCells, convertView, parent);
            }
            // position / columns gives the header row. Example: with 3 columns, position 4 is row
            // 1, cell 1, so it becomes a blank spacer.
            View header = headerViews.get(position / columns);
            if (position % columns == 0) {
                // The header goes into the first cell of its row, stretched across the row.
                if (header.getParent() != null) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                // A fresh holder is built on each call because header cells are not recycled; the
                // header is detached first since a view can have only one parent.
                FullWidthLayout holder = new FullWidthLayout(parent.getContext());
                holder.addView(header);
                return holder;
            }
            // The other cells of a header row are empty and as tall as the header.
            View blank = new View(parent.getContext());
            blank.setVisibility(View.INVISIBLE);
            // Before the header has been laid out its height is 0, so its minimum height is used
            // instead.
            blank.setMinimumHeight(header.getHeight() > 0 ? header.getHeight() : header.getMinimumHeight());
            return blank;
        }
    }
}
