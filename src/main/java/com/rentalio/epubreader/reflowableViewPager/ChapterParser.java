package com.rentalio.epubreader.reflowableViewPager;

import android.webkit.WebView;

import com.rentalio.epubreader.JsCallBuilder;
import com.rentalio.epubreader.JsExecutorFactory;

/**
 * One chapter prepared for measuring in the reader's hidden WebView.
 */
public class ChapterParser {

    private final WebView webView;
    private final String chapterName;
    private String pageData;

    public ChapterParser(WebView webView, String chapterName) {
        this.webView = webView;
        this.chapterName = chapterName;
    }

    public String getChapterName() {
        return chapterName;
    }

    /**
     * The chapter's HTML with the reader script, then "BASE_PATH", then the chapter's folder.
     */
    public String getPageData() {
        return pageData;
    }

    public void setPageData(String pageData) {
        this.pageData = pageData;
    }

    /**
     * Asks the loaded page to report its size back to ReflowablePlayerView.
     */
    public void startParsing(String options) {
        JsExecutorFactory.create(webView).execute(JsCallBuilder.build("startParsing", options));
    }
}
