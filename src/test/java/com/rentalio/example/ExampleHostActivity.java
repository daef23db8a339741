/*
 * Embeds the reader fragment in a bare FrameLayout and opens a book once the reader says it is
 * attached. Opening sends an OpenBookAction on the RxBus, with book information read from the
 * intent extras on each call. When the reader reports the loaded book, the activity hands it a
 * two-child seek-bar holder and a bookmark view. The remaining callbacks store their arguments in
 * public fields for tests to read.
 */
package com.rentalio.example;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.rentalio.commons.datamodel.IPage;
import com.rentalio.commons.renderClient.OnPlayerEventsListener;
import com.rentalio.commons.renderClient.action.OpenBookAction;
import com.rentalio.commons.renderClient.bus.RxBus;
import com.rentalio.commons.sdkDatamodel.ClientBookInfoInterface;
import com.rentalio.customui.bookmark.BookMarkView;
import com.rentalio.customui.interfaces.ISliderChangeListner;
import com.rentalio.customui.pagescrollseekbar.PageScrollSeekbar;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.reflowableViewPager.ReflowableReaderFragment;

import java.util.ArrayList;

/**
 * The host's part: an app screen that embeds the reader, opens the extracted EPUB folder named by
 * the "bookPath" extra (encrypted with the "encryptType" extra, when given) and hands the reader
 * its page-scroll seek bar and bookmark view. It keeps what the reader told it.
 */
public class ExampleHostActivity extends FragmentActivity implements OnPlayerEventsListener, ISliderChangeListner {

    /**
     * Public so that tests and the harness can reach the fragment and the values the reader
     * reported.
     */
    public ReflowableReaderFragment reader;
    public BookVO loadedBook;
    public ArrayList<String> cfis;
    public String firstCfi;
    public String sliderChapter;
    public String sliderChapterNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        // A generated id gives the fragment transaction a container it can address.
        root.setId(View.generateViewId());
        setContentView(root);
        reader = new ReflowableReaderFragment();
        getSupportFragmentManager().beginTransaction().add(root.getId(), reader).commit();
    }

    @Override
    public void onReaderAttached() {
        String bookPath = getIntent().getStringExtra("bookPath");
        String encryptType = getIntent().getStringExtra("encryptType");
        RxBus.getInstance().send(new OpenBookAction(new ClientBookInfoInterface() {
            @Override
            public boolean isEncrypt() {
                // Encryption is assumed exactly when an "encryptType" extra was given. A null
                // extra means a plain book.
                return encryptType != null;
            }

            @Override
            public String encryptType() {
                return encryptType;
            }

            @Override
            public long getBookID() {
                // The book id is fixed at 1.
                return 1;
            }

            @Override
            public String getBookPath() {
                return bookPath;
            }
        }));
    }

    @Override
    public void onBookLoaded(BookVO book) {
        // open() polls this field, so it is set before anything else in the callback.
        loadedBook = book;
        // Child order matters: index 0 is the seek bar and index 1 its percentage text, as
        // ReaderHarness.seekBarPart reads them.
        LinearLayout seekBarView = new LinearLayout(this);
        seekBarView.setOrientation(LinearLayout.VERTICAL);
        seekBarView.addView(new PageScrollSeekbar(this));
        seekBarView.addView(new TextView(this));
        reader.setPageScrollSeekbarView(seekBarView, this);
        reader.addBookmarkView(new BookMarkView(this), "0");
    }

    @Override
    public void onPageChanged(int pageIndex, IPage[] pages) {
    }

    @Override
    public void onCfidReceived(ArrayList<String> cfiList, String firstCfi) {
        // Only the list is kept; the firstCfi argument is not stored here.
        this.cfis = cfiList;
    }

    @Override
    public void getFirstCFIOnCurrentPage(String firstCfi) {
        this.firstCfi = firstCfi;
    }

    @Override
    public void pageScrollSeekBarProgresChanged(String chapterName, String pageNumber, int motion) {
        // The latest slider position's chapter name and page number. The motion value is not kept.
        sliderChapter = chapterName;
        sliderChapterNumber = pageNumber;
    }
}
