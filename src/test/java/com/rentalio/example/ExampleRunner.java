package com.rentalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.rentalio.epubreader.R;
import com.rentalio.epubreader.datamodel.ReflowChapter;
import com.rentalio.epubreader.reflowableViewPager.ReaderHarness;
import com.rentalio.epubreader.reflowableViewPager.ReflowableChapterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example host on a book and prints what the reader screen holds. The book is the
 * sample book, or the extracted EPUB folder given as -Dbook=... Run it with
 * mvn -q test -Dtest=ExampleRunner [-Dbook=/path/to/folder]
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        ReaderHarness.reset();
        ExampleHostActivity host = ReaderHarness.open(System.getProperty("book", ReaderHarness.SAMPLE_BOOK), null);
        System.out.println("Book " + host.loadedBook.getBookID() + " at " + host.loadedBook.getBookPath());
        for (ReflowChapter chapter : host.loadedBook.getAllPageColl()) {
            System.out.println("Chapter " + chapter.getFolioID() + ": " + chapter.getChaptertittle() + " (" + chapter.getChapterName() + ")");
        }
        ReflowableChapterFragment visible = ReaderHarness.visibleChapter();
        System.out.println("Visible chapter's WebView: " + shadowOf(visible.getReaderView()).getLastLoadedUrl());
        // JavaScript does not run here: act as the page, laid out in 3 pages of 800 px
        ReaderHarness.layOut(visible, 1, 3, 800);
        System.out.println("Bottom bar: " + ((TextView) host.findViewById(R.id.pageDetails)).getText()
                + " | " + ((TextView) host.findViewById(R.id.pageReadTimeDetails)).getText());
    }
}
