/*
 * Immutable value object for one monitor event, holding its ids, kind, state, optional code,
 * progress report and receipts. equals and hashCode compare every field, so two events are equal
 * only when all of them match.
 */
package com.selsavex.duress.v3;

import java.util.List;
import java.util.Objects;

/** Monitor event with its progress and receipts. */
public final class MonitorEvent {public final String eventId;
  public final String deviceId;
  public final String kind;
  public final String state;
  public final String code;
  public final ProgressReport progress;
  /**
   * Declared as Object, though the constructor only accepts a List.
   */
  public final Object receipts;

  public MonitorEvent(String eventId, String deviceId, String kind, String state, String code, ProgressReport progress, List receipts) {
    this.eventId = eventId;
    this.deviceId = deviceId;
    this.kind = kind;
    this.state = state;
    this.code = code;
    this.progress = progress;
    this.receipts = receipts;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof MonitorEvent)) return false;
    MonitorEvent event = (MonitorEvent) other;
    // eventId, kind and state are compared with equals directly, so they must be non-null.
    // deviceId, code and progress go through Objects.equals and may be null.
    if (!eventId.equals(event.eventId) || !Objects.equals(deviceId, event.deviceId) || !kind.equals(event.kind) || !state.equals(event.state) || !Objects.equals(code, event.code) || !Objects.equals(progress, event.progress)) return false;
    // receipts is also compared directly, so it must be non-null.
    if (!receipts.equals(event.receipts)) return false;
    return true;
  }

  @Override
  public final int hashCode() {
    // The null-tolerant fields contribute 0 when null, matching the null handling in equals.
    int result = eventId.hashCode();
    result = result * 31 + (deviceId == null ? 0 : deviceId.hashCode());
    result = result * 31 + kind.hashCode();
    result = result * 31 + state.hashCode();
    result = result * 31 + (code == null ? 0 : code.hashCode());
    result = result * 31 + (progress == null ? 0 : progress.hashCode());
    result = result * 31 + receipts.hashCode();
    return result;
  }

  @Override
  public final String toString() {
    return "MonitorEvent(id=" + eventId + ", deviceId=" + deviceId + ", kind=" + kind + ", state=" + state + ", code=" + code + ", progress=" + progress + ", receipts=" + receipts + ")";
  }

}
