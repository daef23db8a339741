/*
 * Holds one shared instance carrying the open book's paths, identifier, chapter maps,
 * table-of-contents data, and seek-bar and display flags. Parts of the reader write through
 * setters, or by changing the collections the getters return, and other parts read the same
 * objects later. For example, BookFileLoader stores the base URL and identifier after parsing, and
 * PageScrollSeekbar records the touch motion on each touch. Nothing is cleared here, so values
 * from one book remain until they are overwritten.
 */
package com.rentalio.commons.sdkDatamodel;

import android.view.View;

import com.rentalio.customui.toc.TableOfContentVO;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.datamodel.TableOfContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * State of the open book shared by the reader's parts.
 */
public class SDKManager {

    private static SDKManager instance;

    /**
     * A plain HashMap, which accepts null keys and values; chapMap and baseUrlMap below are
     * ConcurrentHashMaps, which reject null and tolerate concurrent updates.
     */
    private final Map<String, Object> parseWebview = new HashMap<>();
    private final Map<String, String> chapMap = new ConcurrentHashMap<>();
    private final Map<String, String> baseUrlMap = new ConcurrentHashMap<>();
    private final Map<String, String> baseUrlChapter = new HashMap<>();
    private final Map<String, TableOfContentVO> maptocdata = new HashMap<>();
    private final List<TableOfContentVO> tocdata = new ArrayList<>();
    /**
     * Created once with the manager and final, so getGetLocalBookData always hands out this same
     * object for callers to fill.
     */
    private final BookVO getLocalBookData = new BookVO();
    private String baseUrlReflowableEpub = "";
    private String currentBookISBN = "";
    private String epubEncryptionType;
    private View highlightView;
    private int innerheight;
    /**
     * Starts at 3, the none state, until PageScrollSeekbar records a touch.
     */
    private int seekbarTouchMotion = 3;
    private int totalNumberOfCFI;
    private boolean bookLastVisitedSuccess;
    private boolean bookmarkEnable;
    private boolean pageScrollFeatureOn;
    private boolean onTobitemclick;
    private boolean setttingPanelClicked;
    private boolean mIsReaderModeChanged;
    private String currentFontSize;
    private String currentReaderMode;
    private String reflowableEpubDirection;
    private TableOfContent reflowableTOC;

    /**
     * Created on the first call; later calls return the same instance, which every part of the
     * reader shares.
     */
    public static SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    /**
     * Spine name to the ChapterParser holding that chapter's measured page data.
     */
    public Map<String, Object> getParseWebview() {
        // Returns the live map rather than a copy, so an entry put by one caller is visible to
        // all.
        return parseWebview;
    }

    public Map<String, String> getChapMap() {
        return chapMap;
    }

    public Map<String, String> getBaseUrlMap() {
        return baseUrlMap;
    }

    public Map<String, String> getBaseUrlChapter() {
        return baseUrlChapter;
    }

    public Map<String, TableOfContentVO> getMaptocdata() {
        return maptocdata;
    }

    /**
     * The live list, so additions by any caller appear to everyone who reads it.
     */
    public List<TableOfContentVO> getTocdata() {
        return tocdata;
    }

    /**
     * Always the same BookVO instance, never replaced, since the field is final.
     */
    public BookVO getGetLocalBookData() {
        return getLocalBookData;
    }

    public String getBaseUrlReflowableEpub() {
        return baseUrlReflowableEpub;
    }

    /**
     * Written by BookFileLoader with the folder of the book's package document.
     */
    public void setBaseUrlReflowableEpub(String baseUrlReflowableEpub) {
        this.baseUrlReflowableEpub = baseUrlReflowableEpub;
    }

    public String getCurrentBookISBN() {
        return currentBookISBN;
    }

    /**
     * Written by BookFileLoader with the first identifier element of the package document.
     */
    public void setCurrentBookISBN(String currentBookISBN) {
        this.currentBookISBN = currentBookISBN;
    }

    public String getEpubEncryptionType() {
        return epubEncryptionType;
    }

    public void setEpubEncryptionType(String epubEncryptionType) {
        this.epubEncryptionType = epubEncryptionType;
    }

    public View getHighlightView() {
        return highlightView;
    }

    public void setCustomHighlightView(View highlightView) {
        this.highlightView = highlightView;
    }

    /**
     * The chapter viewport height in CSS pixels, set once a chapter has laid out.
     */
    public int getInnerheight() {
        return innerheight;
    }

    /**
     * Stored as given with no range check, so a zero set before layout is returned as zero.
     */
    public void setInnerheight(int innerheight) {
        this.innerheight = innerheight;
    }

    /**
     * 1: the seek bar was released (jump), 2: it is being dragged (name the chapter), 3: none.
     */
    public int getSeekbarTouchMotion() {
        return seekbarTouchMotion;
    }

    /**
     * Called by PageScrollSeekbar on every touch event, with 1 for a release and 2 otherwise.
     */
    public void setSeekbarTouchMotion(int seekbarTouchMotion) {
        this.seekbarTouchMotion = seekbarTouchMotion;
    }

    public int getTotalNumberOfCFI() {
        return totalNumberOfCFI;
    }

    public void setTotalNumberOfCFI(int totalNumberOfCFI) {
        this.totalNumberOfCFI = totalNumberOfCFI;
    }

    public boolean isBookLastVisitedSuccess() {
        return bookLastVisitedSuccess;
    }

    public boolean isBookmarkEnable() {
        return bookmarkEnable;
    }

    public void setBookmarkEnable(boolean bookmarkEnable) {
        this.bookmarkEnable = bookmarkEnable;
    }

    public boolean isPageScrollFeatureOn() {
        return pageScrollFeatureOn;
    }

    public void setPageScrollFeatureOn(boolean pageScrollFeatureOn) {
        this.pageScrollFeatureOn = pageScrollFeatureOn;
    }

    public void setOnTobitemclick(boolean onTobitemclick) {
        this.onTobitemclick = onTobitemclick;
    }

    public void setSetttingPanelClicked(boolean setttingPanelClicked) {
        this.setttingPanelClicked = setttingPanelClicked;
    }

    public void setmIsReaderModeChanged(boolean mIsReaderModeChanged) {
        this.mIsReaderModeChanged = mIsReaderModeChanged;
    }

    public void setCurrentFontSize(String currentFontSize) {
        this.currentFontSize = currentFontSize;
    }

    public void setCurrentReaderMode(String currentReaderMode) {
        this.currentReaderMode = currentReaderMode;
    }

    public void setReflowableEpubDirection(String reflowableEpubDirection) {
        this.reflowableEpubDirection = reflowableEpubDirection;
    }

    public void setReflowableTOC(TableOfContent reflowableTOC) {
        this.reflowableTOC = reflowableTOC;
    }
}
