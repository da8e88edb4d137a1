// Stand-in for SmartRefreshLayout 1.x's layout interface (not served): what a refresh listener is handed.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    void finishRefresh(int delayedMillis);
}
