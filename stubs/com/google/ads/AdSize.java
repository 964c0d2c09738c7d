// Stand-in for the Google banner ads' AdSize (stubs/, see README): a banner size in dp; a width of FULL_WIDTH spans
// the space the banner is given.
package com.google.ads;

public class AdSize {
    static final int FULL_WIDTH = -1;

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);

    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
