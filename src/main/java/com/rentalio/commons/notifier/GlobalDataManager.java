/*
 * Keeps one lazily created instance whose fields any screen reads and overwrites through plain
 * accessors; nothing here validates or resets a value, so each value holds until the next setter
 * call.
 */
package com.rentalio.commons.notifier;

import com.rentalio.service.response.FetchBookLastVisitedFolioResponce;

/**
 * Reader state shared across screens: orientation start flag, search state and the server's
 * last visited page (null: this SDK has no server to ask).
 */
public class GlobalDataManager {

    private static GlobalDataManager instance;
    private boolean startOrientation;
    private FetchBookLastVisitedFolioResponce lastVisitedPageVO;
    /**
     * Read and written only through its own pair of accessors; switching it leaves the stored
     * search text and positions as they are.
     */
    private boolean elasticSearchActive;
    private int currentElasticSearchPositionReflow;
    /**
     * Null until set, like searchInput; the two strings are stored separately and neither setter
     * touches the other.
     */
    private String searchText;
    private String searchInput;

    /**
     * The first call creates the instance; every later call returns that same object, so all
     * screens share these fields.
     */
    public static GlobalDataManager getInstance() {
        if (instance == null) {
            instance = new GlobalDataManager();
        }
        return instance;
    }

    public boolean isStartOrientation() {
        return startOrientation;
    }

    public void setStartOrientation(boolean startOrientation) {
        this.startOrientation = startOrientation;
    }

    public FetchBookLastVisitedFolioResponce getLastVisitedPageVO() {
        return lastVisitedPageVO;
    }

    public boolean isElasticSearchActive() {
        return elasticSearchActive;
    }

    public void setElasticSearchActive(boolean elasticSearchActive) {
        this.elasticSearchActive = elasticSearchActive;
    }

    public int getCurrentElasticSearchPositionReflow() {
        return currentElasticSearchPositionReflow;
    }

    public void setCurrentElasticSearchPositionReflow(int position) {
        this.currentElasticSearchPositionReflow = position;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public String getSearchInput() {
        return searchInput;
    }

    public void setSearchInput(String searchInput) {
        this.searchInput = searchInput;
    }
}
