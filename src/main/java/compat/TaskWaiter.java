package compat;

import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.TimeUnit;

import tasks.TaskHandle;

/** Tasks.await with the timeout in seconds, then the handle's conversion. */
public final class TaskWaiter {
    public static Object await(TaskHandle handle, long seconds) throws Exception {
        return handle.converter.convert(Tasks.await(handle.task, seconds, TimeUnit.SECONDS));
    }
}
