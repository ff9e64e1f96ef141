/*
 * Unchecked exception carrying the fixed message target_selection_unconfirmed; it needs no throws
 * clause.
 */
package com.selsavex.duress.v3;

/** Thrown when the target selection has not been confirmed. */
public final class TargetSelectionUnconfirmedException extends IllegalStateException {public TargetSelectionUnconfirmedException() {
    super("target_selection_unconfirmed");
  }
}
