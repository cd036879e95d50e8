// Stand-in for the Facebook Audience Network ad SDK: an ad service, not rebuilt here.
package com.facebook.ads;

/** A banner's size; only its height in dp is used. */
public enum AdSize {
    BANNER_HEIGHT_50(50);

    final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
