/*
 * Keeps one process-wide holder of the reading session. It is created on the first getInstance
 * call and replaced by a fresh one on clear. Callers fill it through setters as a book opens, then
 * read the book, user, chapter list and current page back from any screen. The book starts as an
 * empty BookVO and the chapter list as an empty list, so those getters return non-null until a
 * setter passes null.
 */
package com.rentalio.epubreader.Utility;

import com.rentalio.commons.KitabooSDKModel;
import com.rentalio.commons.datamodel.IPage;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.datamodel.ReflowChapter;

import java.util.ArrayList;

/**
 * State of the reading session: the book, the user, the chapters and where the reader is.
 */
public class ReaderDataHolder {

    /**
     * Created on the first getInstance call and replaced by clear.
     */
    private static ReaderDataHolder instance;
    /**
     * Starts as an empty book rather than null, so getBookVO().isEncrypt() is false before any
     * book is set.
     */
    private BookVO bookVO = new BookVO();
    private KitabooSDKModel userVO;
    private ArrayList<ReflowChapter> chapterList = new ArrayList<>();
    private IPage currentChapter;
    private int screenWidth;
    private int screenHeight;
    private int deviceOrientation;
    private String openTime;
    private String navigationFolio;
    private String folio;
    private String chapterName;
    private String currentCfi;
    private IPage modeActionResponse;

    public static ReaderDataHolder getInstance() {
        if (instance == null) {
            instance = new ReaderDataHolder();
        }
        return instance;
    }

    /**
     * Forgets the session; the next book starts from a new, empty book.
     */
    public void clear() {
        // Only the static instance is replaced: any ReaderDataHolder reference taken earlier, this
        // one included, keeps its old fields, so callers must call getInstance again afterwards.
        instance = new ReaderDataHolder();
    }

    public BookVO getBookVO() {
        return bookVO;
    }

    public void setBookVO(BookVO bookVO) {
        this.bookVO = bookVO;
    }

    public KitabooSDKModel getUserVO() {
        return userVO;
    }

    public void setUserVO(KitabooSDKModel userVO) {
        this.userVO = userVO;
    }

    public ArrayList<ReflowChapter> getChapterList() {
        return chapterList;
    }

    public void setChapterList(ArrayList<ReflowChapter> chapterList) {
        this.chapterList = chapterList;
    }

    /**
     * Returns what setCurrentChapter stored, or null until then.
     */
    public IPage getCurrentPage() {
        return currentChapter;
    }

    public void setCurrentChapter(IPage currentChapter) {
        this.currentChapter = currentChapter;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setDeviceOrientation(int deviceOrientation) {
        this.deviceOrientation = deviceOrientation;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    /**
     * The folio a chapter moves to once it has loaded.
     */
    public String getNavigationFolio() {
        return navigationFolio;
    }

    public void setNavigationFolio(String navigationFolio) {
        this.navigationFolio = navigationFolio;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public void setCurrentCfi(String currentCfi) {
        this.currentCfi = currentCfi;
    }

    public void setModeActionResponse(IPage modeActionResponse) {
        this.modeActionResponse = modeActionResponse;
    }
}
