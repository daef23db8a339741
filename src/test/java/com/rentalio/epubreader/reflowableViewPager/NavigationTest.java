/*
 * Robolectric tests of how bus actions, chapter links, highlights and search results move the
 * chapter pager and tell the target chapter's page where to go. setUp opens the sample book. send
 * posts an action on RxBus and idles the main looper so it is handled before the asserts. The
 * script each chapter's page last received is read through ReaderHarness.lastScript.
 */
package com.rentalio.epubreader.reflowableViewPager;

import static com.rentalio.epubreader.reflowableViewPager.ReaderHarness.chapter;
import static com.rentalio.epubreader.reflowableViewPager.ReaderHarness.idle;
import static com.rentalio.epubreader.reflowableViewPager.ReaderHarness.lastScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.renderClient.action.ChapterChangedAction;
import com.rentalio.commons.renderClient.action.ElasticSearchStateAction;
import com.rentalio.commons.renderClient.action.HighlightNavigationAction;
import com.rentalio.commons.renderClient.action.OpenChapterAction;
import com.rentalio.commons.renderClient.action.SearchAction;
import com.rentalio.commons.renderClient.bus.RxBus;
import com.rentalio.customui.datamodel.HighlightVO;
import com.rentalio.customui.datamodel.SearchItemVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private ReflowablePlayerViewpager pager;

    @Before
    public void setUp() throws Exception {
        ReaderHarness.reset();
        ReaderHarness.open(ReaderHarness.SAMPLE_BOOK, null);
        pager = ReflowableReaderFragment.getReflowPager();
    }

    private void send(Object action) {
        RxBus.getInstance().send(action);
        idle();
    }

    private String loadedUrl(int position) {
        return shadowOf(chapter(position).getReaderView()).getLastLoadedUrl();
    }

    /**
     * The chapter's page finishes loading once the reader's wait for it is over.
     */
    private void finishLoading(int position) {
        // Idles 4000 ms so the reader's wait is over, then fires onPageFinished for the URL the
        // chapter actually loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        WebView view = chapter(position).getReaderView();
        shadowOf(view).getWebViewClient().onPageFinished(view, loadedUrl(position));
    }

    @Test
    public void openChapterOpensTheSpineAtTheFolio() {
        send(new OpenChapterAction("ch3.xhtml", "p3-2"));
        assertEquals(2, pager.getCurrentItem());
        assertTrue(loadedUrl(2).endsWith("/OEBPS/ch3.xhtml"));
        finishLoading(2);
        // The folio reaches the page once it finishes loading. The second open of the already
        // loaded ch3 runs navigateToFolio without another finishLoading.
        assertEquals("navigateToFolio(\"p3-2\")", lastScript(chapter(2).getReaderView()));

        send(new OpenChapterAction("ch3.xhtml", "p3-1"));
        assertEquals("navigateToFolio(\"p3-1\")", lastScript(chapter(2).getReaderView()));
    }

    @Test
    public void anUnknownChapterOpensTheFirst() {
        pager.setCurrentItem(2, false);
        idle();
        // A file name not in the spine falls back to position 0, even when starting from position
        // 2.
        send(new OpenChapterAction("missing.xhtml", null));
        assertEquals(0, pager.getCurrentItem());
        assertTrue(loadedUrl(0).endsWith("/OEBPS/ch1.xhtml"));
    }

    @Test
    public void aChapterLinkAndChapterChangedOpenTheirChapter() {
        WebView view = chapter(0).getReaderView();
        String base = "file://" + ReaderHarness.SAMPLE_BOOK + "/OEBPS/";
        // true means the reader handles the in-book link itself and moves to ch3; the #p3-2
        // fragment does not affect the position. An outside https link returns false, so the
        // WebView loads it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, base + "ch3.xhtml#p3-2"));
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(false, shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.org/"));

        send(new ChapterChangedAction("ch2.xhtml", null));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aHighlightOpensItsChapterByTitleOrFileAtItsWords() {
        HighlightVO highlight = new HighlightVO();
        highlight.setChapterName("The Return");
        highlight.setStartWordId("p3-1");
        highlight.setEndWordId("p3-2");
        // The chapter is found by its title The Return, and the start and end word ids are joined
        // with an underscore into one folio.
        send(new HighlightNavigationAction(highlight));
        assertEquals(2, pager.getCurrentItem());
        finishLoading(2);
        assertEquals("navigateToFolio(\"p3-1_p3-2\")", lastScript(chapter(2).getReaderView()));

        // The file name without its extension also finds the chapter.
        highlight.setChapterName("ch2");
        send(new HighlightNavigationAction(highlight));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aSearchResultMovesToItsChapterUnlessTheTextIsEmpty() {
        SearchItemVO result = new SearchItemVO();
        result.setChapterName("ch2.xhtml");
        // Search index 4 is stored as position 5, one more. The search text and the page text are
        // kept in GlobalDataManager.
        result.setSearchIndex(4);
        result.set_pageTextData("to light the lamp");
        send(new SearchAction(false, result, "lamp"));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("lamp|to light the lamp|5", GlobalDataManager.getInstance().getSearchText() + "|"
                + GlobalDataManager.getInstance().getSearchInput() + "|" + GlobalDataManager.getInstance().getCurrentElasticSearchPositionReflow());

        result.setChapterName("ch3.xhtml");
        // With an empty search text and false, the pager stays on ch2. With true it moves to ch3,
        // but the stored search text stays lamp.
        send(new SearchAction(false, result, ""));
        assertEquals(1, pager.getCurrentItem());
        send(new SearchAction(true, result, "boat"));
        assertEquals(2, pager.getCurrentItem());
        assertEquals("lamp", GlobalDataManager.getInstance().getSearchText());

        send(new ElasticSearchStateAction(false));
        assertEquals(false, GlobalDataManager.getInstance().isElasticSearchActive());
    }
}
