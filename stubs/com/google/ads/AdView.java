// Stand-in for the Google banner ads' AdView (stubs/, see README): a plain view of the asked-for banner size that
// shows a solid colour once an ad is loaded, and nothing after destroy.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private static final int AD_COLOUR = Color.rgb(0x33, 0x66, 0xcc);

    private final AdSize size;
    private final String adUnitId;
    private AdRequest request;

    public AdView(Activity activity, AdSize size, String adUnitId) {
        super(activity);
        this.size = size;
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
        setBackgroundColor(AD_COLOUR);
    }

    public void destroy() {
        request = null;
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = size.widthDp == AdSize.FULL_WIDTH
                ? getResources().getDisplayMetrics().widthPixels
                : Math.round(size.widthDp * density);
        int height = Math.round(size.heightDp * density);
        setMeasuredDimension(fit(width, widthSpec), fit(height, heightSpec));
    }

    /** The wanted size, cut down to what the parent offers. */
    private static int fit(int wanted, int spec) {
        if (MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED) {
            return wanted;
        }
        return Math.min(wanted, MeasureSpec.getSize(spec));
    }
}
