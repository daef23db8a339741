package com.rentalio.customui.toc;

/**
 * A table-of-contents entry: its title and the chapter file it points to.
 */
public class TableOfContentVO {

    private String title;
    private String mBaseUrl;

    public String getTitle() {
        return title;
    }

    public String getmBaseUrl() {
        return mBaseUrl;
    }
}
