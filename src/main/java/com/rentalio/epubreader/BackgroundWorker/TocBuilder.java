/*
 * Keeps one shared instance whose buildToc reparses the book's files with a new BookEngine on
 * every call and copies the spine and chapter entries into a fresh TableOfContent.
 */
package com.rentalio.epubreader.BackgroundWorker;

import android.content.Context;

import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.datamodel.TableOfContent;

/**
 * Builds a book's table of contents for the screen it is read on.
 */
public class TocBuilder {

    private static TocBuilder instance;
    private int screenHeight;
    private int screenWidth;
    private String bookType;

    /**
     * Created on the first call and shared afterwards, so screen sizes set by one caller persist
     * for the next.
     */
    public static TocBuilder getInstance() {
        if (instance == null) {
            instance = new TocBuilder();
        }
        return instance;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    /**
     * The book's spine and its NCX or nav entries.
     */
    public TableOfContent buildToc(BookVO book, Context context) throws NoReadableBookException {
        // Parsing failures propagate as NoReadableBookException, and no TableOfContent is
        // returned.
        BookEngine engine = new BookEngine(context, book.getBookType(), book.getBookPath());
        TableOfContent toc = new TableOfContent();
        toc.getSpines().addAll(engine.getSpines());
        toc.getChapterList().addAll(engine.getChapterList());
        return toc;
    }
}
