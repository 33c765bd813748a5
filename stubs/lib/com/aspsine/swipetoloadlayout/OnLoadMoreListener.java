// Stand-in for com.aspsine.swipetoloadlayout (OnLoadMoreListener), which no registry serves: called when SwipeToLoadLayout starts loading more.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
