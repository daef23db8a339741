package com.rentalio.epubreader;

import android.webkit.WebView;

public final class JsExecutorFactory {

    /**
     * An executor that evaluates each script in the WebView's current page.
     */
    public static JsExecutor create(WebView webView) {
        return script -> webView.evaluateJavascript(script, null);
    }
}
