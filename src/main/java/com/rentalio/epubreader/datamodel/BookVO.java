/*
 * Holds the open book's identity, folder, type, encryption settings and page collections as plain
 * fields with no checks.
 */
package com.rentalio.epubreader.datamodel;

import com.rentalio.epubreader.fixedepubreader.enums.BOOK_TYPE;

import java.util.ArrayList;

/**
 * The open book: its ID, extracted folder, type, encryption and its chapters.
 */
public class BookVO {

    /**
     * 0 until setBookID is called.
     */
    private long bookID;
    private String bookPath;
    /**
     * Null until set; BOOK_TYPE has one value, EPUB.
     */
    private BOOK_TYPE bookType;
    /**
     * False by default; ChapterContentTask and the chapter WebViews decrypt files only when it is
     * true.
     */
    private boolean encrypt;
    private String epubEncryptionType;
    private ArrayList<PageIndexVO[]> pageViewerPageColl;
    /**
     * Null until setAllPageColl is called; unlike ReaderDataHolder's chapter list, it has no empty
     * default.
     */
    private ArrayList<ReflowChapter> allPageColl;

    public long getBookID() {
        return bookID;
    }

    public void setBookID(long bookID) {
        this.bookID = bookID;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public BOOK_TYPE getBookType() {
        return bookType;
    }

    public void setBookType(BOOK_TYPE bookType) {
        this.bookType = bookType;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public void setEpubEncryptionType(String epubEncryptionType) {
        this.epubEncryptionType = epubEncryptionType;
    }

    public void setPageViewerPageColl(ArrayList<PageIndexVO[]> pageViewerPageColl) {
        this.pageViewerPageColl = pageViewerPageColl;
    }

    public ArrayList<ReflowChapter> getAllPageColl() {
        return allPageColl;
    }

    public void setAllPageColl(ArrayList<ReflowChapter> allPageColl) {
        this.allPageColl = allPageColl;
    }
}
