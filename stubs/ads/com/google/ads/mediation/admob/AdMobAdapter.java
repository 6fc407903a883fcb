// Stand-in for the ads service's adapter class, the key of the request's network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
