package com.pelravex.project.x2.notchfit.args;

/**
 * The size of the screen's notch (display cutout) in pixels; 0x0 when there is none.
 */
public class NotchProperty {
    /**
     * Set only in the constructor; there are no setters, so the values never change.
     */
    private int notchWidth;
    private int notchHeight;

    public NotchProperty(int notchWidth, int notchHeight) {
        this.notchWidth = notchWidth;
        this.notchHeight = notchHeight;
    }

    public int getNotchWidth() {
        return notchWidth;
    }

    public int getNotchHeight() {
        return notchHeight;
    }
}
