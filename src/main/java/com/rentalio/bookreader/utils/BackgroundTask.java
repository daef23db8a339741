package com.rentalio.bookreader.utils;

import java.util.concurrent.Executor;

/**
 * Work run once on an executor; the parameters are those of doInBackground.
 */
public abstract class BackgroundTask<P, Pr, R> {

    @SuppressWarnings("unchecked")
    public abstract R doInBackground(P... params);

    public void start(Executor executor) {
        executor.execute(() -> doInBackground());
    }
}
