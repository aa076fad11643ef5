// Stand-in for the bound-service connection manager inside Google Play Core (obfuscated and not
// served), under the package its callers in service.connection name. Only the members the tasks
// ConnectTask, DisconnectTask and ServiceConnectedTask call.
package service.connection;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.IInterface;
import android.util.Log;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the connection state that the connect, disconnect and service-connected tasks read and set
 * through static accessors, all guarded by no lock of its own. executeTask runs a task at once
 * when a service is set, and otherwise adds it to the list that getPendingTasks returns.
 * handleDisconnected fails each registered source with an IllegalStateException and then clears
 * them, while handleConnected only logs.
 */
public class ConnectionManager {
    private final Context context;
    private final Logger logger;
    private final Object lock = new Object();
    private final Set<TaskCompletionSource> taskSources = new HashSet<>();
    private final AtomicInteger connectionCount = new AtomicInteger();
    private final List<Runnable> pendingTasks = new ArrayList<>();
    private IInterface service;
    private ServiceConnection serviceConnection;
    private boolean binding;

    public ConnectionManager(Context context, String tag) {
        this.context = context;
        this.logger = new Logger(tag);
    }

    static Object getLock(ConnectionManager manager) {
        return manager.lock;
    }

    static void addTaskSource(ConnectionManager manager, TaskCompletionSource source) {
        manager.taskSources.add(source);
    }

    static AtomicInteger getConnectionCount(ConnectionManager manager) {
        return manager.connectionCount;
    }

    static Logger getLogger(ConnectionManager manager) {
        return manager.logger;
    }

    /** Runs the task now when the service is bound, else queues it until the connection comes. */
    static void executeTask(ConnectionManager manager, TaskRunnable task) {
        if (manager.service == null) {
            manager.pendingTasks.add(task);
        } else {
            task.run();
        }
    }

    static IInterface getService(ConnectionManager manager) {
        return manager.service;
    }

    static void setService(ConnectionManager manager, IInterface service) {
        manager.service = service;
    }

    static Context getContext(ConnectionManager manager) {
        return manager.context;
    }

    static ServiceConnection getServiceConnection(ConnectionManager manager) {
        return manager.serviceConnection;
    }

    static void setServiceConnection(ConnectionManager manager, ServiceConnection connection) {
        manager.serviceConnection = connection;
    }

    static void setBinding(ConnectionManager manager, boolean binding) {
        manager.binding = binding;
    }

    static void handleConnected(ConnectionManager manager) {
        manager.logger.d("linkToDeath");
    }

    /** Fails the sources still waiting, since the service is gone. */
    static void handleDisconnected(ConnectionManager manager) {
        for (TaskCompletionSource source : manager.taskSources) {
            source.trySetException(new IllegalStateException("Service disconnected."));
        }
        manager.taskSources.clear();
    }

    static List getPendingTasks(ConnectionManager manager) {
        return manager.pendingTasks;
    }

    static final class Logger {
        private final String tag;

        Logger(String tag) {
            this.tag = tag;
        }

        void d(String message) {
            Log.d(tag, message);
        }
    }
}
