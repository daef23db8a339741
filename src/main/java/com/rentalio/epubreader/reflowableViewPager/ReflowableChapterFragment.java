package com.rentalio.epubreader.reflowableViewPager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.rentalio.commons.KitabooSDKModel;
import com.rentalio.commons.renderClient.action.ModeResponseAction;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.epubreader.JsCallBuilder;
import com.rentalio.epubreader.JsExecutorFactory;
import com.rentalio.epubreader.Utility.ReaderDataHolder;
import com.rentalio.epubreader.Utility.Utils;
import com.rentalio.epubreader.datamodel.ReflowChapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * One chapter in a WebView, laid out by the reader script in pages (horizontal: columns one
 * viewport wide; vertical: the scroll height in viewport heights). The page reports its pages,
 * scroll position and CFIs back through the "ChapterBridge" interface.
 */
public class ReflowableChapterFragment extends Fragment {

    /**
     * The chapter viewport height the last laid-out chapter reported.
     */
    public static int viewportHeight;

    private ReflowableReaderFragment reader;
    private ArrayList<String> spines;
    private int position;
    private String baseUrl;
    private long bookId;
    private String chapterToOpen;
    private WebView webView;
    private boolean pageLoaded;
    private boolean reverseNavigation;
    private boolean layoutChanged;
    private String pendingFolio;
    private int currentPage;
    private int pageCount;

