/*
 * Carries one chapter's IDs, title, name, open time and bookmarks as plain fields, and exposes its
 * title, folio ID and name through IPage.
 */
package com.rentalio.epubreader.datamodel;

import com.rentalio.commons.datamodel.IPage;
import com.rentalio.customui.datamodel.BookMarkVO;

import java.util.ArrayList;

/**
 * One chapter of a reflowable book, as a page: chapter, page and folio ID are its spine index.
 */
public class ReflowChapter implements IPage {

    private int chapterID;
    private String chapterTitle;
    private int pageID;
    private String folioID;
    private String chapterName;
    private String openTimeStamp;
    /**
     * Null until setBookmarks is called; the getter hands back the stored list itself, so changes
     * made to it show here.
     */
    private ArrayList<BookMarkVO> bookmarks;

    public void setChapterID(int chapterID) {
        this.chapterID = chapterID;
    }

    @Override
    public String getChaptertittle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public void setPageID(int pageID) {
        this.pageID = pageID;
    }

    @Override
    public String getFolioID() {
        return folioID;
    }

    /**
     * Kept as a String, while the chapter and page IDs are ints.
     */
    public void setFolioID(String folioID) {
        this.folioID = folioID;
    }

    @Override
    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setOpenTimeStamp(String openTimeStamp) {
        this.openTimeStamp = openTimeStamp;
    }

    public ArrayList<BookMarkVO> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(ArrayList<BookMarkVO> bookmarks) {
        this.bookmarks = bookmarks;
    }
}
