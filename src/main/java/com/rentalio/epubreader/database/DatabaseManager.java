/*
 * Opens one SQLite database through a lazily created singleton. It holds a table of CFIs per book
 * and user and a table of bookmarks per book, user and folio. insertCFIJson writes one CFI row
 * from a spine item and its content; getBookMarkOnPage reads one page's bookmarks back as
 * BookMarkVO objects.
 */
package com.rentalio.epubreader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.datamodel.CFIContentVO;
import com.rentalio.customui.datamodel.CFIItemVO;

import java.util.ArrayList;

/**
 * The reader's SQLite store: the CFI index of each book and the users' bookmarks.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static DatabaseManager instance;

    private DatabaseManager(Context context) {
        super(context, "epubreader.db", null, 1);
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, so the singleton does not keep an activity alive; the
            // method is synchronized so that two first calls do not create two helpers.
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. Neither table has a key, so the same
        // entry inserted twice is stored twice.
        db.execSQL("CREATE TABLE cfi (book_id INTEGER, user_id TEXT, idref TEXT, href TEXT, cfi TEXT, cfi_index INTEGER)");
        db.execSQL("CREATE TABLE bookmark (book_id INTEGER, user_id TEXT, folio_id TEXT, title TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores one CFI entry of item as the index-th CFI of the book.
     */
    public void insertCFIJson(long bookId, String userId, CFIItemVO item, CFIContentVO content, int index) {
        ContentValues row = new ContentValues();
        row.put("book_id", bookId);
        row.put("user_id", userId);
        row.put("idref", item.getIdref());
        row.put("href", item.getHref());
        row.put("cfi", content.getCFI());
        row.put("cfi_index", index);
        getWritableDatabase().insert("cfi", null, row);
    }

    /**
     * The user's bookmarks on one page of the book.
     */
    public ArrayList<BookMarkVO> getBookMarkOnPage(String userId, String folioId, long bookId) {
        ArrayList<BookMarkVO> bookmarks = new ArrayList<>();
        // The bound arguments are strings; the book ID still matches the INTEGER column because
        // SQLite converts the text to a number there. The cursor closes when the block ends, and
        // no match gives an empty list.
        try (Cursor cursor = getReadableDatabase().query("bookmark", new String[]{"folio_id", "title"},
                "user_id = ? AND folio_id = ? AND book_id = ?", new String[]{userId, folioId, String.valueOf(bookId)},
                null, null, null)) {
            while (cursor.moveToNext()) {
                BookMarkVO bookmark = new BookMarkVO();
                bookmark.setFolioID(cursor.getString(0));
                bookmark.setTitle(cursor.getString(1));
                bookmarks.add(bookmark);
            }
        }
        return bookmarks;
    }
}
