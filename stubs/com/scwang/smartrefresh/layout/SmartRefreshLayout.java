// Stand-in for SmartRefreshLayout 1.x (not served): pull-to-refresh handed on to androidx SwipeRefreshLayout.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Qualified: the simple name would mean SwipeRefreshLayout's own nested OnRefreshListener here.
    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        super.setOnRefreshListener(() -> listener.onRefresh(this));
    }

    /**
     * Returns void; SmartRefreshLayout returns the layout for chaining.
     */
    @Override
    public void finishRefresh(int delayedMillis) {
        postDelayed(() -> setRefreshing(false), delayedMillis);
    }
}
