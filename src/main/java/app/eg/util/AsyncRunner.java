/*
 * Launches a RunnableTask for the given Runnable and keeps only the latest one in a static field,
 * so cancel can interrupt it while running.
 */
package app.eg.util;

import android.os.AsyncTask;

public class AsyncRunner {

    private static RunnableTask task = null;

    public static void execute(Runnable post) {
        task = (RunnableTask) new RunnableTask(post).execute(new String[0]);
    }

    public static void cancel() {
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }
}
