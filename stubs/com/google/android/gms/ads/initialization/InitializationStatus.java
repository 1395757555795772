// Stand-in for Google Mobile Ads (com.google.android.gms.ads.initialization): state handed to the init callback.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
