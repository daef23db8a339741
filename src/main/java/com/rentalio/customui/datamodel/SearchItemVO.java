package com.rentalio.customui.datamodel;

/**
 * One search result: its position in the result list, the text around it and its chapter.
 */
public class SearchItemVO {

    private int searchIndex;
    private String _pageTextData;
    private String chapterName;

    public int getSearchIndex() {
        return searchIndex;
    }

    public void setSearchIndex(int searchIndex) {
        this.searchIndex = searchIndex;
    }

    public String get_pageTextData() {
        return _pageTextData;
    }

    public void set_pageTextData(String _pageTextData) {
        this._pageTextData = _pageTextData;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }
}
