// Stand-in for com.yhao.floatwindow (Screen), which no registry serves: which screen side a ratio in setX/setY refers to.
package com.yhao.floatwindow;

public final class Screen {
    public static final int width = 0;
    public static final int height = 1;

    private Screen() {
    }
}
