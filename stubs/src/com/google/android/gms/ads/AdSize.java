package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's banner size, which can't be had here. Sizes are in dp.
 * FLUID accepts a creative of any size; SMART_BANNER (full width, automatic height) matches no
 * fixed-size creative.
 */
public final class AdSize {
    public static final AdSize FLUID = new AdSize(-3, -4);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize LARGE_BANNER = new AdSize(320, 100);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return this == FLUID ? "fluid" : width + "x" + height;
    }
}
