/*
 * Robolectric tests of opening a book. They cover chapter names and titles loaded from the sample
 * book, a chapter chosen while loading is still pending, and a folder with no book. They also
 * cover a table of contents taken from an EPUB 3 navigation document and the quoting rules of
 * JsCallBuilder. Tests that need the reader go through ReaderHarness after reset.
 */
package com.rentalio.epubreader.reflowableViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;

import com.rentalio.epubreader.BackgroundWorker.BookEngine;
import com.rentalio.epubreader.JsCallBuilder;
import com.rentalio.epubreader.Utility.ReaderDataHolder;
import com.rentalio.epubreader.datamodel.ReflowChapter;
import com.rentalio.epubreader.datamodel.TableOfContent;
import com.rentalio.epubreader.fixedepubreader.enums.BOOK_TYPE;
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
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class OpenBookTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        ReaderHarness.reset();
    }

    @Test
    public void openBookActionLoadsChaptersWithTheirTitlesAndShowsTheFirst() {
        ExampleHostActivity host = ReaderHarness.open(ReaderHarness.SAMPLE_BOOK, null);

        ArrayList<String> titles = new ArrayList<>();
        for (ReflowChapter chapter : host.loadedBook.getAllPageColl()) {
            titles.add(chapter.getChapterName() + "=" + chapter.getChaptertittle());
        }
        assertEquals("[ch1.xhtml=The Harbour, ch2.xhtml=The Lighthouse, ch3.xhtml=The Return]", titles.toString());
        assertEquals("file://" + ReaderHarness.SAMPLE_BOOK + "/OEBPS/ch1.xhtml",
                shadowOf(ReaderHarness.visibleChapter().getReaderView()).getLastLoadedUrl());
    }

    @Test
    public void aChapterChosenBeforeTheBookHasLoadedBecomesCurrentOnceItHas() {
        CountDownLatch loading = new CountDownLatch(1);
        // Occupies AsyncTask's serial executor until the latch opens, so work queued on it behind
        // this task cannot run yet and the pager can be moved to position 1 first.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                loading.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        try {
            ExampleHostActivity host = ReaderHarness.start(ReaderHarness.SAMPLE_BOOK, null).get();
            ReaderHarness.idleUntil(() -> ReflowableReaderFragment.getReflowPager() != null
                    && ReflowableReaderFragment.getReflowPager().getAdapter() != null);
            ReflowableReaderFragment.getReflowPager().setCurrentItem(1, false);
            loading.countDown();
            ReaderHarness.idleUntil(() -> host.loadedBook != null);
            // The position chosen before loading finished is the one that becomes current, not the
            // first chapter.
            assertEquals("ch2.xhtml", ReaderDataHolder.getInstance().getCurrentPage().getChapterName());
        } finally {
            // Also released here so a failed assert never leaves the shared serial executor
            // blocked for later tests.
            loading.countDown();
        }
    }

    @Test
    public void folderWithoutBookIsNeverOpened() throws Exception {
        ExampleHostActivity host = ReaderHarness.start(temp.getRoot().getPath(), null).get();
        // The sleep leaves time for any background opening to run; host.loadedBook must still be
        // null afterwards.
        Thread.sleep(300);
        ReaderHarness.idle();
        assertNull(host.loadedBook);
    }

    @Test
    public void navDocumentGivesTheTocWhenThereIsNoNcx() throws Exception {
        File book = temp.newFolder("nav");
        Files.createDirectories(new File(book, "META-INF").toPath());
        // A minimal package: container.xml points at package.opf, whose manifest has a nav item
        // and one chapter that the spine lists; no NCX file exists.
        Files.write(new File(book, "META-INF/container.xml").toPath(), ("<container><rootfiles>"
                + "<rootfile full-path=\"package.opf\"/></rootfiles></container>").getBytes());
        Files.write(new File(book, "package.opf").toPath(), ("<package xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<metadata><dc:identifier>id-1</dc:identifier></metadata><manifest>"
                + "<item id=\"nav\" href=\"nav.xhtml\" properties=\"nav\"/><item id=\"a\" href=\"text/a.xhtml\"/></manifest>"
                + "<spine><itemref idref=\"a\"/></spine></package>").getBytes());
        Files.write(new File(book, "nav.xhtml").toPath(),
                "<html><body><nav><ol><li><a href=\"text/a.xhtml#s1\"> Start </a></li></ol></nav></body></html>".getBytes());

        BookEngine engine = new BookEngine(RuntimeEnvironment.getApplication(), BOOK_TYPE.EPUB, book.getPath());

        assertEquals(book.getPath(), engine.getBaseUrl());
        assertEquals("id-1", engine.getIdentifier());
        assertEquals("[text/a.xhtml]", engine.getSpines().toString());
        TableOfContent.ChapterEntry entry = engine.getChapterList().get(0);
        // The nav link's #s1 fragment is dropped from the href, and the spaces around Start are
        // trimmed from the title.
        assertEquals("text/a.xhtml Start", entry.getHref() + " " + entry.getTitle());
    }

    @Test
    public void jsCallsQuoteStringsAndWriteNullAndNumbersPlain() {
        // The embedded quote is escaped with a backslash inside the quoted string, 2 and true go
        // in bare, and null is written as null.
        assertEquals("f(\"a\\\"b\",2,true,null)", JsCallBuilder.build("f", "a\"b", 2, true, null));
    }
}
