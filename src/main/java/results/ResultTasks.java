/*
 * Pairs a send call's current task with a result converter; call.task is read at once, so it must
 * be set first.
 */
package results;

import converters.ResultConverter;
import tasks.TaskHandle;
import wear.SendMessageCall;

/** Play-services PendingResultUtil.toTask. */
public final class ResultTasks {
    public static TaskHandle toTask(SendMessageCall call, ResultConverter converter) {
        return new TaskHandle(call.task, converter);
    }
}
