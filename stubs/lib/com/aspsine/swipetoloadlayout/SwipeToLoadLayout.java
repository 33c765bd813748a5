// Stand-in for com.aspsine.swipetoloadlayout (SwipeToLoadLayout), which no registry serves: a FrameLayout whose
// content (the view with id swipe_target) can be pulled down at its top to refresh or up at its bottom to load
// more, with a spinner in the uncovered gap until the caller clears the state.
package com.aspsine.swipetoloadlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeToLoadLayout extends FrameLayout {
    private static final float DRAG_RATE = 0.5f;
    private static final long ANIMATION_MS = 200;

    private final int touchSlop;
    private final int triggerDistance;
    /**
     * The spinners are plain indeterminate ProgressBars created by this stub, unlike the library,
     * which uses the child views with ids swipe_refresh_header and swipe_load_more_footer as
     * header and footer, moves them with the pull and reports each stage of it to them.
     */
    private final ProgressBar header;
    private final ProgressBar footer;
    private View target;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private int dragDirection; // 1 pulling down (refresh), -1 pulling up (load more), 0 none
    private float offset;
    private ValueAnimator animator;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        // The pull needed to trigger is a fixed 64 dp here, whereas the library by default takes
        // it from the measured height of the header or footer view.
        triggerDistance = (int) (64 * density + 0.5f);
        int size = (int) (36 * density + 0.5f);
        header = indicator(size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        footer = indicator(size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private ProgressBar indicator(int size, int gravity) {
        ProgressBar bar = new ProgressBar(getContext());
        bar.setIndeterminate(true);
        bar.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(size, size, gravity);
        lp.topMargin = (triggerDistance - size) / 2;
        lp.bottomMargin = lp.topMargin;
        addView(bar, lp);
        return bar;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /** true shows the header spinner and calls the refresh listener; false puts the content back. */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshing) {
            loadingMore = false;
            animateTo(triggerDistance);
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else if (!loadingMore) {
            animateTo(0);
        }
    }

    /** true shows the footer spinner and calls the load-more listener; false puts the content back. */
    public void setLoadingMore(boolean loadingMore) {
        if (this.loadingMore == loadingMore) {
            return;
        }
        this.loadingMore = loadingMore;
        if (loadingMore) {
            refreshing = false;
            animateTo(-triggerDistance);
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        } else if (!refreshing) {
            animateTo(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!findTarget()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev.getY() - downY);
            default:
                return dragDirection != 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!findTarget()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dragDirection == 0 && !startDrag(dy)) {
                    return true;
                }
                float pulled = (dy - dragDirection * touchSlop) * DRAG_RATE;
                float limit = 2f * triggerDistance;
                applyOffset(dragDirection > 0 ? Math.min(Math.max(0, pulled), limit) : Math.max(Math.min(0, pulled), -limit));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishDrag(ev.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
            default:
                return true;
        }
    }

    /** A pull starts past the touch slop, towards an edge the content cannot scroll beyond, when nothing is loading. */
    private boolean startDrag(float dy) {
        if (dragDirection != 0) {
            return true;
        }
        if (!isEnabled() || refreshing || loadingMore) {
            return false;
        }
        if (dy > touchSlop && !target.canScrollVertically(-1)) {
            dragDirection = 1;
        } else if (dy < -touchSlop && !target.canScrollVertically(1)) {
            dragDirection = -1;
        }
        if (dragDirection != 0) {
            cancelAnimation();
        }
        return dragDirection != 0;
    }

    private void finishDrag(boolean released) {
        int direction = dragDirection;
        dragDirection = 0;
        if (direction == 0) {
            return;
        }
        if (released && direction > 0 && offset >= triggerDistance) {
            setRefreshing(true);
        } else if (released && direction < 0 && -offset >= triggerDistance) {
            setLoadingMore(true);
        } else {
            animateTo(0);
        }
    }

    private void animateTo(float to) {
        cancelAnimation();
        if (!findTarget()) {
            return;
        }
        animator = ValueAnimator.ofFloat(offset, to);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(a -> applyOffset((Float) a.getAnimatedValue()));
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /** Moves the content by value pixels (down for refresh, up for load more) and shows the spinner in the gap. */
    private void applyOffset(float value) {
        offset = value;
        content.setTranslationY(value);
        header.setVisibility(value > 0 ? VISIBLE : GONE);
        header.setTranslationY(value - triggerDistance);
        footer.setVisibility(value < 0 ? VISIBLE : GONE);
        footer.setTranslationY(value + triggerDistance);
    }

    /** The content is the view with id swipe_target (looked up by name), else the first child other than the spinners. */
    private boolean findTarget() {
        if (target != null && content != null && content.getParent() == this) {
            return true;
        }
        target = null;
        int id = getResources().getIdentifier("swipe_target", "id", getContext().getPackageName());
        if (id != 0) {
            target = findViewById(id);
        }
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != header && child != footer) {
                    target = child;
                    break;
                }
            }
        }
        if (target == null) {
            return false;
        }
        content = target;
        ViewParent parent = content.getParent();
        while (parent != this && parent instanceof View) {
            content = (View) parent;
            parent = content.getParent();
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimation();
        super.onDetachedFromWindow();
    }
}
