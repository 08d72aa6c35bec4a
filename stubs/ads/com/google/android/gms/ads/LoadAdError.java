/* Stand-in for Google Mobile Ads' LoadAdError (not served by the registry). */
package com.google.android.gms.ads;

public class LoadAdError {
}
