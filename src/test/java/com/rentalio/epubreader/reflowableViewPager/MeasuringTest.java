/*
 * Robolectric tests of how the reader measures each chapter's height into cumulative offsets. The
 * offsets are saved per font size and scroll direction and drive the page seek bar, its label and
 * the page-count bar. setUp opens the sample book. ReaderHarness.measure reports the given sizes
 * in spine order, and table renders the offsets saved in the fontPrefs preferences under one key
 * as name[start,end] entries.
 */
package com.rentalio.epubreader.reflowableViewPager;

import static com.rentalio.epubreader.reflowableViewPager.ReaderHarness.chapter;
import static com.rentalio.epubreader.reflowableViewPager.ReaderHarness.idle;
import static com.rentalio.epubreader.reflowableViewPager.ReaderHarness.lastScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rentalio.commons.renderClient.action.FontSizeChangeAction;
import com.rentalio.commons.renderClient.action.ScrollDirectionAction;
import com.rentalio.commons.renderClient.action.SliderChangeAction;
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
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MeasuringTest {

    private ExampleHostActivity host;
    private ReflowablePlayerViewpager pager;

    @Before
    public void setUp() throws Exception {
        ReaderHarness.reset();
        host = ReaderHarness.open(ReaderHarness.SAMPLE_BOOK, null);
        pager = ReflowableReaderFragment.getReflowPager();
    }

    private void measure(String... sizes) {
        ReaderHarness.measure(host, sizes);
    }

    /**
     * Entries come out in the stored map's iteration order, which the expected strings take to be
     * spine order.
     */
    private String table(String key) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, ChapterOffset> entry : Utils.getMapObjFromSP(host, "fontPrefs", key).entrySet()) {
            text.append(entry.getKey()).append('[').append(entry.getValue().getStart()).append(',').append(entry.getValue().getEnd()).append(']');
        }
        return text.toString();
    }

    private View seekBarPart(int child) {
        return ReaderHarness.seekBarPart(host, child);
    }

    private String bottomBar() {
        return ((TextView) host.findViewById(R.id.pageDetails)).getText().toString();
    }

    private String label() {
        return ((TextView) seekBarPart(1)).getText().toString();
    }

    @Test
    public void everyChapterIsMeasuredIntoASavedTableThatAReopenTakes() throws Exception {
        // Heights 1200, 800 and 1000 add up to offsets [0,1200], [1200,2000] and [2000,3000], and
        // the seek bar's maximum becomes the 3000 total.
        measure("1200", "800", "1000");
        String measured = "ch1.xhtml[0.0,1200.0]ch2.xhtml[1200.0,2000.0]ch3.xhtml[2000.0,3000.0]";
        assertEquals(measured, table("1textSizeOne"));
        assertEquals(3000, ((SeekBar) seekBarPart(0)).getMax());
        assertEquals(View.VISIBLE, host.findViewById(R.id.ll_page_scroll_seekbar).getVisibility());
        // Lays out chapter 0 as page 1 of 2 at a page height of 800; the bar then pairs the
        // chapter's 1/2 with 1/4.
        ReaderHarness.layOut(chapter(0), 1, 2, 800);
        assertEquals("Page:\t1/2  |  1/4", bottomBar());
        // Once the first chapter is titled Cover, the next layout of it leaves the bar empty.
        ReaderDataHolder.getInstance().getChapterList().get(0).setChapterTitle("Cover");
        ReaderHarness.layOut(chapter(0), 2, 2, 800);
        assertEquals("", bottomBar());

        ReaderHarness.controller.pause().stop().destroy();
        ReaderHarness.reset();
        host = ReaderHarness.open(ReaderHarness.SAMPLE_BOOK, null);
        // The sleep gives background loading time to start before the looper is idled. An empty
        // parse map afterwards shows the saved table was reused instead of measuring again, and
        // the maximum is still 3000.
        Thread.sleep(300);
        idle();
        assertTrue(SDKManager.getInstance().getParseWebview().isEmpty());
        assertEquals(3000, ((SeekBar) seekBarPart(0)).getMax());
    }

    @Test
    public void aPartlyMeasuredBookGoesOnFromItsFirstUnmeasuredChapter() throws Exception {
        // Only ch1's height is reported before the reader is torn down and reopened.
        measure("1200");
        ReaderHarness.controller.pause().stop().destroy();
        ReaderHarness.reset();
        host = ReaderHarness.open(ReaderHarness.SAMPLE_BOOK, null);
        ReaderHarness.awaitParsing(host);
        // The hidden view's latest HTML is ch2's, so measuring resumes at the first chapter
        // missing from the saved table.
        assertTrue(shadowOf(host.reader.dummyWebView).getLastLoadDataWithBaseURL().data.contains("<title>The Lighthouse"));
        measure("800", "1000");
        assertEquals("ch1.xhtml[0.0,1200.0]ch2.xhtml[1200.0,2000.0]ch3.xhtml[2000.0,3000.0]", table("1textSizeOne"));
        assertEquals(3000, ((SeekBar) seekBarPart(0)).getMax());
    }

    @Test
    public void aHeightReportedBeforeTheNextChapterIsParsedWaitsForIt() {
        ReaderHarness.awaitParsing(host);
        // ch2 is taken out of the parse map while ch1's height of 1200 arrives, then put back.
        // After 3000 ms the hidden view has loaded ch2, so the reader held the height until the
        // parse was there instead of dropping it.
        Object second = SDKManager.getInstance().getParseWebview().remove("ch2.xhtml");
        ReaderHarness.fromPage(() -> host.reader.loadNextChapter("1200"));
        SDKManager.getInstance().getParseWebview().put("ch2.xhtml", second);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(shadowOf(host.reader.dummyWebView).getLastLoadDataWithBaseURL().data.contains("<title>The Lighthouse"));
    }

    @Test
    public void aChapterScrollMovesTheSeekBarAndItsLabel() {
        measure("1200", "800", "1000");
        pager.setCurrentItem(1, false);
        idle();
        // Chapter 1 starts at 1200, so a 300 scroll puts the bar at 1200 + 300 = 1500, which is
        // 50% of 3000.
        ReaderHarness.bridge(chapter(1)).onScroll(300);
        idle();
        assertEquals(1500, ((SeekBar) seekBarPart(0)).getProgress());
        assertEquals("50%", label());
    }

    @Test
    public void aSliderJumpOpensTheChapterAtTheOffsetAndNamesIt() {
        measure("1200", "800", "1000");
        // 2500 lies in ch3's [2000,3000] range, so chapter index 2 opens, and once its page
        // finishes it is scrolled 2500 - 2000 = 500 in.
        RxBus.getInstance().send(new SliderChangeAction(host, 2500));
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("The Return 3", host.sliderChapter + " " + host.sliderChapterNumber);
        WebView target = chapter(2).getReaderView();
        shadowOf(target).getWebViewClient().onPageFinished(target, "");
        assertEquals("scrollToOffset(500.0)", lastScript(target));
    }

    @Test
    public void draggingOnlyNamesTheChapterUnderTheThumb() {
        measure("1200", "800", "1000");
        // With the touch motion value set to 2, moving the thumb to 1500 names the chapter whose
        // range [1200,2000] holds it, but leaves the pager on chapter 0.
        SDKManager.getInstance().setSeekbarTouchMotion(2);
        ((SeekBar) seekBarPart(0)).setProgress(1500);
        idle();
        assertEquals("The Lighthouse 2", host.sliderChapter + " " + host.sliderChapterNumber);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aFontSizeChangeMeasuresTheBookAgain() {
        measure("1200", "800", "1000");
        // A new font size means new offsets. The label reads Loading until the new heights 1500,
        // 900 and 1100 arrive. They give [0,1500], [1500,2400] and [2400,3500] under a separate
        // key, and a maximum of 3500.
        RxBus.getInstance().send(new FontSizeChangeAction(1));
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("Loading", label());
        measure("1500", "900", "1100");
        assertEquals("ch1.xhtml[0.0,1500.0]ch2.xhtml[1500.0,2400.0]ch3.xhtml[2400.0,3500.0]", table("1textSizeTwo"));
        assertEquals(3500, ((SeekBar) seekBarPart(0)).getMax());
    }

    @Test
    public void aDirectionSwitchIsSavedRebuildsThePagerAndMeasuresInThatDirection() {
        ReflowablePagerAdapter before = (ReflowablePagerAdapter) pager.getAdapter();
        // false switches to horizontal paging: the choice is saved, the pager gets a new adapter
        // and the seek bar row is hidden.
        RxBus.getInstance().send(new ScrollDirectionAction(false));
        idle();
        assertEquals("HORIZONTAL", Utils.getSharedPreferenceStringValue(host, "setting_panel_pref", "_1_scroll_mode_H_V", ""));
        assertEquals(ReflowablePlayerViewpager.Direction.HORIZONTAL, pager.getDirection());
        assertNotSame(before, pager.getAdapter());
        assertEquals(View.GONE, host.findViewById(R.id.ll_page_scroll_seekbar).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        ReaderHarness.layOut(chapter(0), 1, 2, 800);
        // With innerWidth at 1000, sizes 2000, 1000 and 1000 give offsets ending at 4000, saved
        // under a key of their own. The hidden view's last script is the horizontal setup call.
        host.reader.innerWidth = 1000;
        measure("2000", "1000", "1000");
        assertEquals("Page:\t1/2  |  1/4", bottomBar());
        assertEquals("initHorizontalDirectionUpdate(true,false,false,false,0,null)", lastScript(host.reader.dummyWebView));
        assertEquals("ch1.xhtml[0.0,2000.0]ch2.xhtml[2000.0,3000.0]ch3.xhtml[3000.0,4000.0]", table("1textSizeOneHrmode;"));
    }

    /**
     * In landscape the same layout reads 1/4 and 1/8, and a later font size change has to leave
     * those counts as they were.
     */
    @Test
    @Config(qualifiers = "land")
    public void landscapePageNumbersHoldWhenTheyAreCountedAgain() {
        RxBus.getInstance().send(new ScrollDirectionAction(false));
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        ReaderHarness.layOut(chapter(0), 1, 2, 800);
        host.reader.innerWidth = 1000;
        measure("2000", "1000", "1000");
        assertEquals("Page:\t1/4  |  1/8", bottomBar());
        RxBus.getInstance().send(new FontSizeChangeAction(0));
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("Page:\t1/4  |  1/8", bottomBar());
    }
}
