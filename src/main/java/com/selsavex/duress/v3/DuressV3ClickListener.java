package com.selsavex.duress.v3;

import android.content.Intent;
import android.view.View;

/** Devices page buttons: 0 binds a PC by scanning its QR code, 1 opens the events screen. */
public final class DuressV3ClickListener implements View.OnClickListener {
    public final DuressV3Activity activity;
    public final int mode;

    public DuressV3ClickListener(DuressV3Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (mode == 0) {
            QrScannerStandIn.scan(activity, activity::handleQrPayload);
            return;
        }
        activity.startActivity(new Intent(activity, EventHistoryActivity.class));
    }
}
