/*
 * Adapts the LJListView refresh callbacks to a one-method listener. setOnRefreshListener wraps the
 * given listener in a RefreshListener that forwards only pull-down refreshes, so load-more calls
 * go nowhere.
 */
package com.yw.audio;

import android.content.Context;
import android.util.AttributeSet;

import com.yw.views.LJListView;

/** A list with a header row that loads older clips when pulled down past its top; it has no load-more footer. */
public class MListView extends LJListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public MListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        setXListViewListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                // The listener passed in is called on every refresh and must not be null.
                listener.onRefresh();
            }

            // Load-more requests are dropped here.
            @Override
            public void onLoadMore() {
            }
        });
    }
}
