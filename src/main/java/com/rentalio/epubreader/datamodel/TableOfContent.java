package com.rentalio.epubreader.datamodel;

import java.util.ArrayList;

/**
 * A book's reading order (spine hrefs, relative to the content folder) and its table of contents.
 */
public class TableOfContent {

    private final ArrayList<String> spines = new ArrayList<>();
    private final ArrayList<ChapterEntry> chapterList = new ArrayList<>();

    public ArrayList<String> getSpines() {
        return spines;
    }

    public ArrayList<ChapterEntry> getChapterList() {
        return chapterList;
    }

    /**
     * A table-of-contents entry; its href has the form of a spine href, without a #fragment.
     */
    public static class ChapterEntry {

        private final String href;
        private final String title;

        public ChapterEntry(String href, String title) {
            this.href = href;
            this.title = title;
        }

        public String getHref() {
            return href;
        }

        public String getTitle() {
            return title;
        }
    }
}
