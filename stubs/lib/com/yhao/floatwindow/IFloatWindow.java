// Stand-in for com.yhao.floatwindow (IFloatWindow), which no registry serves: one floating window kept by FloatWindow under its tag.
package com.yhao.floatwindow;

public abstract class IFloatWindow {
    /** Puts the window on screen (added to the WindowManager if it is not there yet). */
    public abstract void show();

    /** Takes the window off screen; it keeps its tag, position and view. */
    public abstract void hide();

    /** Current left edge in pixels, including any drag. */
    public abstract int getX();

    /** Current top edge in pixels, including any drag. */
    public abstract int getY();
}
