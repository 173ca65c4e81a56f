/*
 * Stand-in for Google Mobile Ads' ad request (com.google.android.gms.ads.AdRequest). The ad
 * service is not rebuilt; the project builds a plain request with no targeting.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
