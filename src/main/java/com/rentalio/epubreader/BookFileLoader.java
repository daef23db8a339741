/*
 * Runs BookEngine on a worker thread and copies the book's ID, path, type and encryption flag into
 * the shared BookVO. It then records the base URL and identifier in SDKManager and in preferences.
 * onPostExecute calls initReader only on success.
 */
package com.rentalio.epubreader;

import android.content.Context;
import android.os.AsyncTask;

import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.epubreader.BackgroundWorker.BookEngine;
import com.rentalio.epubreader.Utility.ReaderDataHolder;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.fixedepubreader.enums.BOOK_TYPE;

import com.rentalio.epubreader.BackgroundWorker.NoReadableBookException;

/**
 * Loads an extracted EPUB's package data into the session, then hands over to the reader on the
 * main thread. A folder without a book leaves the reader waiting.
 */
public class BookFileLoader extends AsyncTask<Void, Void, Boolean> {

    /**
     * Told once the book's data is in place.
     */
    public interface LoadListener {
        void initReader();
    }

    private final Context context;
    private final LoadListener listener;
    private final long bookId;
    private final String bookPath;
    private final boolean encrypt;

    public BookFileLoader(Context context, LoadListener listener, long bookId, String bookPath, boolean encrypt) {
        this.context = context;
        this.listener = listener;
        this.bookId = bookId;
        this.bookPath = bookPath;
        this.encrypt = encrypt;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // The engine's spine and table of contents are discarded here; only its base URL and
            // identifier are kept.
            BookEngine engine = new BookEngine(context, BOOK_TYPE.EPUB, bookPath);
            // Filled in place: this is the object ReaderDataHolder hands to the rest of the
            // reader.
            BookVO book = ReaderDataHolder.getInstance().getBookVO();
            book.setBookID(bookId);
            book.setBookPath(bookPath);
            book.setBookType(BOOK_TYPE.EPUB);
            book.setEncrypt(encrypt);
            SDKManager.getInstance().setBaseUrlReflowableEpub(engine.getBaseUrl());
            // The key is the ID followed by baseUrl, e.g. book 42 gives 42baseUrl.
            context.getSharedPreferences("EpubPlayer", Context.MODE_PRIVATE).edit()
                    .putString(bookId + "baseUrl", engine.getBaseUrl()).apply();
            SDKManager.getInstance().setCurrentBookISBN(engine.getIdentifier());
            return true;
        } catch (NoReadableBookException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean loaded) {
        // Runs on the main thread, so initReader can work with views.
        if (loaded) {
            listener.initReader();
        }
    }
}
