package com.rentalio.service.response;

/**
 * The server's answer for the last visited chapter of a book.
 */
public class FetchBookLastVisitedFolioResponce {

    private int mChapterid;

    public int getmChapterid() {
        return mChapterid;
    }
}
