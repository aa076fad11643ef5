/*
 * Drops one connection from a ConnectionManager's count under its lock. When none remain, it
 * unbinds from the service, resets the manager's binding state and reports the disconnect.
 */
package service.connection;

final class DisconnectTask extends TaskRunnable {
    final ConnectionManager client;

    DisconnectTask(ConnectionManager clientManager) {
        this.client = clientManager;
    }

    @Override
    public final void execute() {
        synchronized (ConnectionManager.getLock(this.client)) {
            // Example: a count of 2 becomes 1 and the connection stays open. A count of 1 becomes
            // 0 and falls through. A count of 0 is not decremented, so the count never goes
            // negative.
            if (ConnectionManager.getConnectionCount(this.client).get() > 0 && ConnectionManager.getConnectionCount(this.client).decrementAndGet() > 0) {
                ConnectionManager.getLogger(this.client).d("Leaving the connection open for other ongoing calls.");
                return;
            }
            if (ConnectionManager.getService(this.client) != null) {
                ConnectionManager.getLogger(this.client).d("Unbind from service.");
                // Unbinding uses the stored connection, so it must happen before that connection
                // is set to null below.
                ConnectionManager.getContext(this.client).unbindService(ConnectionManager.getServiceConnection(this.client));
                ConnectionManager.setBinding(this.client, false);
                ConnectionManager.setService(this.client, null);
                ConnectionManager.setServiceConnection(this.client, null);
            }
            ConnectionManager.handleDisconnected(this.client);
        }
    }
}
