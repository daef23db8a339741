package com.rentalio.epubreader.reflowableViewPager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.rentalio.commons.KitabooSDKModel;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.renderClient.bus.RxBus;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.BackgroundWorker.TocBuilder;
import com.rentalio.epubreader.Utility.ReaderDataHolder;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.example.ExampleHostActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Starts the example host on a book under Robolectric and acts as the pages' JavaScript.
 */
public final class ReaderHarness {

    public static final String SAMPLE_BOOK = new File("src/test/resources/sample-book").getAbsolutePath();

    /**
     * Forgets what an earlier run left in the SDK's singletons and the reader's statics.
     */
    public static void reset() throws Exception {
        // an earlier test's background work ends first
        while (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
            Thread.sleep(10);
        }
        for (Class<?> type : new Class<?>[]{KitabooSDKModel.class, GlobalDataManager.class, RxBus.class, SDKManager.class,
                ReaderDataHolder.class, TocBuilder.class, DatabaseManager.class}) {
            set(type, "instance", null);
        }
        for (String field : new String[]{"pagerAdapter", "reflowPager", "pageSeekBar", "bookMarkView"}) {
            set(ReflowableReaderFragment.class, field, null);
        }
        ReflowableReaderFragment.seekOffset = -1;
        ReflowableReaderFragment.scrollSource = "";
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static ActivityController<ExampleHostActivity> controller;

    public static ActivityController<ExampleHostActivity> start(String bookPath, String encryptType) {
        Intent intent = new Intent().putExtra("bookPath", bookPath).putExtra("encryptType", encryptType);
        controller = Robolectric.buildActivity(ExampleHostActivity.class, intent).setup();
        return controller;
    }

    /**
     * Starts the host on the book and waits until the reader has loaded it.
     */
    public static ExampleHostActivity open(String bookPath, String encryptType) {
        ExampleHostActivity host = start(bookPath, encryptType).get();
        idleUntil(() -> host.loadedBook != null);
        return host;
    }

    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until every chapter of the book is parsed for measuring.
     */
    public static void awaitParsing(ExampleHostActivity host) {
        idleUntil(() -> SDKManager.getInstance().getParseWebview().size() == host.reader.toc.getSpines().size());
    }

    /**
     * Acts as the hidden page for each chapter in turn: loaded, then reporting its size.
     */
    public static void measure(ExampleHostActivity host, String... sizes) {
        awaitParsing(host);
        WebView hidden = host.reader.dummyWebView;
        for (String size : sizes) {
            shadowOf(hidden).getWebViewClient().onPageFinished(hidden, "");
            fromPage(host.reader::onDocLoaded);
            fromPage(() -> host.reader.loadNextChapter(size));
        }
    }

    /**
     * Calls in as a page's script does: on a thread of its own, not the main thread.
     */
    public static void fromPage(Runnable call) {
        FutureTask<Void> task = new FutureTask<>(call, null);
        new Thread(task).start();
        try {
            task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /**
     * A child of the seek-bar view the host handed in: 0 is the bar, 1 its percentage text.
     */
    public static View seekBarPart(ExampleHostActivity host, int child) {
        ViewGroup holder = host.findViewById(R.id.ll_page_scroll_seekbar);
        return ((ViewGroup) holder.getChildAt(0)).getChildAt(child);
    }

    public static ReflowableChapterFragment chapter(int position) {
        return (ReflowableChapterFragment) ReflowableReaderFragment.getReflowPager().getAdapter()
                .instantiateItem(ReflowableReaderFragment.getReflowPager(), position);
    }

    public static ReflowableChapterFragment visibleChapter() {
        return chapter(ReflowableReaderFragment.getReflowPager().getCurrentItem());
    }

    /**
     * As the chapter's page does once laid out: its page, page count and viewport height.
     */
    public static void layOut(ReflowableChapterFragment chapter, int page, int count, int viewport) {
        bridge(chapter).onPageInfo(page, count, viewport);
        idle();
    }

    public static ReflowableChapterFragment.ChapterBridge bridge(ReflowableChapterFragment chapter) {
        return (ReflowableChapterFragment.ChapterBridge) shadowOf(chapter.getReaderView()).getJavascriptInterface("ChapterBridge");
    }

    public static String lastScript(WebView view) {
        return shadowOf(view).getLastEvaluatedJavascript();
    }
}
