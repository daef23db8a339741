package com.rentalio.customui.datamodel;

/**
 * A bookmark on one page (for a reflowable book, one chapter: the folio ID is the chapter index).
 */
public class BookMarkVO {

    private String folioID;
    private String title;

    public String getFolioID() {
        return folioID;
    }

    public void setFolioID(String folioID) {
        this.folioID = folioID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
