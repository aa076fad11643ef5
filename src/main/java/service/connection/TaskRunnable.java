/*
 * Base for tasks whose work is in execute. run catches any Exception from execute and, if a
 * completion source was given, fails that source's task; with the no-argument constructor, such
 * exceptions are dropped.
 */
package service.connection;

import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class TaskRunnable implements Runnable {
    private final TaskCompletionSource taskSource;

    TaskRunnable() {
        this.taskSource = null;
    }

    public TaskRunnable(TaskCompletionSource taskCompletionSource) {
        this.taskSource = taskCompletionSource;
    }
    @Override
    public final void run() {
        try {
            execute();
        } catch (Exception e) {
            setException(e);
        }
    }

    protected abstract void execute();

    final TaskCompletionSource getTaskSource() {
        return this.taskSource;
    }

    public final void setException(Exception e) {
        if (this.taskSource != null) {
            // trySetException does nothing if the task is already complete, instead of throwing.
            this.taskSource.trySetException(e);
        }
    }
}
