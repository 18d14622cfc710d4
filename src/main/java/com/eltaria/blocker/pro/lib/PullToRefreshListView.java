/*
 * A pull is tracked in onTouchEvent. A down press while the first row is showing records its y,
 * and a downward move shows the header. Lifting more than one fifth of the list's height below the
 * down point starts a refresh. While refreshing, the header shows the loading text and further
 * pulls are ignored until the owner calls onRefreshComplete, which restores the prompt and hides
 * the header. Every event is still passed on to the ListView's own handling, so scrolling works as
 * usual.
 */
package com.eltaria.blocker.pro.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaria.blocker.pro.R;

/**
 * ListView that calls its OnRefreshListener when pulled down from the top. Item clicks are
 * reported without the header row, so the header itself comes as position -1.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener onRefreshListener;
    private TextView header;
    /**
     * -1 marks that no pull is being tracked.
     */
    private float downY = -1;
    private boolean refreshing;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText(R.string.home_pull_to_refresh);
        header.setVisibility(View.GONE);
        // A ListView header keeps its row even when GONE, so the text hides inside a holder.
        LinearLayout holder = new LinearLayout(context);
        holder.addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Added as not selectable, so the header row takes no clicks or selection.
        addHeaderView(holder, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setText(R.string.home_pull_to_refresh);
        header.setVisibility(View.GONE);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Offsets by the header count, so the first adapter item arrives as position 0.
                listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull counts only if the touch starts with row 0 visible, and row 0 is the
                // header holder.
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && ev.getY() - downY > 0 && !refreshing) {
                    header.setVisibility(View.VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Example: a list 1000 px tall needs the finger to lift more than 200 px below the
                // down point.
                boolean pulled = downY >= 0 && ev.getY() - downY > getHeight() / 5f;
                downY = -1;
                if (pulled && !refreshing && onRefreshListener != null) {
                    refreshing = true;
                    header.setText(R.string.loading);
                    onRefreshListener.onRefresh();
                } else if (!refreshing) {
                    header.setVisibility(View.GONE);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
