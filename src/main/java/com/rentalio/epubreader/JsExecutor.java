package com.rentalio.epubreader;

/**
 * Runs a JavaScript call in a page.
 */
public interface JsExecutor {
    void execute(String script);
}
