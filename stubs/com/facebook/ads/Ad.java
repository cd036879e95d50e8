// Stand-in for the Facebook Audience Network ad SDK: an ad service, not rebuilt here.
package com.facebook.ads;

/** An ad that reports to its listener. */
public interface Ad {
}
