/*
 * Adds a non-selectable header and footer to a ListView and reads the finger in
 * dispatchTouchEvent, before any row sees it. A downward drag from the top row builds up pulled
 * and shows the header; lifting at 60 dp or more sets refreshing and calls onRefresh, and a
 * shorter pull hides the header again. An upward drag while the last row shows, or a tap on the
 * footer, calls onLoadMore. The refreshing and loadingMore flags block repeats until the host
 * calls stopRefresh or stopLoadMore.
 */
package com.yw.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yw.ocwl.qchl.R;

/**
 * A list that refreshes when pulled down past its top and loads more when its footer is tapped or the list is
 * pushed up past its end. The header row shows the last refresh time and the count of the last load.
 */
public class LJListView extends ListView {

    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private final View headerContent;
    private final TextView headerHint;
    private final TextView headerTime;
    private final TextView headerCount;
    private final TextView footerHint;
    /**
     * 60 dp in pixels, e.g. 120 px at density 2.
     */
    private final float threshold;
    private RefreshListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean animation;
    private boolean refreshing;
    private boolean loadingMore;
    private String loadText = "";
    /**
     * -1 means no gesture is being tracked, so a MOVE without a DOWN counts as no movement.
     */
    private float lastY = -1;
    /**
     * Net downward distance of the current pull, kept at zero or above.
     */
    private float pulled;

    public LJListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = 60 * context.getResources().getDisplayMetrics().density;
        View header = LayoutInflater.from(context).inflate(R.layout.lj_list_header, this, false);
        headerContent = header.findViewById(R.id.ll_lj_header);
        headerHint = (TextView) header.findViewById(R.id.tv_lj_hint);
        headerTime = (TextView) header.findViewById(R.id.tv_lj_time);
        headerCount = (TextView) header.findViewById(R.id.tv_lj_count);
        addHeaderView(header, null, false);
        View footer = LayoutInflater.from(context).inflate(R.layout.lj_list_footer, this, false);
        footerHint = (TextView) footer.findViewById(R.id.tv_lj_footer);
        footerHint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        // Starts with the footer hidden and holding the default text.
        setPullLoadEnable(false, "");
    }

    public void setXListViewListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    /** Shows or hides the load-more footer; an empty text gives the default one. */
    public void setPullLoadEnable(boolean enable, String text) {
        pullLoadEnable = enable;
        loadText = text == null ? "" : text;
        footerHint.setVisibility(enable ? VISIBLE : GONE);
        // While a load runs, the footer keeps its loading text; the new text shows at
        // stopLoadMore.
        if (!loadingMore) {
            showLoadText();
        }
    }

    /** With animation on, the header fades out when a refresh ends instead of vanishing at once. */
    public void setIsAnimation(boolean animation) {
        this.animation = animation;
    }

    public void setRefreshTime(String time) {
        headerTime.setText(getContext().getString(R.string.last_refresh_time, time));
    }

    public void setCount(String count) {
        headerCount.setText(getContext().getString(R.string.new_count, count));
    }

    public void stopRefresh() {
        // A call with no refresh running leaves the header as it is.
        if (refreshing) {
            refreshing = false;
            hideHeader();
        }
    }

    public void stopLoadMore() {
        loadingMore = false;
        showLoadText();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulled = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement since the last event, positive downward: y going from 100 to 130 gives
                // 30.
                float dy = lastY < 0 ? 0 : ev.getY() - lastY;
                lastY = ev.getY();
                // Once pulled is above zero, the pull keeps counting as the finger goes back up,
                // so dragging up shrinks it toward zero instead of starting a load.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (dy > 0 || pulled > 0)) {
                    pulled = Math.max(0, pulled + dy);
                    // Cancelling a running fade-out stops its end action from hiding the header in
                    // the middle of a new pull.
                    headerContent.animate().cancel();
                    headerContent.setAlpha(1);
                    headerContent.setVisibility(VISIBLE);
                    // At density 2, a pull of 100 px asks the user to pull further and a pull of
                    // 130 px asks them to release.
                    headerHint.setText(pulled >= threshold ? R.string.release_to_refresh : R.string.pull_to_refresh);
                } else if (dy < 0 && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without a listener, a full pull falls through to the branch below and the header
                // hides.
                if (pulled >= threshold && listener != null) {
                    refreshing = true;
                    headerHint.setText(R.string.refreshing);
                    listener.onRefresh();
                } else if (pulled > 0) {
                    hideHeader();
                }
                pulled = 0;
                lastY = -1;
                break;
        }
        // The event always goes on to ListView, so scrolling and row taps keep working during a
        // pull.
        return super.dispatchTouchEvent(ev);
    }

    private void startLoadMore() {
        if (pullLoadEnable && !loadingMore && listener != null) {
            loadingMore = true;
            footerHint.setText(R.string.loading_more);
            listener.onLoadMore();
        }
    }

    private void showLoadText() {
        if (loadText.length() > 0) {
            footerHint.setText(loadText);
        } else {
            footerHint.setText(R.string.load_more);
        }
    }

    private void hideHeader() {
        if (animation) {
            // Alpha is reset after hiding, so the next pull shows the header opaque.
            headerContent.animate().alpha(0).withEndAction(new Runnable() {
                @Override
                public void run() {
                    headerContent.setVisibility(GONE);
                    headerContent.setAlpha(1);
                }
            });
        } else {
            headerContent.setVisibility(GONE);
        }
    }
}
