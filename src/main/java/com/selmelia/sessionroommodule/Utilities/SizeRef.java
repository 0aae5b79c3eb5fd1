package com.selmelia.sessionroommodule.Utilities;

/**
 * Frame size in and out of the native video decoder, which writes the decoded size back.
 */
public class SizeRef {
    private int width;
    private int height;

    public SizeRef(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
