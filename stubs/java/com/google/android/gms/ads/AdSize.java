// Stand-in for Google Mobile Ads' AdSize (not served): an ad's width and height in dp (-1 = full width).
package com.google.android.gms.ads;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Package-private here; public in the library.
     */
    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }
}
