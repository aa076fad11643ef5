/*
 * Runs when a binder arrives: stores the service interface built from it on the manager and marks
 * the manager connected and no longer binding. It then runs the queued tasks in order and empties
 * the queue.
 */
package service.connection;

import android.os.IBinder;

import java.util.List;

final class ServiceConnectedTask extends TaskRunnable {
    final IBinder binder;
    final ConfirmCallback owner;

    ServiceConnectedTask(ConfirmCallback confirmCallback, IBinder iBinder) {
        this.owner = confirmCallback;
        this.binder = iBinder;
    }

    @Override
    public final void execute() {
        ConnectionManager.setService(this.owner.manager, ServiceStub.asInterface(this.binder));
        ConnectionManager.handleConnected(this.owner.manager);
        ConnectionManager.setBinding(this.owner.manager, false);
        // run the calls that waited for the connection
        for (Runnable run : (List<Runnable>) ConnectionManager.getPendingTasks(this.owner.manager)) {
            run.run();
        }
        // The queue is cleared only after all tasks have run, so no task is run again by a later
        // connection.
        ConnectionManager.getPendingTasks(this.owner.manager).clear();
    }
}
