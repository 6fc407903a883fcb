// Stand-in for the ads service's load error: the only error here is "no ad to show".
package com.google.android.gms.ads;

public class LoadAdError {
    public static final LoadAdError NO_FILL = new LoadAdError();

    @Override
    public String toString() {
        return "No fill: no ad service here";
    }
}
