/*
 * Runs background tasks on one fixed pool sized to the processor count and created at class load;
 * extra tasks wait in its queue.
 */
package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorUtils {

    public static ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime()
            .availableProcessors(), Executors.defaultThreadFactory());

    public static void execute(Runnable task) {
        if (executor != null) {
            executor.execute(task);
        }
    }
}
