/*
 * Drives the reflowable reader through the example host under Robolectric and checks what reaches
 * its chapters, settings and bottom bar. Each test starts from cleared statics, opens the sample
 * book and reports chapter 0 as laid out in 3 pages of 800 px. Actions go out on the RxBus, and
 * the main looper is then idled so the reader's handlers have run before anything is asserted.
 * JavaScript does not run, so results are read from the last script each chapter WebView
 * evaluated, from the "setting_panel_pref" shared preferences and from the bottom-bar views.
 */
package com.rentalio.epubreader.reflowableViewPager;

import static com.rentalio.epubreader.reflowableViewPager.ReaderHarness.chapter;
import static com.rentalio.epubreader.reflowableViewPager.ReaderHarness.idle;
import static com.rentalio.epubreader.reflowableViewPager.ReaderHarness.lastScript;
import static com.rentalio.epubreader.reflowableViewPager.ReaderHarness.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rentalio.commons.renderClient.action.AlignValueAction;
import com.rentalio.commons.renderClient.action.BackgroundToggleAction;
import com.rentalio.commons.renderClient.action.FontSizeAction;
import com.rentalio.commons.renderClient.action.FontSizeChangeAction;
import com.rentalio.commons.renderClient.action.HighlightColorAction;
import com.rentalio.commons.renderClient.action.HighlightViewAction;
import com.rentalio.commons.renderClient.action.MarginAction;
import com.rentalio.commons.renderClient.action.ModeAction;
import com.rentalio.commons.renderClient.action.ModeResponseAction;
import com.rentalio.commons.renderClient.action.NextPageAction;
import com.rentalio.commons.renderClient.action.PreviousPageAction;
import com.rentalio.commons.renderClient.action.RefreshPagesAction;
import com.rentalio.commons.renderClient.action.SepiaModeAction;
import com.rentalio.commons.renderClient.action.SpaceAction;
import com.rentalio.commons.renderClient.action.TimeLeftAction;
import com.rentalio.commons.renderClient.bus.RxBus;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.ReaderDataHolder;
import com.rentalio.epubreader.Utility.Utils;
import com.rentalio.example.ExampleHostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    private ExampleHostActivity host;
    private ReflowablePlayerViewpager pager;

    @Before
    public void setUp() throws Exception {
        // Cleared before opening, so that singletons and the static pager from an earlier test
        // cannot leak into this one.
        ReaderHarness.reset();
        host = ReaderHarness.open(ReaderHarness.SAMPLE_BOOK, null);
        pager = ReflowableReaderFragment.getReflowPager();
        // Page 1 of 3 at an 800 px viewport. The "1/3" bottom-bar text and every page-turn
        // expectation start from this report.
        layOut(chapter(0), 1, 3, 800);
    }

    /**
     * Idling after the send lets work the handlers posted to the main thread finish before the
     * caller asserts.
     */
    private void send(Object action) {
        RxBus.getInstance().send(action);
        idle();
    }

    private String bottomBar() {
        return ((TextView) host.findViewById(R.id.pageDetails)).getText().toString();
    }

    private int barColor() {
        return ((ColorDrawable) host.findViewById(R.id.readerDetailBottomBar).getBackground()).getColor();
    }

    /**
     * Keys are "_1" followed by the suffix passed in; for example, "_font_size" reads
     * "_1_font_size".
     */
    private String setting(String key) {
        return Utils.getSharedPreferenceStringValue(host, "setting_panel_pref", "_1" + key, null);
    }

    @Test
    public void nextPageTurnsInsideTheChapterThenSkipsChaptersWithoutPages() {
        assertEquals("Page:\t1/3  |  Loading..", bottomBar());
        // Page 1 of 3 becomes 2 inside the same chapter: the chapter is told goToPage(2) and the
        // bar shows 2/3.
        send(new NextPageAction());
        assertEquals(2, chapter(0).getCurrentPageNumber());
        assertEquals("goToPage(2)", lastScript(chapter(0).getReaderView()));
        assertEquals("Page:\t2/3  |  Loading..", bottomBar());

        // Switching without smooth scrolling creates chapter 2 at once, so it can take its own
        // layout report. Chapter 1 never gets one.
        pager.setCurrentItem(2, false);
        idle();
        layOut(chapter(2), 1, 2, 800);
        pager.setCurrentItem(0);
        idle();
        // From the last page (3 of 3), the next page lands on item 2. Chapter 1 is passed over
        // because it has no page information.
        layOut(chapter(0), 3, 3, 800);
        send(new NextPageAction());
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void previousPageOnAFirstPageOpensThePreviousChapterAtItsLastPage() {
        pager.setCurrentItem(1);
        idle();
        // Chapter 1 sits on page 1 of 2. Going back opens chapter 0 at page 3, the count from
        // setUp's report.
        layOut(chapter(1), 1, 2, 800);
        send(new PreviousPageAction());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(3, chapter(0).getCurrentPageNumber());
    }

    @Test
    public void fontSizeIsSavedAndAppliedToTheChapterItsNeighbourAndLaterLoads() {
        // Index 2 is stored and applied as "textSizeThree". The neighbouring chapter 1 gets
        // applyFontSize directly.
        send(new FontSizeAction(2));
        assertEquals("textSizeThree", setting("_font_size"));
        assertEquals("applyFontSize(\"textSizeThree\")", lastScript(chapter(1).getReaderView()));
        // Firing onPageFinished on chapter 0 shows that a fresh load passes the saved size, along
        // with the "Day" theme, to initChapter.
        shadowOf(chapter(0).getReaderView()).getWebViewClient().onPageFinished(chapter(0).getReaderView(), "");
        assertEquals(true, lastScript(chapter(0).getReaderView()).endsWith("initChapter(true,0,\"textSizeThree\",\"Day\",\"\",\"0\")"));

        // The change action maps 4 to "textSizeFive", and 7 ends up as "textSizeOne", as asserted.
        send(new FontSizeChangeAction(4));
        assertEquals("textSizeFive", setting("_font_size"));
        send(new FontSizeChangeAction(7));
        assertEquals("textSizeOne", setting("_font_size"));
    }

    @Test
    public void nightAndSepiaThemesAreSavedAndColourTheBarAndChapter() {
        // Night mode is saved and sent to the chapter. The bar colour is read only after a new
        // page report (page 2 of 3).
        send(new BackgroundToggleAction(true, "#000000"));
        assertEquals("Night", setting("_day_night_mode"));
        assertEquals("applyTheme(\"Night\")", lastScript(chapter(0).getReaderView()));
        layOut(chapter(0), 2, 3, 800);
        assertEquals(Color.parseColor("#222222"), barColor());

        send(new SepiaModeAction(true));
        assertEquals("Sepia", setting("_day_night_mode"));
        assertEquals(Color.parseColor("#FAF3E8"), barColor());
        // Turning sepia off leaves the bar white rather than the earlier night colour.
        send(new SepiaModeAction(false));
        assertEquals(Color.WHITE, barColor());
    }

    @Test
    public void pageSettingsReachTheChapterScript() {
        // Captured first, so assertSame can check that the highlight view stored by the SDK is
        // this very instance.
        View chapterView = chapter(0).getReaderView();
        send(new AlignValueAction("centerAlign"));
        assertEquals("centerAlign", setting("_text_alignment_mode"));
        assertEquals("applyAlignment(\"centerAlign\")", lastScript(chapter(1).getReaderView()));
        send(new MarginAction("20"));
        assertEquals("applyMargin(\"20\")", lastScript(chapter(1).getReaderView()));
        send(new SpaceAction("1.5"));
        assertEquals("applyLineSpacing(\"1.5\")", lastScript(chapter(0).getReaderView()));
        send(new ModeAction("scroll"));
        assertEquals("applyMode(\"scroll\")", lastScript(chapter(0).getReaderView()));
        // 0xFFFFFF00 reaches the page as "#FFFF00": the alpha byte is dropped and the RGB is
        // written as six hex digits.
        send(new HighlightColorAction(0xFFFFFF00));
        assertEquals("setHighlightColor(\"#FFFF00\")", lastScript(chapter(0).getReaderView()));
        send(new HighlightViewAction(chapterView));
        assertSame(chapterView, SDKManager.getInstance().getHighlightView());

        // Blanking the page first means the later URL check can only pass if the refresh reloaded
        // the chapter file.
        chapter(0).getReaderView().loadUrl("about:blank");
        send(new RefreshPagesAction());
        assertEquals(true, shadowOf(chapter(0).getReaderView()).getLastLoadedUrl().endsWith("/OEBPS/ch1.xhtml"));

        // Giving the second chapter of the list moves the pager to item 1 and sends that chapter
        // applyModeResponse("1",false).
        send(new ModeResponseAction(ReaderDataHolder.getInstance().getChapterList().get(1)));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("applyModeResponse(\"1\",false)", lastScript(chapter(1).getReaderView()));
    }

    @Test
    public void timeLeftShowsInTheBottomBar() {
        send(new TimeLeftAction("12 min left"));
        TextView timeLeft = host.findViewById(R.id.pageReadTimeDetails);
        assertEquals("12 min left", timeLeft.getText().toString());
        assertEquals(View.VISIBLE, timeLeft.getVisibility());
    }

    @Test
    public void theMeasuredBookReopensAtTheLastVisibleChapterAndKeepsItOnRotation() throws Exception {
        // Measured heights of 1400, 700 and 2100 px sum to 4200, the seek-bar maximum that is
        // checked after reopening.
        ReaderHarness.measure(host, "1400", "700", "2100");
        pager.setCurrentItem(2, false);
        idle();
        // Moving to item 2 saves that position as JSON with chapter_id "2".
        assertEquals("{\"chapter_id\":\"2\"}", setting("_last_page_reflowable"));
        // A configuration change stands in for rotation, and the pager must stay on item 2.
        host.reader.onConfigurationChanged(new Configuration());
        assertEquals(2, ReflowableReaderFragment.getReflowPager().getCurrentItem());

        // The activity is destroyed and the statics are cleared, so on reopening only the saved
        // preference can restore chapter 3 (ch3.xhtml) and the measured 4200.
        ReaderHarness.controller.pause().stop().destroy();
        ReaderHarness.reset();
        ExampleHostActivity reopened = ReaderHarness.open(ReaderHarness.SAMPLE_BOOK, null);
        assertEquals(2, ReflowableReaderFragment.getReflowPager().getCurrentItem());
        assertEquals(true, shadowOf(ReaderHarness.visibleChapter().getReaderView()).getLastLoadedUrl().endsWith("ch3.xhtml"));
        assertEquals(4200, ((SeekBar) ReaderHarness.seekBarPart(reopened, 0)).getMax());
    }
}
