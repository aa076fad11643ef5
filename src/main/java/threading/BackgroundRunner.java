package threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work off the main thread, one task at a time in submission order. */
public final class BackgroundRunner {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private BackgroundRunner() {
    }

    public static void run(Runnable task) {
        EXECUTOR.execute(task);
    }
}
