// Stand-in for the ads SDK's LoadAdError (the SDK can't be had here).
package com.google.android.gms.ads;

public class LoadAdError {
}
