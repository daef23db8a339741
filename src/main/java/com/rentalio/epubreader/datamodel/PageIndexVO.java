package com.rentalio.epubreader.datamodel;

/**
 * One page of the book and the chapter it lies in.
 */
public class PageIndexVO {

    private int pageIndex;
    private int chapterIndex;

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }
}
