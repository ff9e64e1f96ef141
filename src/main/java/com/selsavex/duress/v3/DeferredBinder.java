/*
 * A ResultCallback whose behaviour, and the meaning of its target and payload fields, depend on
 * mode.
 */
package com.selsavex.duress.v3;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.NoneValue;
import functions.ResultCallback;
import android.view.View;

/**
 * Mode 0 fills a card with a collapsible details section; any other mode
 * copies the config with the controller's current settings.
 */
public final class DeferredBinder implements ResultCallback {public final int mode;
  public final String label;
  public final Object target;
  public final Object payload;

  public DeferredBinder(String label, Object target, Object payload, int mode) {
    this.mode = mode;
    this.label = label;
    this.target = target;
    this.payload = payload;
  }

  @Override
  public final Object invoke(Object each) {
    // In mode 0, each is a LinearLayout, target a DuressV3Activity and payload a ResultCallback
    // that fills the details column. In other modes, each is a V3Config, target a String and
    // payload a ClientConfig.
    int i = mode;
    if (i == 0) {
      LinearLayout container = (LinearLayout) each;
      // An empty label adds no caption, so the toggle button comes first in the container.
      if (label.length() > 0) {
        TextView captionText = ViewFactory.textWithDefaults(((DuressV3Activity) target).ui, label, 12f, 0x00000000, 12);
        int quarterPadding = ((DuressV3Activity) target).ui.dp(6);
        int sixDp = ((DuressV3Activity) target).ui.dp(6);
        captionText.setPadding(0, quarterPadding, 0, sixDp);
        container.addView(captionText);
      }
      LinearLayout details = ((DuressV3Activity) target).ui.column();
      // GONE, so the details take no space until the toggle button shows them.
      details.setVisibility(View.GONE);
      ((ResultCallback) payload).invoke(details);
      Button toggle = ((DuressV3Activity) target).ui.button("Открыть ▾", false);
      toggle.setOnClickListener(new ToggleClickListener(details, toggle, 1));
      container.addView(toggle);
      container.addView(details);
      return NoneValue.INSTANCE;
    }
    // Produces a new V3Config through V3Config.copy instead of changing cfg in place.
    V3Config cfg = (V3Config) each;
    ClientConfig info = (ClientConfig) payload;
    boolean isSigning = info.signing;
    String endpoints = info.endpoints;
    // Null endpoints are turned into an empty string before being passed on as the public server
    // URL.
    if (endpoints == null) {
      endpoints = "";
    }
    String publicServerUrl = endpoints;
    // label and the String target are passed as the first two values after cfg, and the signing
    // flag and courier token and chat come from the controller.
    V3Config updated = V3Config.copy(cfg, label, (String) target, null, null, 0L, false, false, isSigning, publicServerUrl, info.courierToken, info.courierChat, false, 2172);
    return updated;
  }

}
