/*
 * Robolectric tests of three things: the CFI index stored when a book opens, the CFIs a chapter
 * page reports back to the host, and stored bookmarks showing on their chapter. Each test starts
 * from ReaderHarness.reset and opens the sample book through the harness where it needs the
 * reader. Results are checked in shared preferences, the database, the SDK singleton or the host's
 * views.
 */
package com.rentalio.epubreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.rentalio.commons.Constants.Constants;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.customui.bookmark.BookMarkView;
import com.rentalio.epubreader.Utility.ReaderDataHolder;
import com.rentalio.epubreader.Utility.Utils;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.reflowableViewPager.ReaderHarness;
import com.rentalio.example.ExampleHostActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class CfiAndBookmarkTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        ReaderHarness.reset();
    }

    /**
     * Null when no count was ever written, which is how the second test tells that neither import
     * stored anything.
     */
    private String savedCount() {
        return Utils.getSharedPreferenceStringValue(RuntimeEnvironment.getApplication(), "kitabooSDKPreference", Constants.NUMBER_OF_CFI, null);
    }

    @Test
    public void openingTheBookStoresItsCfiIndexAndCount() {
        ReaderHarness.open(ReaderHarness.SAMPLE_BOOK, null);
        // The import finishes in the background, so the harness idles until the SDK reports all 8
        // entries before the preference and the table are read.
        ReaderHarness.idleUntil(() -> SDKManager.getInstance().getTotalNumberOfCFI() == 8);
        assertEquals("8", savedCount());
        try (Cursor rows = DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(
                "SELECT count(*), max(cfi_index) FROM cfi WHERE book_id = 1", null);
             Cursor fifth = DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(
                     "SELECT idref, href, cfi FROM cfi WHERE cfi_index = 5", null)) {
            rows.moveToFirst();
            // Eight rows for book 1 whose largest cfi_index is also 8.
            assertEquals("8 8", rows.getInt(0) + " " + rows.getInt(1));
            fifth.moveToFirst();
            assertEquals("ch2 ch2.xhtml epubcfi(/6/4!/4/4)", fifth.getString(0) + " " + fifth.getString(1) + " " + fifth.getString(2));
        }
    }

    @Test
    public void aBookWithoutIndexOrAFolderWithoutBookLeavesTheCountUntouched() throws Exception {
        Path copy = temp.newFolder("book").toPath();
        Path sample = Paths.get(ReaderHarness.SAMPLE_BOOK);
        try (Stream<Path> files = Files.walk(sample)) {
            // The cast turns the stream into an Iterable for the for-each. Files.walk lists each
            // directory before what it holds, so folders exist before their files are copied.
            // REPLACE_EXISTING is needed because the walk's root maps onto the folder already
            // created.
            for (Path file : (Iterable<Path>) files::iterator) {
                if (!file.endsWith("cfi-index.json")) {
                    Files.copy(file, copy.resolve(sample.relativize(file).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // doInBackground is called directly, so both imports finish on the test thread. Book ids 2
        // and 3 keep them apart from book 1; one folder lacks only the index file and the other is
        // empty.
        new CfiIndexImportTask(RuntimeEnvironment.getApplication(), 2, copy.toString()).doInBackground();
        new CfiIndexImportTask(RuntimeEnvironment.getApplication(), 3, temp.newFolder("empty").getPath()).doInBackground();
        assertEquals(null, savedCount());
        assertEquals(0, SDKManager.getInstance().getTotalNumberOfCFI());
    }

    @Test
    public void theHostReceivesTheCfisThePageReports() {
        ExampleHostActivity host = ReaderHarness.open(ReaderHarness.SAMPLE_BOOK, null);
        // Feeds the bridge the JSON array text a page would send; host.cfis then holds the parsed
        // list and firstCfi its first element.
        ReaderHarness.bridge(ReaderHarness.visibleChapter()).onCfis("[\"epubcfi(/6/2!/4/2)\",\"epubcfi(/6/2!/4/4)\"]");
        ReaderHarness.idle();
        assertEquals("[epubcfi(/6/2!/4/2), epubcfi(/6/2!/4/4)]", host.cfis.toString());
        assertEquals("epubcfi(/6/2!/4/2)", host.firstCfi);
    }

    @Test
    public void aStoredBookmarkAppearsOnItsChapterAndTheBookmarkViewShows() {
        // Written before the book opens so the reader finds it while loading. The asserts show
        // folio_id 1 landing on chapter list index 1, leaving index 0 without bookmarks.
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO bookmark (book_id, user_id, folio_id, title) VALUES (?, ?, ?, ?)", new Object[]{1, "", "1", "Lamp"});
        SDKManager.getInstance().setBookmarkEnable(true);
        ExampleHostActivity host = ReaderHarness.open(ReaderHarness.SAMPLE_BOOK, null);

        assertEquals(0, ReaderDataHolder.getInstance().getChapterList().get(0).getBookmarks().size());
        assertEquals("Lamp", ReaderDataHolder.getInstance().getChapterList().get(1).getBookmarks().get(0).getTitle());
        ViewGroup strip = host.findViewById(R.id.bookmarkviewlayout);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertTrue(strip.getChildAt(0) instanceof BookMarkView);
    }
}
