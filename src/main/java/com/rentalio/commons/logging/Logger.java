/*
 * Logging contract: debug, info, warning and error calls take a tag and message; errors also take
 * a throwable.
 */
package com.rentalio.commons.logging;

public interface Logger {

    enum Level { NONE }

    void logDebug(String tag, String message);

    void logInfo(String tag, String message);

    void logError(String tag, String message, Throwable error);

    void setLevel(Level level);

    void logWarning(String tag, String message);
}
