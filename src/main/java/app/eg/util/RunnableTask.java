package app.eg.util;

import android.os.AsyncTask;

/** Runs a request off the main thread; its callbacks therefore arrive on the worker thread. */
public class RunnableTask extends AsyncTask<String, Void, Void> {

    private final Runnable runnable;

    public RunnableTask(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    protected Void doInBackground(String... params) {
        runnable.run();
        return null;
    }
}
