package tasks;

import com.google.android.gms.tasks.Task;

import converters.ResultConverter;

/** A call's Task together with the converter for its result. */
public final class TaskHandle {
    public final Task<?> task;
    public final ResultConverter converter;

    public TaskHandle(Task<?> task, ResultConverter converter) {
        this.task = task;
        this.converter = converter;
    }
}
