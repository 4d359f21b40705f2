package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A task whose background work runs on one thread, in the order the tasks were executed, and whose
 * result is handed to onPostExecute on the main thread.
 */
public abstract class AsyncTaskBase {
    public enum Status { PENDING, RUNNING, FINISHED }

    private static final Executor BACKGROUND = Executors.newSingleThreadExecutor();

    public volatile Status status = Status.PENDING;

    public final void execute() {
        status = Status.RUNNING;
        onPreExecute();
        final Handler main = new Handler(Looper.getMainLooper());
        BACKGROUND.execute(() -> {
            final Object result = doInBackground();
            main.post(() -> {
                try {
                    onPostExecute(result);
                } finally {
                    status = Status.FINISHED;
                }
            });
        });
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
