// Stand-in for the ads service's initialisation status.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
