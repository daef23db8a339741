package com.rentalio.customui.datamodel;

/**
 * A highlight: the IDs of its first and last word and the title of its chapter.
 */
public class HighlightVO {

    private String startWordId;
    private String endWordId;
    private String chapterName;

    public String getStartWordId() {
        return startWordId;
    }

    public void setStartWordId(String startWordId) {
        this.startWordId = startWordId;
    }

    public String getEndWordId() {
        return endWordId;
    }

    public void setEndWordId(String endWordId) {
        this.endWordId = endWordId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }
}
