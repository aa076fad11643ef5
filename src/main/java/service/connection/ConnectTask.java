/*
 * Under the manager's lock, registers a caller's completion source, counts one more connection,
 * then hands the follow-up task to the manager. Exceptions from this work go to the first
 * completion source.
 */
package service.connection;

import com.google.android.gms.tasks.TaskCompletionSource;

final class ConnectTask extends TaskRunnable {
    final ConnectionManager client;
    final TaskCompletionSource connectSource;
    final TaskRunnable afterConnect;

    ConnectTask(ConnectionManager connectionManager, TaskCompletionSource taskCompletionSource, TaskCompletionSource connectSource, TaskRunnable afterConnect) {
        super(taskCompletionSource);
        this.client = connectionManager;
        this.connectSource = connectSource;
        this.afterConnect = afterConnect;
    }

    @Override
    public final void execute() {
        synchronized (ConnectionManager.getLock(this.client)) {
            ConnectionManager.addTaskSource(this.client, this.connectSource);
            // getAndIncrement returns the old count, so the message is logged only when a
            // connection was already counted. afterConnect is executed either way.
            if (ConnectionManager.getConnectionCount(this.client).getAndIncrement() > 0) {
                ConnectionManager.getLogger(this.client).d("Already connected to the service.");
            }
            ConnectionManager.executeTask(this.client, this.afterConnect);
        }
    }
}
