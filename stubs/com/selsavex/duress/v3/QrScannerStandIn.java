/*
 * STAND-IN for the camera QR scan (a barcode scanner reading camera frames), which Robolectric and
 * this machine cannot give. A test or the start command puts the text a real scan would decode in
 * nextScan; scan() hands it over once, as a scanner reports one code. With nothing put there the
 * scan ends without a result, like a scan the user cancels.
 */
package com.selsavex.duress.v3;

import android.app.Activity;

import java.util.function.Consumer;

public final class QrScannerStandIn {
    public static volatile String nextScan;

    private QrScannerStandIn() {
    }

    /** Delivers the decoded text on the UI thread. */
    public static void scan(Activity activity, Consumer<String> onResult) {
        String text = nextScan;
        nextScan = null;
        if (text != null) {
            activity.runOnUiThread(() -> onResult.accept(text));
        }
    }
}
