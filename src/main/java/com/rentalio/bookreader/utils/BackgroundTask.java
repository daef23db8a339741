package com.rentalio.bookreader.utils;

import java.util.concurrent.Executor;

/**
 * Work run once on an executor; the parameters are those of doInBackground.
 */
public abstract class BackgroundTask<P, Pr, R> {

    @SuppressWarnings("unchecked")
    public abstract R doInBackground(P... params);

    /**
     * Runs doInBackground(params) on the executor.
     */
    @SafeVarargs
    public final void start(Executor executor, P... params) {
        executor.execute(() -> doInBackground(params));
    }
}
