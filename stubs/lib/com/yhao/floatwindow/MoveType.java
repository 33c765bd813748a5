// Stand-in for com.yhao.floatwindow (MoveType), which no registry serves: whether a floating window can be dragged.
package com.yhao.floatwindow;

public final class MoveType {
    /** The window stays where it was placed. */
    public static final int fixed = 0;
    /** The window follows a drag on its free area and stays where it is dropped (the default). */
    public static final int free = 1;

    private MoveType() {
    }
}