    static ReflowableChapterFragment newInstance(ReflowableReaderFragment reader, ArrayList<String> spines, int position,
                                                 String baseUrl, long bookId) {
        ReflowableChapterFragment fragment = new ReflowableChapterFragment();
        fragment.reader = reader;
        fragment.spines = spines;
        fragment.position = position;
        fragment.baseUrl = baseUrl;
        fragment.bookId = bookId;
        fragment.chapterToOpen = spines.get(position);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new ChapterBridge(), "ChapterBridge");
        webView.setWebViewClient(new ChapterWebViewClient());
        loadChapter();
        return webView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        release();
    }

    public WebView getReaderView() {
        return webView;
    }

    /**
     * The file this fragment shows, relative to the book's base URL.
     */
    public String getChapterDetail() {
        return chapterToOpen;
    }

    public int getCurrentPageNumber() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void release() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Opens another file of the book in this page, when the book has it.
     */
    public void setChapterToOpen(String chapterName) {
        if (new File(baseUrl, chapterName).isFile()) {
            chapterToOpen = chapterName;
        }
    }

    public void loadChapter() {
        if (webView != null) {
            pageLoaded = false;
            webView.loadUrl(chapterUrl());
        }
    }

    public void reloadChapter(WebView view) {
        loadChapter();
    }

    public void refreshView() {
        loadChapter();
    }

    /**
     * Saves this chapter as the one to reopen the book at, and scrolls to the offset the seek bar
     * asked for, if any.
     */
    public void onPageVisible() {
        scrollToPendingSeek();
        try {
            Utils.insertSharedPrefernceStringValues(getContext(), "setting_panel_pref", settingKey("_last_page_reflowable"),
                    new JSONObject().put("chapter_id", String.valueOf(position)).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The chapter was entered from a later one: it shows its last page, now or once laid out.
     */
    public void setReverseNavigation() {
        if (pageCount > 0) {
            goToPage(pageCount);
        } else {
            reverseNavigation = true;
        }
    }

    /**
     * True when the chapter's layout is stale (its font changed), so page numbers are measured
     * again on the next refreshPageInfo.
     */
    public void setLayoutChanged(boolean layoutChanged) {
        this.layoutChanged = layoutChanged;
    }

    /**
     * A chapter not laid out yet has no pages to report; its page reports them once laid out.
     */
    public void refreshPageInfo(WebView view) {
        if (layoutChanged) {
            run(view, "refreshPageInfo");
        } else if (pageCount > 0) {
            reportPageInfo();
        }
    }

    public void nextPage() {
        goToPage(currentPage + 1);
    }

    public void previousPage() {
        goToPage(currentPage - 1);
    }

    public void goToPage(int page) {
        if (page >= 1 && page <= pageCount) {
            currentPage = page;
            run(webView, "goToPage", page);
            reportPageInfo();
        }
    }

    public void navigateToFolio(String folio, WebView view) {
        run(view, "navigateToFolio", folio);
    }

    public void navigateToFolioAfterLoad(String folio, WebView view) {
        if (pageLoaded) {
            navigateToFolio(folio, view);
        } else {
            pendingFolio = folio;
        }
    }

    public void applyFontSize(WebView view, String fontSize, String chapterDetail) {
        run(view, "applyFontSize", fontSize);
    }

    public void applyReaderMode(WebView view, String mode) {
        run(view, "applyTheme", mode);
    }

    public void applyTextAlignment(WebView view, String alignment, String chapterDetail) {
        run(view, "applyAlignment", alignment);
    }

    public void applyMode(WebView view, String mode) {
        run(view, "applyMode", mode);
    }

    public void applyMargin(WebView view, String margin) {
        run(view, "applyMargin", margin);
    }

    public void applyLineSpacing(WebView view, String space) {
        run(view, "applyLineSpacing", space);
    }

    /**
     * A reader-mode answer for this page: sameChapter is false when the pager had to move here.
     */
    public void applyModeAction(ModeResponseAction action, boolean sameChapter) {
        run(webView, "applyModeResponse", action.getResponse().getFolioID(), sameChapter);
    }

    public void setHighlightColor(int colorCode) {
        run(webView, "setHighlightColor", String.format("#%06X", colorCode & 0xFFFFFF));
    }

    public void scrollToOffset(float offset, float totalHeight) {
        run(webView, "scrollToOffset", offset);
    }

    private void scrollToPendingSeek() {
        if (pageLoaded && ReflowableReaderFragment.seekOffset != -1) {
            scrollToOffset(ReflowableReaderFragment.seekOffset, 0);
            ReflowableReaderFragment.seekOffset = -1;
        }
    }

    private void run(WebView view, String function, Object... args) {
        if (view != null) {
            JsExecutorFactory.create(view).execute(JsCallBuilder.build(function, args));
        }
    }

    private String chapterUrl() {
        return "file://" + baseUrl + "/" + chapterToOpen;
    }

    /**
     * A per-user, per-book key of the setting_panel_pref preferences.
     */
    private String settingKey(String suffix) {
        return KitabooSDKModel.getInstance().getUserID() + "_" + bookId + suffix;
    }

    private String setting(String suffix, String defaultValue) {
        return Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", settingKey(suffix), defaultValue);
    }

    private boolean isVisibleChapter() {
        ReflowablePlayerViewpager pager = ReflowableReaderFragment.getReflowPager();
        return pager != null && pager.getCurrentItem() == position;
    }

    /**
     * Shows this chapter's page numbers in the reader when it is the visible chapter.
     */
    private void reportPageInfo() {
        ArrayList<ReflowChapter> chapters = ReaderDataHolder.getInstance().getChapterList();
        if (isVisibleChapter() && chapters.size() > position) {
            reader.onPageInfoChanged(currentPage, pageCount, chapters.get(position),
                    ReflowableReaderFragment.getReflowPager().getDirection() == ReflowablePlayerViewpager.Direction.HORIZONTAL);
        }
    }

    private class ChapterWebViewClient extends WebViewClient {

        /**
         * Adds the reader script and lays the chapter out with the saved settings.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageLoaded = true;
            boolean vertical = ReflowableReaderFragment.getReflowPager() == null
                    || ReflowableReaderFragment.getReflowPager().getDirection() == ReflowablePlayerViewpager.Direction.VERTICAL;
            JsExecutorFactory.create(view).execute(ChapterContentTask.readerScript(view.getContext())
                    + JsCallBuilder.build("initChapter", vertical, position, setting("_font_size", "textSizeOne"),
                    setting("_day_night_mode", "Day"), setting("_text_alignment_mode", ""), setting("_page_margin", "0")));
            if (isVisibleChapter()) {
                scrollToPendingSeek();
            }
            if (pendingFolio != null) {
                navigateToFolio(pendingFolio, view);
                pendingFolio = null;
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (ReaderDataHolder.getInstance().getBookVO().isEncrypt()) {
                return EncryptedResourceLoader.Companion.loadResource(url, view.getContext());
            }
            return null;
        }

        /**
         * A link to another chapter of the book opens it in the reader, at the link's fragment.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String[] target = url.replace("file://" + baseUrl + "/", "").split("#", 2);
            if (spines.contains(target[0])) {
                reader.onChapterChanged(target[0], target.length > 1 ? target[1] : "");
                return true;
            }
            return false;
        }
    }

    /**
     * Called by the reader script on a WebView thread; the work moves to the main thread.
     */
    public class ChapterBridge {

        private final Handler main = new Handler(Looper.getMainLooper());

        @JavascriptInterface
        public void onPageInfo(int page, int count, int viewport) {
            main.post(() -> {
                currentPage = page;
                pageCount = count;
                viewportHeight = viewport;
                SDKManager.getInstance().setInnerheight(viewport);
                layoutChanged = false;
                if (reverseNavigation) {
                    reverseNavigation = false;
                    goToPage(count);
                } else {
                    reportPageInfo();
                }
            });
        }

        @JavascriptInterface
        public void onScroll(float top) {
            main.post(() -> reader.onWebPageScroll(top, chapterUrl()));
        }

        @JavascriptInterface
        public void onCfis(String cfiJson) {
            main.post(() -> {
                ArrayList<String> cfis = new ArrayList<>();
                try {
                    JSONArray list = new JSONArray(cfiJson);
                    for (int i = 0; i < list.length(); i++) {
                        cfis.add(list.getString(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String first = cfis.isEmpty() ? "" : cfis.get(0);
                reader.notifyCfidReceived(cfis, first);
                reader.notifyFirstCfid(first);
            });
        }
    }
}
