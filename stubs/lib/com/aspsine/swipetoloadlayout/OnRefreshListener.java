// Stand-in for com.aspsine.swipetoloadlayout (OnRefreshListener), which no registry serves: called when SwipeToLoadLayout starts refreshing.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
