// Stand-in for com.yhao.floatwindow (FloatWindow), which no registry serves: floating views in overlay windows
// through WindowManager, kept by tag, draggable unless fixed, and taken off screen while the app is in the
// background unless desktop show is on.
package com.yhao.floatwindow;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class FloatWindow {
    private static final String TAG = "FloatWindow";
    private static final String DEFAULT_TAG = "default_float_window";
    private static final long BACKGROUND_DELAY_MS = 600;

    private static final Map<String, OverlayWindow> WINDOWS = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean watching;
    private static boolean appForeground = true;
    private static int resumedActivities;

    private FloatWindow() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** The window built under this tag, or null when there is none (never built, or destroyed). */
    public static IFloatWindow get(String tag) {
        return WINDOWS.get(key(tag));
    }

    /** Removes the window from the screen and forgets its tag. */
    public static void destroy(String tag) {
        OverlayWindow window = WINDOWS.remove(key(tag));
        if (window != null) {
            window.hide();
        }
    }

    private static String key(String tag) {
        return tag == null ? DEFAULT_TAG : tag;
    }

    public static final class Builder {
        private final Context context;
        private View view;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        private int x;
        private int y;
        private boolean desktopShow;
        private String tag = DEFAULT_TAG;
        private int moveType = 1; // 1: follows a drag (what callers ask for), 0: stays where placed

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        /** x as a fraction of the screen side named by screenType (0 width, 1 height). */
        public Builder setX(int screenType, float ratio) {
            this.x = (int) (screenSide(screenType) * ratio);
            return this;
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        public Builder setY(int screenType, float ratio) {
            this.y = (int) (screenSide(screenType) * ratio);
            return this;
        }

        /** true keeps the window on screen while the app is in the background. */
        public Builder setDesktopShow(boolean show) {
            this.desktopShow = show;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = key(tag);
            return this;
        }

        public Builder setMoveType(int moveType) {
            this.moveType = moveType;
            return this;
        }

        /** Registers the window under its tag, replacing any window of that tag; show() puts it on screen. */
        public void build() {
            if (view == null) {
                throw new IllegalStateException("FloatWindow " + tag + " needs a view");
            }
            // An earlier window of the same tag is taken off screen and replaced here, unlike the
            // library, whose build() throws IllegalArgumentException when the tag is already in
            // use.
            destroy(tag);
            WINDOWS.put(tag, new OverlayWindow(this));
            watchApp(context);
        }

        private int screenSide(int screenType) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return screenType == 0 ? metrics.widthPixels : metrics.heightPixels;
        }
    }

    private static final class OverlayWindow extends IFloatWindow {
        private final WindowManager windowManager;
        private final View view;
        private final WindowManager.LayoutParams params;
        private final boolean desktopShow;
        private boolean showing;
        private boolean attached;

        @SuppressWarnings("deprecation")
        OverlayWindow(Builder builder) {
            Context app = builder.context.getApplicationContext();
            windowManager = (WindowManager) (app != null ? app : builder.context)
                    .getSystemService(Context.WINDOW_SERVICE);
            view = builder.view;
            desktopShow = builder.desktopShow;
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            params = new WindowManager.LayoutParams(builder.width, builder.height, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.START | Gravity.TOP;
            params.x = builder.x;
            params.y = builder.y;
            if (builder.moveType != 0) {
                view.setOnTouchListener(new DragListener());
            }
        }

        @Override
        public void show() {
            showing = true;
            sync();
        }

        @Override
        public void hide() {
            showing = false;
            sync();
        }

        @Override
        public int getX() {
            return params.x;
        }

        @Override
        public int getY() {
            return params.y;
        }

        /** Adds or removes the view so that it is on screen exactly when shown and allowed by app visibility. */
        void sync() {
            boolean wanted = showing && (desktopShow || appForeground);
            if (wanted == attached) {
                return;
            }
            // A failed add or remove, such as when the overlay permission is missing, is only
            // logged and attached stays as it was. The stub never asks for the permission, unlike
            // the library, which requests it through its own permission flow.
            try {
                if (wanted) {
                    windowManager.addView(view, params);
                } else {
                    windowManager.removeView(view);
                }
                attached = wanted;
            } catch (RuntimeException e) {
                // e.g. BadTokenException when the overlay permission is not granted
                Log.w(TAG, (wanted ? "cannot add" : "cannot remove") + " floating window", e);
            }
        }

        /** Touches that no child consumes move the window, kept inside the screen. */
        private final class DragListener implements View.OnTouchListener {
            private float downX;
            private float downY;
            private int startX;
            private int startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        DisplayMetrics metrics = v.getResources().getDisplayMetrics();
                        params.x = clamp(startX + (int) (event.getRawX() - downX), metrics.widthPixels - v.getWidth());
                        params.y = clamp(startY + (int) (event.getRawY() - downY), metrics.heightPixels - v.getHeight());
                        if (attached) {
                            windowManager.updateViewLayout(v, params);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        return true;
                    default:
                        return false;
                }
            }

            private int clamp(int value, int max) {
                return Math.max(0, Math.min(value, Math.max(0, max)));
            }
        }
    }

    private static void setAppForeground(boolean foreground) {
        if (appForeground == foreground) {
            return;
        }
        appForeground = foreground;
        for (OverlayWindow window : new ArrayList<>(WINDOWS.values())) {
            window.sync();
        }
    }

    /** The app counts as in the background once no activity has been resumed for a short while. */
    private static void watchApp(Context context) {
        if (watching || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        watching = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityResumed(Activity activity) {
                        resumedActivities++;
                        setAppForeground(true);
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        resumedActivities = Math.max(0, resumedActivities - 1);
                        MAIN.postDelayed(() -> {
                            if (resumedActivities == 0) {
                                setAppForeground(false);
                            }
                        }, BACKGROUND_DELAY_MS);
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
    }
}
