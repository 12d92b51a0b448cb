package app.navigation;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the app's background tasks, all in parallel on the thread pool (start-up waits on tasks
 * it starts itself, which a serial executor would queue behind it), and remembers the last task
 * started of each class so that a screen can join a load already under way.
 */
public final class TaskRunner {
    private static final Map<Class<?>, AsyncTask<?, ?, ?>> tasks = new HashMap<>();

    private TaskRunner() {
    }

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        synchronized (tasks) {
            tasks.put(task.getClass(), task);
        }
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @SafeVarargs
    public static <P> void run(AsyncTask<P, ?, ?> task, P... params) {
        execute(task, params);
    }

    @SafeVarargs
    public static <P> void launch(AsyncTask<P, ?, ?> task, P... params) {
        execute(task, params);
    }

    public static void renameFavouriteOrder(AsyncTask<Object, ?, ?> task, Long favouriteOrderId, String name) {
        execute(task, favouriteOrderId, name);
    }

    /**
     * The last task started of this class, whatever its status, or null.
     */
    public static AsyncTask<?, ?, ?> getRunningTask(Class<?> type) {
        synchronized (tasks) {
            return tasks.get(type);
        }
    }

    public static <T> T findTask(Class<T> type) {
        return type.cast(getRunningTask(type));
    }

    @SuppressWarnings("rawtypes")
    public static <T extends AsyncTask> T getTask(Class<T> type) {
        return findTask(type);
    }
}
