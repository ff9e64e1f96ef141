/*
 * One probe in a race among several tasks that share winner, fallback and latch. Each task waits
 * in proportion to its index, then runs its probe unless a winner already exists. Ordinal 0 claims
 * winner and counts down the latch, ordinal 1 claims fallback only, and ordinal 2 records nothing.
 * Compare-and-set keeps only the first tag stored in each reference.
 */
package com.selsavex.duress.v3;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.NoWhenBranchMatchedException;

public final class ProbeWinnerTask implements Runnable {

    public final CountDownLatch latch;
    public final int index;
    public final AtomicReference winner;
    public final TaggedValue probe;
    public final AtomicReference fallback;

    public ProbeWinnerTask(int i, AtomicReference atomicReference, TaggedValue taggedValue, CountDownLatch countDownLatch, AtomicReference atomicReference2) {
        this.index = i;
        this.winner = atomicReference;
        this.probe = taggedValue;
        this.latch = countDownLatch;
        this.fallback = atomicReference2;
    }

    @Override
    public final void run() {
        ConfirmOutcome obj;
        int index = this.index;
        TaggedValue taggedValue = this.probe;
        // Probes start staggered, 150 ms apart.
        long j = index * 150L;
        try {
            Thread.sleep(j);
        } catch (InterruptedException e) {
            return;
        }
        AtomicReference atomicReference = this.winner;
        // Checked only once, before the probe runs; a probe already running when another wins
        // still finishes but then loses the compare-and-set.
        if (atomicReference.get() != null) {
            return;
        }
        try {
            // Any exception from the probe counts as FAIL.
            obj = ((ConfirmOutcome) taggedValue.value.invoke());
        } catch (Exception e) {
            obj = ConfirmOutcome.FAIL;
        }
        switch (obj.ordinal()) {
            case 0:
                // First confirmed probe wins and releases the waiter.
                while (true) {
                    // compareAndSet fails only when a tag is already stored, so the loop ends on
                    // the following check; only the task that sets the winner counts down the
                    // latch.
                    if (!atomicReference.compareAndSet(null, taggedValue.tag)) {
                        if (atomicReference.get() != null) {
                            return;
                        }
                    } else {
                        this.latch.countDown();
                        return;
                    }
                }
            case 1:
                while (true) {
                    // Fills fallback without touching the latch, so a thread waiting on the latch
                    // is not released by this outcome.
                    if (!this.fallback.compareAndSet(null, taggedValue.tag)) {
                        if (this.fallback.get() != null) {
                            return;
                        }
                    } else {
                        return;
                    }
                }
            case 2:
                return;
            default:
                // Raised for any ordinal above 2.
                throw new NoWhenBranchMatchedException();
        }
    }
}
