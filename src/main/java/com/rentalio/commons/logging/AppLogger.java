/*
 * Keeps one shared logger object, created on the first getInstance call and handed back on each
 * later call; logError prints the stack trace of any non-null error passed to it.
 */
package com.rentalio.commons.logging;

public class AppLogger implements Logger {

    private static AppLogger instance;
    private boolean verbose;
    private boolean enabled;

    /**
     * Private, so the shared instance from getInstance is the only way to obtain an AppLogger;
     * both flags start true.
     */
    private AppLogger() {
        this.verbose = true;
        this.enabled = true;
    }

    public static AppLogger getInstance() {
        // The first call creates the instance, and later calls return that same object.
        if (instance == null) {
            instance = new AppLogger();
        }
        return instance;
    }


    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }


    @Override
    public void logDebug(String tag, String message) {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void logInfo(String tag, String message) {
    }

    @Override
    public void logError(String tag, String message, Throwable error) {
        // A null error is accepted and skipped, so callers can log an error without a Throwable.
        if (error != null) {
            error.printStackTrace();
        }
    }

    @Override
    public void setLevel(Level level) {
    }

    @Override
    public void logWarning(String tag, String message) {
    }
}
