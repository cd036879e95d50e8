// Stand-in for the Facebook Audience Network ad SDK: an ad service, not rebuilt here.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** An empty banner that takes its size's height and the width it is offered; no ad server is reached. */
public class AdView extends View implements Ad {
    private final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public void loadAd() {
    }

    public void destroy() {
        // No ad was fetched, so the banner holds nothing to release.
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(adSize.heightDp * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), height);
    }
}
