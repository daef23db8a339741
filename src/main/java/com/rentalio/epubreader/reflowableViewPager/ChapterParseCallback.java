package com.rentalio.epubreader.reflowableViewPager;

/**
 * Told when a chapter's content is ready to measure, and when a chapter asks for another one.
 */
public interface ChapterParseCallback {

    void onWebViewParsed(ChapterParser parser);

    void onChapterChanged(String tittle, String folio);
}
