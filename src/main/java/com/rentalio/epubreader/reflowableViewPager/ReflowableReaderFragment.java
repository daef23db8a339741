/*
 * Runs a reflowable EPUB reader screen: a directional pager of per-chapter fragments, a bottom
 * page-info bar, and a scroll seek bar whose positions come from measured chapter heights.
 * openBook starts the book and CFI loaders, and initReader builds the table of contents, restores
 * cached heights, builds the chapter list in BookLoaderTask and attaches the pager adapter. Each
 * spine is parsed in the background and loaded one at a time into a hidden WebView.
 * recordChapterHeight and advanceChapterLoad chain each chapter's height into start/end offsets
 * that are saved per book and font size. Bus events change settings and are forwarded to the
 * chapter fragments.
 */
package com.rentalio.epubreader.reflowableViewPager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import com.rentalio.commons.KitabooSDKModel;
import com.rentalio.commons.datamodel.IPage;
import com.rentalio.commons.logging.AppLogger;
import com.rentalio.commons.notifier.GlobalDataManager;
import com.rentalio.commons.renderClient.OnPlayerEventsListener;
import com.rentalio.commons.renderClient.action.AlignValueAction;
import com.rentalio.commons.renderClient.action.BackgroundToggleAction;
import com.rentalio.commons.renderClient.action.ChapterChangedAction;
import com.rentalio.commons.renderClient.action.ElasticSearchStateAction;
import com.rentalio.commons.renderClient.action.FontSizeAction;
import com.rentalio.commons.renderClient.action.FontSizeChangeAction;
import com.rentalio.commons.renderClient.action.HighlightColorAction;
import com.rentalio.commons.renderClient.action.HighlightNavigationAction;
import com.rentalio.commons.renderClient.action.HighlightViewAction;
import com.rentalio.commons.renderClient.action.MarginAction;
import com.rentalio.commons.renderClient.action.ModeAction;
import com.rentalio.commons.renderClient.action.ModeResponseAction;
import com.rentalio.commons.renderClient.action.NextPageAction;
import com.rentalio.commons.renderClient.action.OpenBookAction;
import com.rentalio.commons.renderClient.action.OpenChapterAction;
import com.rentalio.commons.renderClient.action.PreviousPageAction;
import com.rentalio.commons.renderClient.action.RefreshPagesAction;
import com.rentalio.commons.renderClient.action.ScrollDirectionAction;
import com.rentalio.commons.renderClient.action.SearchAction;
import com.rentalio.commons.renderClient.action.SepiaModeAction;
import com.rentalio.commons.renderClient.action.SliderChangeAction;
import com.rentalio.commons.renderClient.action.SpaceAction;
import com.rentalio.commons.renderClient.action.TextSizeAction;
import com.rentalio.commons.renderClient.action.TimeLeftAction;
import com.rentalio.commons.renderClient.bus.RxBus;
import com.rentalio.commons.sdkDatamodel.ClientBookInfoInterface;
import com.rentalio.commons.sdkDatamodel.SDKManager;
import com.rentalio.customui.bookmark.BookMarkView;
import com.rentalio.customui.datamodel.BookMarkVO;
import com.rentalio.customui.interfaces.IPageScrollSeekbarListner;
import com.rentalio.customui.interfaces.ISliderChangeListner;
import com.rentalio.customui.pagescrollseekbar.PageScrollSeekbar;
import com.rentalio.epubreader.BackgroundWorker.TocBuilder;
import com.rentalio.epubreader.BookFileLoader;
import com.rentalio.epubreader.CfiIndexImportTask;
import com.rentalio.epubreader.JsCallBuilder;
import com.rentalio.epubreader.JsExecutor;
import com.rentalio.epubreader.JsExecutorFactory;
import com.rentalio.epubreader.R;
import com.rentalio.epubreader.Utility.ReaderDataHolder;
import com.rentalio.epubreader.Utility.Utils;
import com.rentalio.epubreader.database.DatabaseManager;
import com.rentalio.epubreader.datamodel.BookVO;
import com.rentalio.epubreader.datamodel.PageIndexVO;
import com.rentalio.epubreader.datamodel.ReflowChapter;
import com.rentalio.epubreader.datamodel.TableOfContent;
import com.rentalio.epubreader.fixedepubreader.enums.BOOK_TYPE;
import com.rentalio.epubreader.local.LocalBookHelper;
import com.rentalio.service.response.FetchBookLastVisitedFolioResponce;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ReflowableReaderFragment extends Fragment implements BookFileLoader.LoadListener, SeekBar.OnSeekBarChangeListener,
		IPageScrollSeekbarListner,
		WebPageScrollListener, ChapterParseCallback {
	/**
	 * Paging axis of the pager. bindViews, openBook and ScrollDirectionAction set it from the
	 * per-user, per-book preference, which defaults to VERTICAL. Vertical switches the page-scroll
	 * seek bar feature on and horizontal switches it off, so this field and SDKManager's flag are
	 * always changed together.
	 */
	private ReflowablePlayerViewpager.Direction scrollDirection = ReflowablePlayerViewpager.Direction.HORIZONTAL;

	/**
	 * Captured once in onAttach. portrait is read by the horizontal JS setup in onDocLoaded and by
	 * the horizontal page-width rule in updatePageCounter.
	 */
	private int orientation;
	private boolean portrait;
	/**
	 * Static, like the pager, seek bar and bookmark view below, so it is shared across instances
	 * until onDestroy nulls it. Several handlers replace the adapter, and this field must be
	 * reassigned before any chapter fragment is read from it.
	 */
	private static ReflowablePagerAdapter pagerAdapter;
	private LinearLayout seekBarContainer;


	private static ReflowablePlayerViewpager reflowPager;
	private Context context;
	private OnPlayerEventsListener playerListener;
	/**
	 * Holds a single array of page-index entries, one per spine, added by BookLoaderTask and
	 * handed to the book model.
	 */
	private ArrayList<PageIndexVO[]> pageColl;
	private BookVO bookVO;
	/**
	 * Replaced wholesale in BookLoaderTask.doInBackground on a worker thread and read by the pager
	 * listeners on the main thread; volatile makes the new list visible to those readers.
	 */
	private volatile ArrayList<ReflowChapter> chapterDataList;
	/**
	 * Last pager position seen. Comparing it with a new position tells a backward move (reverse
	 * navigation, "move_upward") from a forward one, and initReader seeds it from the last-visited
	 * data.
	 */
	private int currentPageIndex;
	private ProgressBar progressBar;
	TextView pageDetailsText;
	private TextView readTimeText;
	private LinearLayout bottomBar;
	private CompositeDisposable disposables;
	private RxBus eventBus;
	/**
	 * Passed to the horizontal JS setup; when false in landscape, updatePageCounter halves the
	 * page width it divides by.
	 */
	private boolean landscapeFlag;
	/**
	 * Gate for openBook: loaders start only while this is true, it is cleared right after they
	 * start and set back in onDestroy so a later instance can open a book.
	 */
	private boolean readerStarted = true;
	private ArrayList<PageIndexVO> pageDataList;
	/**
	 * Last flag reported through onPageInfoChanged or onPageInfoUpdated; updatePageCounter uses it
	 * to choose the vertical estimate or the horizontal page-width estimate.
	 */
	private boolean pageInfoOnly;
	private LocalBookHelper localBookHelper;
	private LinearLayout bookmarkLayout;
	TableOfContent toc;
	private boolean chapterLoading;
	/**
	 * Counts the start of the measuring chain so onWebViewParsed calls loadFirstPageData once;
	 * resetReaderState sets it back to 0 before a re-parse.
	 */
	private int parsedCount = 0;
	/**
	 * Hidden WebView used only to measure chapter content. It is destroyed and nulled in
	 * onDestroyView, and the parse and measure callbacks check for null before touching it.
	 */
	WebView dummyWebView;
	/**
	 * Index into the table-of-contents spines of the chapter being measured. advanceChapterLoad
	 * moves it forward by one, and the restore paths jump it past chapters whose heights are
	 * already cached.
	 */
	private int chapterIndex = 0;
	/**
	 * Spines in reading order, built by BookLoaderTask; a spine's index plus one is the chapter
	 * number sent to the slider listener.
	 */
	private ArrayList<String> spineList;
	private ISliderChangeListner sliderListener;
	private static AppCompatSeekBar pageSeekBar;
	private static BookMarkView bookMarkView;
	/**
	 * Total content height of the book. Once every spine is measured it equals the end offset of
	 * the last spine and becomes the seek bar maximum; ScrollJsBridge also uses it as its running
	 * offset.
	 */
	private float totalScrollHeight = 0;
	/**
	 * Offset inside a chapter picked from the seek bar; -1 means none is pending. seekToPosition
	 * sets it and scrollToChapter resets it after scrolling the fragment.
	 */
	public static float seekOffset = -1;
	/**
	 * Which input moved the position last: "seekBarScroll" from seekToPosition or "webViewScroll"
	 * from onWebPageScroll. updateSeekProgress uses seekOffset only for "seekBarScroll".
	 */
	public static String scrollSource = "";
	/**
	 * With a "move_upward" page change this puts the seek bar at the end of the chapter instead of
	 * its start; seekToPosition clears it.
	 */
	public static boolean upwardScroll;
	/**
	 * Running sum of measured chapter heights in recordChapterHeight, which is the start offset of
	 * the next chapter measured.
	 */
	private float scrollOffsetSum = 0;
	/**
	 * Vertical-mode map of spine to start/end offsets in reading order. Offsets are cumulative, so
	 * each start equals the previous end; the map counts as complete only when its size equals the
	 * spine count, which is checked before totals are trusted.
	 */
	private LinkedHashMap<String, ChapterOffset> parsedHeights = null;
	/**
	 * Horizontal-mode counterpart of parsedHeights, persisted under the same key with hrModeSuffix
	 * appended so the two modes never overwrite each other.
	 */
	private LinkedHashMap<String, ChapterOffset> parsedHeightsH = null;

	/**
	 * Spine name to chapter title, filled by BookLoaderTask; notifySliderChapter labels the slider
	 * from it and sends nothing while it is null.
	 */
	private Map<String, String> chapterPageMap = null;
	/**
	 * Selects parsedHeightsH over parsedHeights in refreshSeekBarMax, restoreChapterPrefs and
	 * updatePageCounter. It is set from a saved horizontal direction and when a horizontal page
	 * finishes loading in the hidden WebView.
	 */
	private boolean horizontalMode;
	private TextView pageProgressText = null;
	private AsyncTask<String, Void, String> initTask;
	private JsExecutor webBridge;
	/**
	 * True when a complete cached height map was found; setupSeekBar then sizes the seek bar from
	 * it instead of setting its maximum to 0.
	 */
	private boolean hasSavedScroll = false;
	private LinearLayout scrollSeekBarLayout;
	private OpenChapterAction openChapterAction;
	/**
	 * Set when cached heights were found before any chapter was current; the first onPageSelected
	 * that has a chapter syncs the seek bar through onWebPageScroll and clears it.
	 */
	private boolean pendingScrollRestore;
	/**
	 * Pager position from onPageSelected; updateSeekProgress compares it with the first and last
	 * chapter positions.
	 */
	private int currentChapterIndex;
	ReflowChapter currentChapter;
	private FetchBookLastVisitedFolioResponce lastVisitedPage;
	/**
	 * Page numbers within the current chapter as text, taken from onPageInfoChanged; both stay ""
	 * until the first report, and updatePageCounter turns "" into "0" in horizontal mode.
	 */
	String totalPages = "";
	String currentPage = "";
	/**
	 * Book-wide page estimates, derived from chapter offsets divided by one page height; shown
	 * after the " | " in the page text.
	 */
	private String estimatedTotal = "";
	private String estimatedCurrent = "";
	/**
	 * Becomes true when refreshSeekBarMax runs after heights are known; until then
	 * onPageInfoChanged shows "Loading.." in place of the book-wide estimate.
	 */
	private boolean contentReady = false;
	/**
	 * Appended to the height-map preference key so horizontal maps are stored apart from vertical
	 * ones, e.g. book ID + "textSizeTwo" + this suffix.
	 */
	private String hrModeSuffix = "Hrmode;";
	/**
	 * window.innerWidth of the hidden WebView, read once when a page first finishes loading; 0
	 * until then. It is the page width for horizontal page counts.
	 */
	int innerWidth=0;

	/**
	 * Page-side callback carrying the measured body height as text. Empty input, missing input or
	 * the literal "null" is ignored, as is any call after the fragment is detached.
	 * Float.parseFloat throws on any other non-number. Called on a WebView background thread, so
	 * the work is posted to the main looper.
	 */
	@JavascriptInterface
	public void loadNextChapter(final String webviewContentHeight){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(webviewContentHeight!=null && !webviewContentHeight.isEmpty() && !webviewContentHeight.equalsIgnoreCase("null") && getContext()!=null) {
					// Same recording path as the vertical branch of onDocLoaded: the height is
					// appended as the next chapter's offsets, and measuring then moves on to the
					// next spine.
					recordChapterHeight(Float.parseFloat(webviewContentHeight), dummyWebView);
				}
			}
		});
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		// Orientation is read only at attach time; the value fixes portrait for the horizontal
		// layout script and the horizontal page width.
		orientation = context.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			portrait = true;
		} else {
			portrait = false;
		}
		// The host activity must implement OnPlayerEventsListener, otherwise this cast throws
		// ClassCastException and the fragment never attaches.
		setPlayerEventsListener((OnPlayerEventsListener) context);
	}

	@Override
	public void onAttachFragment(Fragment childFragment) {
		super.onAttachFragment(childFragment);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Resets the bottom bar to its loading, day-colour state; the next page-info report
		// applies the saved theme again.
		pageDetailsText.setText("Loading...");
		readTimeText.setVisibility(View.INVISIBLE);
		bottomBar.setBackgroundColor(Color.parseColor("#ffffff"));
		pageDetailsText.setTextColor(Color.parseColor("#666666"));
		// Marks the start orientation; initReader reads this with the elastic-search flag to keep
		// the current chapter rather than jump to chapter 0.
		GlobalDataManager.getInstance().setStartOrientation(true);
		SDKManager.getInstance().setOnTobitemclick(false);
		SDKManager.getInstance().setmIsReaderModeChanged(false);
		reflowPager.setDirection(scrollDirection);
		// A new adapter built from the spines forces every chapter fragment to lay out again for
		// the new size; without a table of contents the previous adapter is set back, and the
		// current position is then restored.
		if (toc != null) {
			pagerAdapter = new ReflowablePagerAdapter(getFragmentManager(), toc.getSpines(), SDKManager.getInstance().getBaseUrlReflowableEpub(), bookVO.getBookID(),
					ReflowableReaderFragment.this);
		}
		reflowPager.setAdapter(pagerAdapter);
		reflowPager.setCurrentItem(currentPageIndex);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The disposable set must exist before subscribeToBus adds to it; onDestroy clears it,
		// which ends bus delivery for this instance.
		disposables = new CompositeDisposable();
		eventBus = RxBus.getInstance();
		subscribeToBus();


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.reflow_player_view, container, false);

	}

	@Override
	public void onDestroy() {
		// Only vertical mode (page scroll on) measures with the hidden WebView here, so only then
		// are the height map and index dropped and the view destroyed.
		if( SDKManager.getInstance().isPageScrollFeatureOn()) {
			if (dummyWebView != null) {
				parsedHeights = null;
				chapterPageMap = null;
				chapterIndex = 0;
				dummyWebView.removeAllViews();
				dummyWebView.destroy();

			}
		}
		if(pagerAdapter!=null && reflowPager!=null) {
			// Only the chapter fragment at the current position is released here; other fragments
			// are left to the fragment manager.
			ReflowableChapterFragment fragmentAtPos = (ReflowableChapterFragment) pagerAdapter.getItem(
					reflowPager.getCurrentItem());
			if (fragmentAtPos != null) {
				fragmentAtPos.release();
			}
		}
		// Lets openBook start the loaders again for the next reader instance.
		readerStarted = true;
		disposables.clear();
		SDKManager.getInstance().setCustomHighlightView(null);
		SDKManager.getInstance().setmIsReaderModeChanged(false);
		// Clears the shared reader data so the next book does not see this book's chapters or
		// current page.
		ReaderDataHolder.getInstance().clear();
		// The static views are cleared to keep them from outliving this instance.
		bookMarkView=null;
		pagerAdapter=null;
		reflowPager=null;
		pageSeekBar=null;
		bookmarkLayout.removeAllViews();
		// The init task may still be running; cancel(true) interrupts its worker thread and the
		// field is dropped.
		if(initTask!=null) {
			initTask.cancel(true);
			initTask=null;
		}
		// Asks the runtime to finalize and collect after the large views and maps above were
		// released.
		forceGc();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The hidden WebView is destroyed with the view hierarchy and nulled so late parse and
		// measure callbacks see null and skip their work.
		if (dummyWebView != null) {
			dummyWebView.removeAllViews();
			dummyWebView.destroy();
		}
		dummyWebView =null;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	 @JavascriptInterface
	    public void onDocLoaded() {
	    	new Handler(Looper.getMainLooper())
		    .post(new Runnable(){
		            @Override
		            public void run() {
							// A horizontal direction also switches horizontalMode on, which later
							// selects the horizontal height map.
							if(scrollDirection.equals( ReflowablePlayerViewpager.Direction.HORIZONTAL) ) {
								horizontalMode=true;
							}
						 boolean isCoverView = false;
						 // Cover detection uses the href of the chapter at the pager's current
						 // position: any href containing "cover.xhtml", "cover.html" or
						 // "title.html" counts as a cover and is passed to the horizontal layout
						 // script.
						 if(toc.getChapterList().size()>reflowPager.getCurrentItem() && reflowPager.getCurrentItem()!=-1 && (toc.getChapterList().get(reflowPager.getCurrentItem()).getHref().contains("cover.xhtml")
								 || toc.getChapterList().get(reflowPager.getCurrentItem()).getHref().contains("cover.html") || toc.getChapterList().get(reflowPager.getCurrentItem()).getHref().contains("title.html")))
						 {
							 isCoverView = true;
						 }
						 //set font

						 String userfontSize = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData()
								 .getBookID() + "_font_size";
						 // Font size key is userID_bookID_font_size, defaulting to "textSizeOne";
						 // the same key is rebuilt everywhere a height map is read or written.
						 String fontSize = Utils.getSharedPreferenceStringValue(context, "setting_panel_pref",
								 userfontSize, "textSizeOne");
						 // Posted again so the font script runs after this callback returns,
						 // applying the user's font size to the hidden WebView before its height
						 // is read.
						 new Handler().post(new Runnable() {
							 @Override
							 public void run() {
								 String script = JsCallBuilder.build("setFontSizeonDummyWebview", fontSize);
								 webBridge.execute(script);
							 }
						 });
						 SDKManager.getInstance().setCurrentFontSize(fontSize);
						 //set margin
						 String userPageMargin = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData()
								 .getBookID() + "_page_margin";
						 String pageMargin;
						 // Margin comes from preferences with default "0"; without a context "25"
						 // is used. Integer.parseInt in the horizontal script call throws on a
						 // value that is not a whole number.
						 if(context!=null) {
							 pageMargin = Utils.getSharedPreferenceStringValue(context,
									 "setting_panel_pref",
									 userPageMargin, "0");
						 }else{
							 pageMargin="25";
						 }
						 // Horizontal mode hands layout to the page script; vertical mode reads
						 // document.body.scrollHeight and records it as the chapter height.
						 if(horizontalMode && webBridge!=null) {
							 boolean finalIsCoverView = isCoverView;
							 String finalPageMargin = pageMargin;
							 new Handler().post(new Runnable() {
								 @Override
								 public void run() {
									 String script = JsCallBuilder.build("initHorizontalDirectionUpdate", portrait, landscapeFlag, false, finalIsCoverView, Integer.parseInt(finalPageMargin),null);
									 webBridge.execute(script);
								 }
							 });
						 }else {
							 new Handler().post(new Runnable() {
								 @Override
								 public void run() {
									 if (dummyWebView != null) {
										 // evaluateJavascript returns the result JSON-encoded, so
										 // a height of 1840 arrives as "1840" and a missing value
										 // as "null", which is skipped.
										 dummyWebView.evaluateJavascript("document.body.scrollHeight", new ValueCallback<String>() {
											 @Override
											 public void onReceiveValue(String webviewContentHeight) {
												 if (webviewContentHeight != null && !webviewContentHeight.isEmpty() && !webviewContentHeight.equalsIgnoreCase("null") && getContext() != null) {
													 recordChapterHeight(Float.parseFloat(webviewContentHeight), dummyWebView);
												 }
											 }
										 });
									 }
								 }
							 });
						 }
						
		              }
		        }); 
		  }

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progressChanged, boolean b) {
		if (parsedHeights == null || toc == null || parsedHeights.size() != toc.getSpines().size()) {
			pageProgressText.setTextSize(8);
			pageProgressText.setText("Loading");
			seekBar.setProgress(0);
			SDKManager.getInstance().setSeekbarTouchMotion(3);
		}else {
			pageProgressText.setTextSize(12);
			// The maximum is reset to the book total on each change, keeping it in step with
			// totalScrollHeight after a re-measure.
			pageSeekBar.setMax((int) totalScrollHeight);

			seekBar.getThumb().mutate().setAlpha(255);

			// Motion 2 lowers the progress by one before use and rounds 98% or more up to 100%, so
			// the thumb at the far end reads 100%.
			if (SDKManager.getInstance().getSeekbarTouchMotion() == 2) {
				progressChanged--;
			}
			if (pageProgressText != null) {
				if (totalScrollHeight > 0) {
					// Integer percentage of the total, e.g. progress 1500 of a total of 6000 gives
					// 1500 * 100 / 6000 = 25%.
					int percentage = ((int) (progressChanged * 100 / totalScrollHeight));
					if (SDKManager.getInstance().getSeekbarTouchMotion() == 2) {
						if (percentage >= 98) {
							percentage = 100;
						}
					}
					if (percentage <= 100) {
						pageProgressText.setText(String.valueOf(percentage) + "%");
					}
				}
			}


			// Progress outside 0..total or motion 3 does nothing further; every handled change
			// ends by setting motion 3.
			if (SDKManager.getInstance().getSeekbarTouchMotion() != 3
					&& progressChanged >= 0 && progressChanged <= (int) totalScrollHeight) {

				// Motion 1 jumps once: setting 3 before seekToPosition means progress changes
				// caused by the jump only update the percentage and do not seek again.
				if (SDKManager.getInstance().getSeekbarTouchMotion() == 1
						&& parsedHeights != null && parsedHeights.size() > 0 && totalScrollHeight != 0.0f) {
					SDKManager.getInstance().setSeekbarTouchMotion(3);
					seekToPosition(progressChanged);

				} else if (SDKManager.getInstance().getSeekbarTouchMotion() == 2) {
					if (parsedHeights != null && parsedHeights.size() > 0 && totalScrollHeight != 0.0f) {
						// Entries are walked in reading order, and the first chapter whose end is
						// at least the progress is the one under the thumb. With ends 1200 and
						// 2000, progress 1500 picks the second chapter; a null entry stops the
						// walk.
						for (Map.Entry<String, ChapterOffset> entry : parsedHeights.entrySet()) {
							ChapterOffset boundsValue = entry.getValue();
							if (boundsValue == null) {
								return;
							}
							if (progressChanged <= boundsValue.getEnd()) {
								notifySliderChapter(entry.getKey());
								break;
							}
						}
					}
				}
				SDKManager.getInstance().setSeekbarTouchMotion(3);
			}
		}
	}


		@Override
	public void onResume() {
		super.onResume();
		
	
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		bindViews(view);
		playerListener.onReaderAttached();
		 lastVisitedPage = GlobalDataManager.getInstance().getLastVisitedPageVO();
	}

	@Override
	public void onWebPageScroll(float contentTop, String scrollUrl) {
		// -1 means the page reported no position; a detached fragment also ignores the call.
		if (scrollUrl == null || contentTop == -1 || getContext() == null) {
			return;
		}
		// Until every spine has a height there is no valid total, so scroll reports are dropped.
		if (parsedHeights == null || toc == null || parsedHeights.size() != toc.getSpines().size()) {
			return;
		}
		scrollSource = "webViewScroll";
		// The file name, with any "tmp_" prefix removed, is matched against the current chapter
		// name in either direction, so temporary copies of a chapter still count.
		File scrolledFile = new File(scrollUrl);
		if (scrolledFile.getName() != null) {
			String url = scrolledFile.getName();
			url = url.replace("tmp_", "");
			if (scrollUrl != null && currentChapter != null && (scrollUrl.contains(currentChapter.getChapterName()) || currentChapter.getChapterName().contains(url))) {
				if (parsedHeights == null || parsedHeights.size() < 0) {
					return;
				}
				if (currentChapter != null && ReflowableReaderFragment.pageSeekBar != null) {
					ChapterOffset value = parsedHeights.get(currentChapter.getChapterName());
					if (value == null) {
						return;
					}

					// the last chapter is shifted by one viewport height
					if (toc.getSpines().get(toc.getSpines().size() - 1).equalsIgnoreCase(currentChapter.getChapterName())) {
						// With a viewport height of 800, a 2000-tall last chapter gets contentTop
						// + 800, while a 600-tall one is set to 800, pushing the position toward
						// the end.
						if (value.getEnd() - value.getStart() > SDKManager.getInstance().getInnerheight()) {
							contentTop = contentTop + SDKManager.getInstance().getInnerheight();
						} else {
							contentTop = SDKManager.getInstance().getInnerheight();
						}
					}

					// Book position is chapter start plus top, e.g. 3000 + 450 = 3450, accepted
					// only inside the chapter's [start, end]. With a total of 10000 that gives
					// floor(34.5) = 34%.
					int seekValue = (int) (value.getStart() + contentTop);
					float seekPosition = seekValue;
					if (value.getStart() <= seekPosition && seekPosition <= value.getEnd()) {
						int percentage = (int) Math.floor(seekPosition / totalScrollHeight * 100);
						// Values above 99.95% show as 100 so the very end reads complete; anything
						// still above 100 is ignored.
						if (seekPosition / totalScrollHeight * 100 > 99.95) {
							percentage = 100;
						}
						if (percentage > 100) {
							return;
						}
						if (pageProgressText != null) {
							pageProgressText.setText(percentage + "%");
							pageSeekBar.setProgress(seekValue);
							if(pageSeekBar instanceof PageScrollSeekbar) {
								((PageScrollSeekbar) pageSeekBar).updateThumb();
							}

						}
						if (pageProgressText != null) {
							pageProgressText.setText(percentage + "%");
						}
						// The thumb is redrawn again after the next layout pass so it matches the
						// progress just set.
						pageSeekBar.post(new Runnable() {
							@Override
							public void run() {
								if(pageSeekBar instanceof PageScrollSeekbar) {
									((PageScrollSeekbar) pageSeekBar).updateThumb();
								}
							}
						});

					}
				}
			}
		}
	}
	/**
	 * Reloads the height cache for the current font size. resetReaderState runs first, so
	 * counters, texts and the parsed-chapter map start clean. A cached map with one entry per
	 * spine is adopted and the seek bar sized from it; in any other case the stale map is cleared
	 * and every spine is parsed again.
	 */
	private  void restoreFontPrefs(){
		        String userfontSize = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_font_size";
				String fontSize = "";
				if (getContext() != null) {
					fontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", userfontSize, "textSizeOne");
				}
				LinkedHashMap<String, ChapterOffset> mapParsedHeight = Utils.getMapObjFromSP(getContext(), "fontPrefs", bookVO.getBookID() + fontSize);

				resetReaderState();
				// Horizontal mode uses the map stored under the suffixed key; the vertical map
				// read above is used only in the vertical branch.
				if(scrollDirection.equals( ReflowablePlayerViewpager.Direction.HORIZONTAL) ){
					LinkedHashMap<String, ChapterOffset> mapParsedHeightH = Utils.getMapObjFromSP(getContext(), "fontPrefs", bookVO.getBookID() + fontSize + hrModeSuffix);

					if (mapParsedHeightH != null && mapParsedHeightH.size() == toc.getSpines().size()) {
						parsedHeightsH = mapParsedHeightH;
						refreshSeekBarMax();
					}

					else if (mapParsedHeightH == null || mapParsedHeightH.size() != toc.getSpines().size()) {
						if(parsedHeightsH != null){
							parsedHeightsH.clear();
						}
						// Each spine is queued for parsing; measuring begins once onWebViewParsed
						// sees the chapter at chapterIndex.
						for (String spine : toc.getSpines()) {
							loadChapterWebView(spine);
						}
					}
					else if(mapParsedHeightH != null && mapParsedHeightH.size()<toc.getSpines().size()){
						if(parsedHeightsH != null){
							parsedHeightsH.clear();
						}
						for (String spine : toc.getSpines()) {
							loadChapterWebView(spine);
						}
					}else if (mapParsedHeightH != null ) {
						if(parsedHeightsH != null){
							parsedHeightsH.clear();
						}
						for (String spine : toc.getSpines()) {
							loadChapterWebView(spine);
						}
					}
				} else {
					// Vertical mode: adopting a complete map skips all measuring for this font
					// size.
					if (mapParsedHeight != null && mapParsedHeight.size() == toc.getSpines().size()) {
						parsedHeights = mapParsedHeight;
						refreshSeekBarMax();
					}

					else if (mapParsedHeight == null || mapParsedHeight.size() != toc.getSpines().size()) {
						if(parsedHeights != null){
							parsedHeights.clear();
						}
						for (String spine : toc.getSpines()) {
							loadChapterWebView(spine);
						}
					}
					else if(mapParsedHeight != null && mapParsedHeight.size()<toc.getSpines().size()){
						if(parsedHeights != null){
							parsedHeights.clear();
						}
						for (String spine : toc.getSpines()) {
							loadChapterWebView(spine);
						}
					}else if (mapParsedHeight != null ) {
						if(parsedHeights != null){
							parsedHeights.clear();
						}
						for (String spine : toc.getSpines()) {
							loadChapterWebView(spine);
						}
					}
				}
	}


		/**
		 * Decides whether cached heights are complete or measuring must resume. A map counts as
		 * complete when it holds the last spine. With a current chapter the layout is refreshed at
		 * once; otherwise the total is kept and the sync waits for onPageSelected. An incomplete
		 * cache falls through to restoreChapterPrefs.
		 */
		private void restoreScrollPrefs() {
			if(scrollDirection.equals( ReflowablePlayerViewpager.Direction.VERTICAL) ) {
				hasSavedScroll = false;
				// The seek bar stays hidden until a complete height map makes it meaningful.
				if (scrollSeekBarLayout != null) {
					scrollSeekBarLayout.setVisibility(View.GONE);
				}
				String userfontSize = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_font_size";
				String fontSize = "";
				if (getContext() != null) {
					fontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", userfontSize, "textSizeOne");
				}
				LinkedHashMap<String, ChapterOffset> mapParsedHeight = Utils.getMapObjFromSP(getContext(), "fontPrefs", bookVO.getBookID() + fontSize);
				// Completeness here is judged by the presence of the last spine's entry rather
				// than by the map size.
				if (mapParsedHeight != null && mapParsedHeight.size() > 0 && toc !=null) {
					parsedHeights = mapParsedHeight;
					// Saved progress from SP
					ChapterOffset value = mapParsedHeight.get(toc.getSpines().get(toc.getSpines().size() - 1));
					if (value != null) {
						hasSavedScroll = true;
						if (currentChapter != null) {
							updateVerticalLayout();
						}else{
							pendingScrollRestore = true;
							// The total is taken from the last chapter's end so the seek bar
							// maximum is right before any chapter is shown.
							totalScrollHeight = value.getEnd();
						}
						return;
					}
				}
				restoreChapterPrefs();
			}else {
				hasSavedScroll = false;
				if (scrollSeekBarLayout != null) {
					scrollSeekBarLayout.setVisibility(View.GONE);
				}

				String userfontSize = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_font_size";
				String fontSize = "";
				if (getContext() != null) {
					fontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", userfontSize, "textSizeOne");
				}
				// Horizontal mode reads its own map under the suffixed key and never shows the
				// scroll seek bar.
				LinkedHashMap<String, ChapterOffset> mapParsedHeight = Utils.getMapObjFromSP(getContext(), "fontPrefs", bookVO.getBookID() + fontSize + hrModeSuffix);
				if (mapParsedHeight != null && mapParsedHeight.size() > 0 && toc !=null) {
					parsedHeightsH = mapParsedHeight;


					ChapterOffset value = mapParsedHeight.get(toc.getSpines().get(toc.getSpines().size() - 1));
					if (value != null) {
						hasSavedScroll = true;
						if (currentChapter != null) {
							updateVerticalLayout();
						}else{
							pendingScrollRestore = true;
							totalScrollHeight = value.getEnd();
						}
						return;
					}

				}
				restoreChapterPrefs();
			}

		}

    /**
     * Clears the vertical height map and zeroes all running counters so a re-measure starts from
     * the first spine. parsedCount returning to 0 reopens the start gate in onWebViewParsed. The
     * shared map of parsed chapters is cleared so parsers from the previous font size are not
     * reused.
     */
    private void resetReaderState() {
        if (parsedHeights != null) {
            parsedHeights.clear();
        }
        parsedCount = 0;
        chapterIndex = 0;
        scrollOffsetSum = 0;
        totalScrollHeight = 0;
        totalPages = "";
        currentPage = "";

        if (pageProgressText != null)
        {
            pageProgressText.setTextSize(8);
            pageProgressText.setText("Loading");
        }
        if (pageDetailsText != null) {
            String pageText = "Page:" +  "\t"  + currentPage + "/" + totalPages + "  |  Loading..";
            pageDetailsText.setText(pageText);
        }
        contentReady = false;
        if (pageSeekBar != null) {
            pageSeekBar.setProgress(0);
        }
        if (SDKManager.getInstance().getParseWebview() != null) {
            SDKManager.getInstance().getParseWebview().clear();
        }
    }

    /**
     * Runs after each page load in the hidden WebView: if the chapter being measured has a parser,
     * its parsing is started with an empty argument; out-of-range indexes and missing parsers are
     * skipped.
     */
    private void evaluateParsedPage() {
        if (chapterIndex < toc.getSpines().size()
                && SDKManager.getInstance().getParseWebview() != null
                && SDKManager.getInstance().getParseWebview().get(toc.getSpines().get(chapterIndex)) != null) {
            ChapterParser parser = (ChapterParser) SDKManager.getInstance().getParseWebview().get(toc.getSpines().get(chapterIndex));
            parser.startParsing("");
        }
    }

    /**
     * Called once heights are complete. In vertical mode the total is the end of the last spine,
     * the seek bar is sized to it, and the thumb is synced to the start of the current chapter, or
     * to 0 when there is none. Horizontal mode takes the total from the horizontal map instead.
     */
    private void refreshSeekBarMax() {
        if (scrollDirection.equals(ReflowablePlayerViewpager.Direction.VERTICAL)) {
            scrollSeekBarLayout.setVisibility(View.VISIBLE);
        }
        if (parsedHeights != null && toc != null && parsedHeights.size() == toc.getSpines().size() && !horizontalMode) {
            String lastSpine = toc.getSpines().get(toc.getSpines().size() - 1);
            ChapterOffset value = parsedHeights.get(lastSpine);
            totalScrollHeight = value.getEnd();
            if (pageSeekBar != null) {
                pageSeekBar.setMax((int) totalScrollHeight);
            }
            if (currentChapter != null && parsedHeights.get(currentChapter.getChapterName()) !=null) {
                // Scrolling to 0 inside the current chapter places the thumb at that chapter's
                // start offset.
                onWebPageScroll( 0 , currentChapter.getChapterName());

            }else{
                if (pageSeekBar != null) {
                    pageSeekBar.setProgress(0);
                }
            }
        }else if(parsedHeightsH != null && toc != null && parsedHeightsH.size() == toc.getSpines().size() && horizontalMode){
            String lastSpine = toc.getSpines().get(toc.getSpines().size() - 1);
            ChapterOffset value = parsedHeightsH.get(lastSpine);
            totalScrollHeight = value.getEnd();
        }
        if(scrollDirection.equals(ReflowablePlayerViewpager.Direction.VERTICAL)) {
        if(currentChapter != null) {
            updateSeekProgress(currentChapter.getChapterName(),"");
        }
    }
        // Marks heights ready so page-info text switches from "Loading.." to book-wide numbers,
        // then recomputes those numbers from the total.
        contentReady = true;
        updatePageCounter(totalScrollHeight);
    }
	
	/**
	 * Requests finalization and collection; the runtime is free to ignore these requests.
	 */
	public static void forceGc(){
		System.runFinalization();
		Runtime.getRuntime().gc();
		System.gc();
	}
	
	/**
	 * Static access for other classes; null before addBookmarkView runs and after onDestroy.
	 */
	public static BookMarkView getBookMarkView(){
		return bookMarkView;
	}

	/**
	 * Static access to the pager; null before bindViews and after onDestroy.
	 */
	public static ReflowablePlayerViewpager getReflowPager() {
		return reflowPager;
	}

	/**
	 * Loads the parsed HTML of the first spine still to measure (chapterIndex) into the hidden
	 * WebView; its page callbacks then measure it and continue the chain. This runs on the UI
	 * thread, which WebView calls require.
	 */
	private void loadFirstPageData() {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String pageData = ((ChapterParser) SDKManager.getInstance().getParseWebview().get(toc.getSpines().get(chapterIndex))).getPageData();
				if (pageData != null && pageData.contains("BASE_PATH")) {
					dummyWebView.loadDataWithBaseURL("file://" + pageData.split("BASE_PATH")[1], pageData.split("BASE_PATH")[0], "text/html", "UTF-8", null);
				}
			}
		});
	}

	private void subscribeToBus() {
		// Bus events are observed on the main thread, so onActionEvent may touch views directly;
		// the subscription lives in disposables until onDestroy.
		disposables.add(eventBus.toObservable()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeWith(createSyncObserver()));
	}

    /**
     * Fills SDKManager's chapter maps on one worker thread, spine to base name and base name to
     * spine; shutdown lets that single task finish and then ends the thread, and initReader
     * continues without waiting.
     */
    private void mapChaptersToUrls() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (toc != null && toc.getSpines().size() > 0) {
                for (String spine : toc.getSpines()) {
                    // split takes a regular expression, so "ch01.xhtml" becomes "ch01"; a spine
                    // without a match maps to its whole name.
                    if (!spine.isEmpty() && spine.split(".xhtml").length > 0) {
                        SDKManager.getInstance().getChapMap().put(spine, spine.split(".xhtml")[0]);
                        SDKManager.getInstance().getBaseUrlMap().put(spine.split(".xhtml")[0], spine);
                    }
                }
            }
        }
      };
        executor.execute(runnable);
        executor.shutdown();
    }

	/**
	 * Applies an already complete height map: vertical mode shows the seek bar, sets its maximum
	 * to the last chapter's end and places the thumb at the current chapter; horizontal mode hides
	 * the bar and only takes the total.
	 */
	private void updateVerticalLayout() {
		if (scrollDirection.equals(ReflowablePlayerViewpager.Direction.VERTICAL)) {
			scrollSeekBarLayout.setVisibility(View.VISIBLE);

			if (parsedHeights != null && toc != null && parsedHeights.size() == toc.getSpines().size()) {
				String lastSpine = toc.getSpines().get(toc.getSpines().size() - 1);
				ChapterOffset value = parsedHeights.get(lastSpine);
				totalScrollHeight = value.getEnd();
				if (pageSeekBar != null) {
					pageSeekBar.setMax((int) totalScrollHeight);
				}
			}
			if (currentChapter != null) {
				updateSeekProgress(currentChapter.getChapterName(), "");
			}
		} else {
			scrollSeekBarLayout.setVisibility(View.GONE);

			if (parsedHeightsH != null && toc != null && parsedHeightsH.size() == toc.getSpines().size()) {
				String lastSpine = toc.getSpines().get(toc.getSpines().size() - 1);
				ChapterOffset value = parsedHeightsH.get(lastSpine);
				totalScrollHeight = value.getEnd();

			}

		}
	}

	/**
	 * Resumes measuring from a partial cache for the current mode. The cached map is adopted if it
	 * has entries, and measuring then skips the chapters it already covers. Vertical mode also
	 * shows the seek bar area; horizontal mode hides it.
	 */
	private void restoreChapterPrefs() {
		if (horizontalMode == false) {
			String userfontSize = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_font_size";
			String fontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", userfontSize, "textSizeOne");
			LinkedHashMap<String, ChapterOffset> mapParsedHeight = Utils.getMapObjFromSP(getContext(), "fontPrefs", bookVO.getBookID() + fontSize);

			if (mapParsedHeight != null && mapParsedHeight.size() > 0 && toc != null) {
				parsedHeights = mapParsedHeight;
			}

			hasSavedScroll = false;

			if (scrollSeekBarLayout != null) {
				scrollSeekBarLayout.setVisibility(View.VISIBLE);
			}

			// skip the chapters whose heights are already known and go on from the end of the last
			if (SDKManager.getInstance().isPageScrollFeatureOn()) {
				if (parsedHeights != null && chapterIndex < parsedHeights.size()) {
					// With 4 of 10 chapters cached, chapterIndex becomes 4 and the offset sum
					// becomes the end of spine 3, so the fifth chapter measured starts where the
					// fourth ended.
					chapterIndex = parsedHeights.size();
					scrollOffsetSum = parsedHeights.get(toc.getSpines().get(chapterIndex - 1)).getEnd();
				}
				// The total is zeroed and set again only when measuring completes.
				totalScrollHeight = 0f;
			}
		} else {
        	String userfontSize = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_font_size";
			String fontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", userfontSize, "textSizeOne");
        	LinkedHashMap<String, ChapterOffset> mapParsedHeight = Utils.getMapObjFromSP(getContext(), "fontPrefs", bookVO.getBookID() + fontSize + hrModeSuffix);

			if (mapParsedHeight != null && mapParsedHeight.size() > 0 && toc != null) {
				parsedHeightsH = mapParsedHeight;
			}

			hasSavedScroll = false;

			if (scrollSeekBarLayout != null) {
				scrollSeekBarLayout.setVisibility(View.GONE);
			}

			// skip the chapters whose heights are already known
			if (SDKManager.getInstance().isPageScrollFeatureOn()) {
				if (parsedHeightsH != null && chapterIndex < parsedHeightsH.size()) {
					chapterIndex = parsedHeightsH.size();
				}
				totalScrollHeight = 0f;
			}
		}
	}

	/**
	 * Looks up a spine's title by case-insensitive href match in the table of contents.
	 * SDKManager's title map is consulted only when the table has no chapter list, and "" means no
	 * title.
	 */
	private String getChapterTitle(String chapterNumber) {
		if (toc != null && toc.getChapterList() != null && toc.getChapterList().size() > 0) {
			for (TableOfContent.ChapterEntry tocVO : toc.getChapterList()) {
				if (tocVO.getHref().equalsIgnoreCase(chapterNumber)) {
					return tocVO.getTitle();
				}
			}
		} else if(SDKManager.getInstance().getMaptocdata() !=null && SDKManager.getInstance().getMaptocdata().get(chapterNumber)!=null){
			return SDKManager.getInstance().getMaptocdata().get(chapterNumber).getTitle();
		}
		return "";
	}

	/**
	 * Base file name of a spine: SDKManager's chapter map first, then a case-insensitive match
	 * among spines ending in ".xhtml", e.g. "ch02.xhtml" gives "ch02"; "" when neither matches.
	 */
	private String getChapterFileName(String chapterTitle) {
        if(SDKManager.getInstance().getBaseUrlChapter() !=null && SDKManager.getInstance().getBaseUrlChapter().get(chapterTitle)!=null){
            return SDKManager.getInstance().getBaseUrlChapter().get(chapterTitle);
        } else if (toc != null && toc.getSpines() != null && toc.getSpines().size() > 0) {
            for (int i = 0; i < toc.getSpines().size(); i++) {
                if (toc.getSpines().get(i).equalsIgnoreCase(chapterTitle) &&
                        toc.getSpines().get(i).contains(".xhtml") &&
                        toc.getSpines().get(i).split(".xhtml").length > 0) {
                    return toc.getSpines().get(i).split(".xhtml")[0];
                }
            }
        }
        return "";
    }

    /**
     * Reverse lookup from title to href; entries with a null or blank title are skipped and ""
     * means no match.
     */
    private String getChapterFileByTitle(String chapterTitle) {
        if (toc != null && toc.getChapterList() != null && toc.getChapterList().size() > 0) {
            for (TableOfContent.ChapterEntry tocVO : toc.getChapterList()) {
                if ((tocVO.getTitle() != null && !tocVO.getTitle().replace("\n", "").isEmpty()) && tocVO.getTitle().equalsIgnoreCase(chapterTitle)) {
                    return tocVO.getHref();
                }
            }
        }
        return "";
    }

	/**
	 * The host's entry for its seek-bar view and the listener told of the chapter under the thumb.
	 */
	public void setPageScrollSeekbarView(View customView, ISliderChangeListner listener) {
		sliderListener = listener;
		setupSeekBar(customView);
	}

	/**
	 * Installs the host's seek-bar view once, or again if the seek-bar area was emptied. The view
	 * is a LinearLayout whose child 0 is the seek bar and child 1 the percentage text. Afterwards
	 * the area is shown only in vertical mode when the bar has a maximum.
	 */
	private void setupSeekBar(final View customView) {
		if (pageSeekBar == null || scrollSeekBarLayout.getChildCount() == 0) {
			seekBarContainer = (LinearLayout) customView;
			if (seekBarContainer.getChildCount() >= 1) {
				pageProgressText = (TextView) seekBarContainer.getChildAt(1);
				pageProgressText.setTextSize(8);
				if (currentChapter != null) {
					if (parsedHeights != null && toc != null && parsedHeights.size() == toc.getSpines().size()) {
						// The half-second delay lets the new view lay out before the thumb is
						// synced to the current chapter's start.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								onWebPageScroll(0 , currentChapter.getChapterName());
							}
						},500);
					} else {
						pageProgressText.setText("Loading");
					}
				}
			}
			if (seekBarContainer.getChildAt(0) instanceof AppCompatSeekBar) {
				AppCompatSeekBar seekBar = (AppCompatSeekBar) seekBarContainer.getChildAt(0);
				if (seekBar != null) {
					// The thumb drawable comes from this library's resources so the host view
					// matches the reader.
					seekBar.setThumb(context.getResources().getDrawable(R.drawable.scrollbar_thumb));
				}
				if (scrollSeekBarLayout != null) {
					scrollSeekBarLayout.removeAllViews();
					scrollSeekBarLayout.addView(customView);
				}
				// Hidden while the mode and maximum are still unknown; the vertical check below
				// decides whether it appears.
				scrollSeekBarLayout.setVisibility(View.GONE);
				pageSeekBar = seekBar;
				pageSeekBar.setOnSeekBarChangeListener(this);
				// A complete cache sizes the bar at once; otherwise the maximum is 0, which
				// onProgressChanged treats as still loading.
				if (hasSavedScroll) {
					refreshSeekBarMax();
				} else {
					pageSeekBar.setMax(0);
				}
				if (totalScrollHeight != 0) {
					if (currentChapter != null) {
						updateSeekProgress(currentChapter.getChapterName(), "");
					}
				}
			}
		}
		if (scrollDirection.equals(ReflowablePlayerViewpager.Direction.VERTICAL)) {
			if (pageSeekBar != null && pageSeekBar.getMax() != 0) {
				scrollSeekBarLayout.setVisibility(View.VISIBLE);
			} else {
				// The partial map is saved first so restoreScrollPrefs reads the latest heights
				// from preferences, not an older copy.
				if (parsedHeights != null) {
					String userfontSize = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_font_size";
					String fontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", userfontSize, "textSizeOne");
					Utils.insertMapObjToSP(getContext(), "fontPrefs", bookVO.getBookID() + fontSize, parsedHeights);
				}
					restoreScrollPrefs();

					// Rechecked after two seconds: if restoring produced a maximum by then, the
					// seek bar appears.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (pageSeekBar != null && pageSeekBar.getMax() != 0) {
								scrollSeekBarLayout.setVisibility(View.VISIBLE);
							}
						}
					}, 2000);

			}
		} else if (scrollDirection.equals(ReflowablePlayerViewpager.Direction.HORIZONTAL)) {
			scrollSeekBarLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts a background parse of one spine for the hidden WebView, with this fragment passed to
	 * the task as its callback. Parses use AsyncTask's thread pool, so several chapters can parse
	 * at once. When memory is low the start waits on a polling thread.
	 */
	private void loadChapterWebView(String chapText) {
		if(context!=null) {
			try {
				// The Handler belongs to the calling thread's looper, so the deferred task is
				// started back on that thread once memory allows.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						chapterLoading = true;
						final ChapterParser parseWebview = new ChapterParser(dummyWebView, chapText);
						new ChapterContentTask(context,ReflowableReaderFragment.this,SDKManager.getInstance().getCurrentBookISBN()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,parseWebview);
						super.handleMessage(msg);
					}
				};

				// waits until memory is available again before parsing the chapter
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						// Checks every three seconds, requesting a collection each time, until
						// heap use drops below the limit.
						while (isMemoryLow()) {
							System.gc();

							try {
								Thread.sleep(3000);
							} catch (Exception ex) {
								ex.printStackTrace();
							}

						}
						handler.sendEmptyMessage(100);
					}
				});
				// Daemon, so the waiting thread never keeps the process alive on its own.
				t.setDaemon(true);

			if (isMemoryLow()) {
				t.start();
			} else {
				final ChapterParser parseWebview = new ChapterParser(dummyWebView, chapText);
				new ChapterContentTask(context,ReflowableReaderFragment.this,SDKManager.getInstance().getCurrentBookISBN()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,parseWebview);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		}
	}

	/**
	 * "sepia" and "night" are matched without case; any other value, including "Day", gets the day
	 * colours.
	 */
	private void applyReaderTheme(String activeTheme) {
		if (activeTheme.equalsIgnoreCase("sepia")) {
			bottomBar.setBackgroundColor(Color.parseColor("#FAF3E8"));
			pageDetailsText.setTextColor(Color.parseColor("#666666"));
			readTimeText.setTextColor(Color.parseColor("#666666"));
		} else if (activeTheme.equalsIgnoreCase("night")) {
			bottomBar.setBackgroundColor(Color.parseColor("#222222"));
			pageDetailsText.setTextColor(Color.parseColor("#e6e6e6"));
			readTimeText.setTextColor(Color.parseColor("#e6e6e6"));
		} else {
			bottomBar.setBackgroundColor(Color.parseColor("#ffffff"));
			pageDetailsText.setTextColor(Color.parseColor("#666666"));
			readTimeText.setTextColor(Color.parseColor("#666666"));
		}
	}

	public void setPlayerEventsListener(OnPlayerEventsListener listener) {
		this.playerListener = listener;
	}
	
	 
	/**
	 * Finds the views, prepares the hidden WebView and reads the saved direction. The WebView
	 * needs JavaScript and DOM storage for the chapter scripts, and caching is off so each chapter
	 * is loaded fresh for measuring.
	 */
	private void bindViews(View view) {
		progressBar = view.findViewById(R.id.progressBar);
		pageDetailsText = view.findViewById(R.id.pageDetails);
		readTimeText = view.findViewById(R.id.pageReadTimeDetails);
		bottomBar = view.findViewById(R.id.readerDetailBottomBar);
		progressBar.getIndeterminateDrawable().setColorFilter(context.getResources()
				.getColor(R.color.grey), PorterDuff.Mode.MULTIPLY);
		progressBar.setVisibility(View.VISIBLE);
		reflowPager = view.findViewById(R.id.directional_pager);
        bookmarkLayout = view.findViewById(R.id.bookmarkviewlayout);
        scrollSeekBarLayout = view.findViewById(R.id.ll_page_scroll_seekbar);
		dummyWebView = view.findViewById(R.id.dummy_web_view);
		dummyWebView.getSettings().setDomStorageEnabled(true);
		dummyWebView.setWebChromeClient(new WebChromeClient());
		dummyWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Page scripts reach ScrollJsBridge as "AndroidFunction" and this fragment
		// (loadNextChapter, onDocLoaded) as "ReflowablePlayerView".
		dummyWebView.addJavascriptInterface(new ScrollJsBridge(), "AndroidFunction");
		dummyWebView.addJavascriptInterface(this, "ReflowablePlayerView");
		dummyWebView.setWebViewClient(new ReaderWebViewClient());
		dummyWebView.getSettings().setJavaScriptEnabled(true);
		// The script executor wraps the hidden WebView; onDocLoaded sends its font and layout
		// scripts through it.
		webBridge = JsExecutorFactory.create(dummyWebView);
		if (SDKManager.getInstance().isBookmarkEnable()) {
			bookmarkLayout.setVisibility(View.VISIBLE);
		} else {
			bookmarkLayout.setVisibility(View.GONE);
		}

		String userScrollDirection = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData()
				.getBookID() + "_scroll_mode_H_V";
		String savedDirection = Utils.getSharedPreferenceStringValue(context, "setting_panel_pref",
				userScrollDirection, "VERTICAL");
		// Only an explicit "HORIZONTAL" selects horizontal paging; any other saved value, or none,
		// means vertical.
		if (savedDirection.equalsIgnoreCase("HORIZONTAL")) {
			scrollDirection = ReflowablePlayerViewpager.Direction.HORIZONTAL;
			SDKManager.getInstance().setPageScrollFeatureOn(false);
			horizontalMode=true;
		} else {
			scrollDirection = ReflowablePlayerViewpager.Direction.VERTICAL;
			SDKManager.getInstance().setPageScrollFeatureOn(true);
		}
		SDKManager.getInstance().setReflowableEpubDirection(scrollDirection.toString());
	}

	/**
	 * Tells the slider listener which chapter is under the thumb. For spine "ch03.xhtml" at index
	 * 2 it sends page "3" and the chapter title without ".xhtml", or the spine name without
	 * ".xhtml" when no title is mapped. A null spine sends "" and page 0.
	 */
	private void notifySliderChapter(String chapterSpine) {
		if (chapterPageMap != null) {
			int index = 0;
			if (spineList != null) {
				index = spineList.indexOf(chapterSpine) + 1;
			}
			String chapterName = chapterPageMap.get(chapterSpine);
			if (chapterName != null && !chapterName.isEmpty()) {
				chapterName = chapterName.replace(".xhtml", "");
			} else {
				if (chapterSpine != null) {
					chapterName = chapterSpine.replace(".xhtml", "");
				} else {
					chapterName = "";
				}
			}
			String pageNumber = "" + index;
			if (sliderListener != null) {
				sliderListener.pageScrollSeekBarProgresChanged(
						chapterName, pageNumber,
						SDKManager.getInstance().getSeekbarTouchMotion());
			}
		}
	}

	/**
	 * Puts the scroll seek bar at a chapter's position after a page change. It acts only in
	 * vertical mode (page scroll on) and only when the chapter's height is known. The offset is
	 * chosen in this order: a pending seek-bar offset; the start of a first chapter shorter than
	 * one viewport; the end of a last chapter shorter than one viewport; the end when moving
	 * upward with upwardScroll set; otherwise the chapter start. The second parameter carries
	 * "move_upward" or "move_downword".
	 */
	private void updateSeekProgress(String chapterSpine, String moveDirection) {
		if (SDKManager.getInstance().isPageScrollFeatureOn() &&
				pageSeekBar != null
		) {
			if (parsedHeights != null && !chapterSpine.isEmpty()) {
				ChapterOffset value = parsedHeights.get(chapterSpine);
				if (value == null) {
					return;
				}
				float offset;
				// Chapter length in measured units, e.g. start 3000 and end 3500 give 500, which
				// is compared with the chapter fragment's viewport height.
				float currentOffsetDiff = value.getEnd() - value.getStart();

				if (scrollSource.equalsIgnoreCase("seekBarScroll")) {
					// A pending seek-bar offset is relative to the chapter, so the chapter start
					// is added, e.g. 450 + 3000 = 3450.
					offset = seekOffset + value.getStart();
				} else if (currentChapterIndex == 0 && currentOffsetDiff < ReflowableChapterFragment.viewportHeight) {
					offset = value.getStart();
				} else if (currentChapterIndex == chapterDataList.size() - 1 && currentOffsetDiff < ReflowableChapterFragment.viewportHeight) {
					offset = value.getEnd();
				} else if (moveDirection.equalsIgnoreCase("move_upward") && upwardScroll) {
					offset = value.getEnd();
				} else {
					offset = value.getStart();
				}
				//if the offset value is in between down and up values of a chapter, then only continue updating.
				if (value.getStart() <= offset && offset <= value.getEnd()) {
					pageSeekBar.setProgress((int) offset);
					pageSeekBar.post(new Runnable() {
						@Override
						public void run() {
							if (pageSeekBar instanceof PageScrollSeekbar) {
								((PageScrollSeekbar) pageSeekBar).updateThumb();
							}
						}
					});
				}

			}
		}
	}

	@Override
	public void initReader() {
		try {
			// The spinner shown by bindViews is hidden once initialisation starts.
			progressBar.setVisibility(View.GONE);
			toc = new TableOfContent();
			pageColl = new ArrayList<PageIndexVO[]>();
			bookVO = ReaderDataHolder.getInstance().getBookVO();
			// Screen size, orientation and open time are stored for the chapter fragments and for
			// reporting.
			ReaderDataHolder.getInstance().setScreenWidth(getResources().getDisplayMetrics().widthPixels);
			ReaderDataHolder.getInstance().setScreenHeight(getResources().getDisplayMetrics().heightPixels);
			ReaderDataHolder.getInstance().setDeviceOrientation(Utils.getDeviceOrientation(getActivity()));
			ReaderDataHolder.getInstance().setOpenTime(Utils.getDateTime());

			Display display = getActivity().getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;
			TocBuilder.getInstance().setScreenHeight(height);
			TocBuilder.getInstance().setScreenWidth(width);
			// The original book type is passed to the table builder before the model is forced to
			// EPUB on the next line.
			TocBuilder.getInstance().setBookType(bookVO.getBookType().toString());

			bookVO.setBookType(BOOK_TYPE.EPUB);

			// Everything after this relies on the table of contents; an exception anywhere in this
			// method is caught and printed, leaving the reader partly set up.
			toc = TocBuilder.getInstance().buildToc(bookVO, context);
			mapChaptersToUrls();
			// A base URL saved per book under bookID + "baseUrl" replaces SDKManager's value
			// before adapters are built.
			SharedPreferences baseUrlPref = context.getSharedPreferences("EpubPlayer", Context.MODE_PRIVATE);
			if (baseUrlPref.contains(bookVO.getBookID() + "baseUrl")) {
				SDKManager.getInstance().setBaseUrlReflowableEpub(baseUrlPref.getString(bookVO.getBookID() + "baseUrl", ""));
			}
			// restoreFontPrefs runs first because it resets counters and may queue a re-parse;
			// restoreScrollPrefs then decides from the cached map whether the seek bar can be
			// shown now.
			restoreFontPrefs();
			restoreScrollPrefs();
			SDKManager.getInstance().setReflowableTOC(toc);
			// Chapters are built asynchronously; until doInBackground finishes, chapterDataList is
			// the empty list its constructor created.
			new BookLoaderTask().execute();
			reflowPager.setDirection(scrollDirection);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				reflowPager.setOnScrollChangeListener(new View.OnScrollChangeListener() {
					@Override
					public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					}
				});
			}
			reflowPager.setOnPageChangeListener(new ReflowablePlayerViewpager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// Page scrolls before chapters exist are ignored; afterwards the chapter at
					// the position becomes current and its fragment is told it is visible.
					if ((chapterDataList != null && chapterDataList.size() > 0) &&
							chapterDataList.size() > position) {
						currentChapter = chapterDataList.get(position);
						ReaderDataHolder.getInstance().setCurrentChapter(currentChapter);
						ReflowableChapterFragment fragmentAtPos = (ReflowableChapterFragment) pagerAdapter.getItem(position);
						if (fragmentAtPos != null) {
							fragmentAtPos.onPageVisible();
							// Moving to a lower position marks reverse navigation so the fragment
							// opens at its end.
							if (currentPageIndex > position) {
								fragmentAtPos.setReverseNavigation();
							}
						}
						currentPageIndex = position;
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageSelected(int position) {
					// Before BookLoaderTask has built the chapters there is none; it then takes the
					// pager's current item.
					currentChapter = chapterDataList.size() > position ? chapterDataList.get(position) : null;
					// Replays a scroll sync that restoreScrollPrefs deferred because no chapter
					// was current then.
					if(pendingScrollRestore && currentChapter != null){
						onWebPageScroll( 0 , currentChapter.getChapterName());
						pendingScrollRestore = false;
					}

					currentChapterIndex = position;
					if (currentChapter != null) {
						// currentPageIndex still holds the previous position here, so it decides
						// the direction before it is overwritten below.
						if (currentPageIndex < position) {
							updateSeekProgress(currentChapter.getChapterName(), "move_downword");
						} else {
							updateSeekProgress(currentChapter.getChapterName(), "move_upward");
						}
					}
					ReaderDataHolder.getInstance().setCurrentChapter(currentChapter);
					currentPageIndex = position;
					if (playerListener != null) {
						playerListener.onPageChanged(position, new IPage[]{ReaderDataHolder.getInstance().getCurrentPage()});
						ReflowableChapterFragment fragmentAtPos = (ReflowableChapterFragment) pagerAdapter
								.getItem(reflowPager.getCurrentItem());
						if (fragmentAtPos != null) {
							// The newly selected fragment recomputes its page info, which feeds
							// onPageInfoChanged.
							fragmentAtPos.setLayoutChanged(false);
							fragmentAtPos.refreshPageInfo(fragmentAtPos.getReaderView());
						}
					}
				}
			});

			if (baseUrlPref.contains(bookVO.getBookID() + "baseUrl")) {
				SDKManager.getInstance().setBaseUrlReflowableEpub(baseUrlPref.getString(bookVO.getBookID() + "baseUrl", ""));

			}

			// Adapter holds one chapter fragment per spine; positions in the pager are spine
			// indexes throughout this class.
			pagerAdapter = new ReflowablePagerAdapter(getFragmentManager(), toc.getSpines(), SDKManager.getInstance().getBaseUrlReflowableEpub(), bookVO.getBookID(),
					ReflowableReaderFragment.this);
			reflowPager.setAdapter(pagerAdapter);


			String userLastpageReflowable = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_last_page_reflowable";
			String jsonObj = "";
			if(getContext()!=null) {
				jsonObj = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", userLastpageReflowable, "");
			}
			// Server last-visited data wins when its fetch succeeded and it has a chapter ID of 0
			// or more; otherwise the locally saved JSON's "chapter_id" string is parsed. An empty
			// preference leaves the index unchanged.
			if (lastVisitedPage != null && lastVisitedPage.getmChapterid() >= 0 && SDKManager.getInstance().isBookLastVisitedSuccess()) {
				currentPageIndex = lastVisitedPage.getmChapterid();
			}else if (!jsonObj.isEmpty()) {
				JSONObject obj = new JSONObject(jsonObj);
				currentPageIndex = Integer.parseInt(obj.getString("chapter_id"));
			}
			// During elastic search the reader opens at chapter 0 unless the start-orientation
			// flag set in onConfigurationChanged asks to keep the current chapter.
			if(GlobalDataManager.getInstance().isElasticSearchActive() && GlobalDataManager.getInstance().isStartOrientation()){
				reflowPager.setCurrentItem(currentPageIndex);
			}else if(GlobalDataManager.getInstance().isElasticSearchActive()){
				reflowPager.setCurrentItem(0);
			} else {
				reflowPager.setCurrentItem(currentPageIndex);
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}


	private void seekToPosition(int progressChanged) {
		// Cleared first so a progress value outside every chapter leaves no stale offset behind.
		seekOffset = 0;
		//find chapter based on the seek bar move progress:
		// if the progress in between any chapter's scrollUp And scrollDown values then only refresh that chapter.
		String chapterSpine = null;
		for (Map.Entry<String, ChapterOffset> entry : parsedHeights.entrySet()) {
			ChapterOffset boundsValue = entry.getValue();
			if (boundsValue == null) {
				return;
			}
			if (boundsValue.getStart() <= progressChanged && progressChanged <= boundsValue.getEnd()) {
				chapterSpine = entry.getKey();
				//an offset of a scroll relative to the current chapter. based on this the scroll will moved in the webview.
				seekOffset = progressChanged - (boundsValue.getStart());
				// setting up the values to default so that they dont impact the chapter scroll, if any present in the prev chapter.
				upwardScroll = false;
				scrollSource = "seekBarScroll";
				scrollToChapter(chapterSpine, null, seekOffset);
				break;
			}
		}
		// Runs even when no chapter matched; a null spine then sends an empty name and page 0.
		notifySliderChapter(chapterSpine);
	}
	/**
	 * Case-insensitive position of a spine; an unknown name returns 0, so callers open the first
	 * chapter rather than fail.
	 */
	private int getSpineIndex(String folioID) {
		if (toc != null && toc.getSpines() != null && toc.getSpines().size() > 0) {
			for (int i = 0; i < toc.getSpines().size(); i++) {
				if (toc.getSpines().get(i).equalsIgnoreCase(folioID)) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Compares the heap currently allocated by the runtime with 95% of the maximum heap. With a
	 * 256 MB maximum the limit is 243.2 MB, so 250 MB allocated counts as low.
	 */
	public boolean isMemoryLow() {
		Runtime runtime = Runtime.getRuntime();
		long maxMemoryMb = runtime.maxMemory() / 1024L / 1024L;
		double usedMemoryMb = runtime.totalMemory() / 1024L / 1024L;
		return usedMemoryMb > maxMemoryMb * 0.95;
	}

	/**
	 * Every bus event goes to onActionEvent. onComplete and onError are empty, and under RxJava
	 * rules an error still ends the subscription.
	 */
	public DisposableObserver<Object> createSyncObserver() {
		return new DisposableObserver<Object>() {
			@Override
			public void onNext(Object event) {
				onActionEvent(event);
			}

			@Override
			public void onComplete() {
			}

			@Override
			public void onError(Throwable e) {
			}
		};
	}

	/**
	 * Opens a chapter, optionally at a folio. A different chapter rebuilds the adapter, moves to
	 * it and loads it, then navigates to the folio after four seconds. The current chapter with a
	 * folio navigates at once. The current chapter without a folio is rebuilt and reloaded.
	 */
	public void openChapter(String chapterName, String folio) {
		int index = getSpineIndex(chapterName);
		if (folio != null && !folio.isEmpty()) {
			// The folio is stored for the chapter fragment to use when it loads.
			ReaderDataHolder.getInstance().setNavigationFolio(folio);
		}
		if (index != reflowPager.getCurrentItem()) {
			reflowPager.setDirection(scrollDirection);
			// A fresh adapter replaces the cached fragments, so the target fragment is created
			// anew for the requested chapter.
			pagerAdapter = new ReflowablePagerAdapter(getFragmentManager(), toc.getSpines(), SDKManager.getInstance().getBaseUrlReflowableEpub(), bookVO.getBookID(),
					ReflowableReaderFragment.this);
			reflowPager.setAdapter(pagerAdapter);
			reflowPager.setCurrentItem(index);
			if (pagerAdapter != null && reflowPager != null) {
				ReflowableChapterFragment fragmentAtPos = (ReflowableChapterFragment) pagerAdapter
						.getItem(reflowPager.getCurrentItem());
				if (!chapterName.isEmpty()) {
					fragmentAtPos.setChapterToOpen(chapterName);
				}
				if (fragmentAtPos != null) {
					fragmentAtPos.loadChapter();
				}
			}
			// The four-second delay gives the newly loaded chapter time to render before the folio
			// is looked up in it.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (folio != null && !folio.isEmpty() && pagerAdapter != null && reflowPager != null) {
						ReflowableChapterFragment fragmentAtPos = (ReflowableChapterFragment) pagerAdapter
								.getItem(reflowPager.getCurrentItem());
						if (fragmentAtPos != null) {
							fragmentAtPos.navigateToFolioAfterLoad(folio, fragmentAtPos.getReaderView());
						}
					}
				}
			}, 4000);
		} else if (folio != null && !folio.isEmpty()) {
			if (pagerAdapter != null && reflowPager != null) {
				ReflowableChapterFragment fragmentAtPos = (ReflowableChapterFragment) pagerAdapter
						.getItem(reflowPager.getCurrentItem());
				if (fragmentAtPos != null) {
					fragmentAtPos.navigateToFolio(folio, fragmentAtPos.getReaderView());
				}
			}
		} else if (index == reflowPager.getCurrentItem()) {
			reflowPager.setDirection(scrollDirection);
			pagerAdapter = new ReflowablePagerAdapter(getFragmentManager(), toc.getSpines(), SDKManager.getInstance().getBaseUrlReflowableEpub(), bookVO.getBookID(),
					ReflowableReaderFragment.this);
			reflowPager.setAdapter(pagerAdapter);
			reflowPager.setCurrentItem(index);
			if (pagerAdapter != null && reflowPager != null) {
				ReflowableChapterFragment fragmentAtPos = (ReflowableChapterFragment) pagerAdapter
						.getItem(reflowPager.getCurrentItem());
				if (!chapterName.isEmpty()) {
					fragmentAtPos.setChapterToOpen(chapterName);
				}
				if (fragmentAtPos != null) {
					fragmentAtPos.loadChapter();
				}
			}
		}
	}

	/**
	 * Builds one ReflowChapter and one PageIndexVO per spine in the background. Chapter ID, page
	 * ID and folio ID all equal the spine index. The lists are created in the constructor, on the
	 * caller's thread, so they exist before doInBackground runs; the chapters are gathered apart
	 * and shown to the main thread only once all are built.
	 */
	private class BookLoaderTask extends AsyncTask<Void, Void, Void> {

		public BookLoaderTask() {
			chapterDataList = new ArrayList<ReflowChapter>();
			pageDataList = new ArrayList<PageIndexVO>();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {

				// Built on the worker thread because it reads the book files; bookmarks are read
				// from the database in the same loop.
				localBookHelper = new LocalBookHelper(getActivity());
				spineList = new ArrayList<String>();
				chapterPageMap = new LinkedHashMap<String, String>();
				ArrayList<ReflowChapter> chapters = new ArrayList<ReflowChapter>();
				localBookHelper.init(bookVO);
				for (int i = 0; i < toc.getSpines().size(); i++) {

					ReflowChapter item = new ReflowChapter();
					item.setChapterID(i);
					// The table-of-contents title is preferred; a spine without one is titled by
					// its file base name.
					if (!getChapterTitle(toc.getSpines().get(i)).isEmpty()) {
						item.setChapterTitle(getChapterTitle(toc.getSpines().get(i)));
					} else {
						item.setChapterTitle(getChapterFileName(toc.getSpines().get(i)));
					}
					item.setPageID(i);
					item.setFolioID(i + "");
					item.setChapterName(toc.getSpines().get(i));
					item.setOpenTimeStamp(Utils.getDateTime());
					// Bookmarks are looked up with the spine index as page ID, matching the folio
					// IDs set above.
					item.setBookmarks(DatabaseManager.getInstance(getActivity()).getBookMarkOnPage(ReaderDataHolder.getInstance().getUserVO().getUserID(), i + "", ReaderDataHolder.getInstance().getBookVO().getBookID()));
					chapters.add(item);
					spineList.add(toc.getSpines().get(i));
					PageIndexVO pageItem = new PageIndexVO();
					pageItem.setPageIndex(i);
					pageItem.setChapterIndex(i);
					pageDataList.add(pageItem);
					// Same title as the chapter item gets; notifySliderChapter reads it back for
					// the slider label.
					chapterPageMap.put(toc.getSpines().get(i), item.getChaptertittle());
				}
				PageIndexVO[] pageArray = new PageIndexVO[pageDataList.size()];
				pageArray = pageDataList.toArray(pageArray);
				pageColl.add(pageArray);
				// The finished list is published in one assignment, so main-thread readers never
				// see a half-filled list.
				chapterDataList = chapters;

				ReaderDataHolder.getInstance().setChapterList(chapterDataList);
				ReaderDataHolder.getInstance().getBookVO().setPageViewerPageColl(pageColl);
				ReaderDataHolder.getInstance().setCurrentCfi("");
				// The current chapter is taken from the pager's current item, which restores the
				// chapter chosen in initReader.
				currentChapter = chapterDataList.get(reflowPager.getCurrentItem());
				ReaderDataHolder.getInstance().setCurrentChapter(currentChapter);
				bookVO.setAllPageColl(chapterDataList);
				ReaderDataHolder.getInstance().setBookVO(bookVO);
				AppLogger.getInstance().logInfo("KitabooSDK",getResources().getString(R.string.openbook_msg_tag)+getResources().getString(R.string.epub_loaded_msg));

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Void result) {
			// Tells the host the book model is ready once all chapters are built.
			if (playerListener != null) {
				playerListener.onBookLoaded(bookVO);
			}

		}

	}

    /**
     * Resolves a chapter base URL from the first source that knows the title: the
     * table-of-contents data map, the base-URL map, the chapter map, then a substring match over
     * the table-of-contents list; "" when none match.
     */
    public String getChapterBaseUrl(String title) {
        if(SDKManager.getInstance().getMaptocdata() !=null && SDKManager.getInstance().getMaptocdata().size() > 0 && SDKManager.getInstance().getMaptocdata().get(title)!=null){
            return SDKManager.getInstance().getMaptocdata().get(title).getmBaseUrl();
        } else if(SDKManager.getInstance().getBaseUrlMap() !=null && SDKManager.getInstance().getBaseUrlMap().size() > 0 && SDKManager.getInstance().getBaseUrlMap().get(title)!=null){
            return SDKManager.getInstance().getBaseUrlMap().get(title);
        } else if(SDKManager.getInstance().getChapMap() !=null && SDKManager.getInstance().getChapMap().size() > 0  && SDKManager.getInstance().getChapMap().get(title)!=null){
            return SDKManager.getInstance().getChapMap().get(title);
        } else if(SDKManager.getInstance().getTocdata() != null) {
            for (int i = 0; i < SDKManager.getInstance().getTocdata().size(); i++) {
                if (SDKManager.getInstance().getTocdata().get(i).getTitle().contains(title)) {
                    return SDKManager.getInstance().getTocdata().get(i).getmBaseUrl();
                }
            }
        }
        return "";
	}

	private void advanceChapterLoad(float webviewContentHeight, TableOfContent tocData) {
		// Moves to the next spine; the branches below load it, wait for it, or finish measuring.
		chapterIndex = chapterIndex + 1;
		       // The next spine is parsed, so its page data is loaded into the hidden WebView; its
		       // load callbacks then record its height and call back here.
		       if((chapterIndex < tocData.getSpines().size()) && (SDKManager.getInstance().getParseWebview() != null) && (SDKManager.getInstance().getParseWebview().size()>0) &&  (SDKManager.getInstance().getParseWebview().get(tocData.getSpines().get(chapterIndex))!=null)){
					try {
						if(dummyWebView != null) {
							dummyWebView.post(new Runnable() {
								@Override
								public void run() {
									String pageData = ((ChapterParser) SDKManager.getInstance().getParseWebview().get(tocData.getSpines().get(chapterIndex))).getPageData();
									if (pageData != null && pageData.contains("BASE_PATH")) {
										dummyWebView.loadDataWithBaseURL("file://" + pageData.split("BASE_PATH")[1], pageData.split("BASE_PATH")[0], "text/html", "UTF-8", null);
									}
								}
							});
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else if ((chapterIndex < tocData.getSpines().size())
						&& SDKManager.getInstance().getParseWebview() != null
						&& SDKManager.getInstance().getParseWebview().size() > 0
						&& SDKManager.getInstance().getParseWebview().get(tocData.getSpines().get(chapterIndex)) == null) {
					// the next chapter is not parsed yet, retry later
					chapterIndex -= 1;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							advanceChapterLoad(0, tocData);
						}
					}, 3000);
				} else if (pageSeekBar != null) {
					if (!scrollDirection.equals(ReflowablePlayerViewpager.Direction.HORIZONTAL)) {
						String userfontSize = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_font_size";
						String fontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", userfontSize, "textSizeOne");
						Utils.insertMapObjToSP(getContext(), "fontPrefs", bookVO.getBookID() + fontSize, parsedHeights);
					} else if (scrollDirection.equals(ReflowablePlayerViewpager.Direction.HORIZONTAL)) {
						String userfontSize = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_font_size";
						String fontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", userfontSize, "textSizeOne");
						Utils.insertMapObjToSP(getContext(), "fontPrefs", bookVO.getBookID() + fontSize + hrModeSuffix, parsedHeightsH);
					}
					refreshSeekBarMax();
				}else if (scrollDirection.equals(ReflowablePlayerViewpager.Direction.HORIZONTAL)) {
                    String userfontSize = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_font_size";
                    String fontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", userfontSize, "textSizeOne");
                    Utils.insertMapObjToSP(getContext(), "fontPrefs", bookVO.getBookID() + fontSize + hrModeSuffix, parsedHeightsH);
                    refreshSeekBarMax();
                }else {
                    // Vertical mode without a seek bar only records that heights exist;
                    // setupSeekBar later sizes the bar from them.
                    hasSavedScroll =true;
                }
			}

    /**
     * Recomputes book-wide page numbers. Vertical mode divides by one page height, e.g. height
     * 12000 over 800 gives 15 pages, and a chapter starting at 4000 on its page 3 is page 5 + 3 =
     * 8. Horizontal mode divides saved offsets by the page width instead.
     */
    private void updatePageCounter(float height) {
        if (!pageInfoOnly) {
			int pageHeight = SDKManager.getInstance().getInnerheight();
			estimatedTotal = String.valueOf(Math.round(height / pageHeight));
			if (!TextUtils.isEmpty(currentPage)) {
				if ((parsedHeights != null) && (parsedHeights.get(currentChapter.getChapterName()) != null)) {
					int result = (int) parsedHeights.get(currentChapter.getChapterName()).getStart() / pageHeight;
					estimatedCurrent = String.valueOf((result + Integer.parseInt(currentPage)));
					String pageText =
							"Page:" + "\t" + currentPage + "/" + totalPages + "  |  " + estimatedCurrent + "/" + estimatedTotal;
					pageDetailsText.setText(pageText);
				}
			}
		} else if (currentChapter != null && horizontalMode) {
			if (currentPage.isEmpty()) {
				currentPage = "0";
			}
			if (totalPages.isEmpty()) {
				totalPages = "0";
			}
			String userfontSize = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_font_size";
			String fontSize = getContext() != null ? Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", userfontSize, "textSizeOne") : "";
			LinkedHashMap<String, ChapterOffset> mapParsedHeight = Utils.getMapObjFromSP(getContext(), "fontPrefs", bookVO.getBookID() + fontSize + hrModeSuffix);
			int pageWidth = innerWidth;
			// In landscape without landscapeFlag two pages share the screen, so each page is half
			// the width, e.g. 1000 gives 500.
			if (!portrait && !landscapeFlag) {
				pageWidth = innerWidth / 2;
			}
			// On page "0" the first-page runnable is posted to the main looper with the saved
			// horizontal map and page width.
			if (currentPage.equalsIgnoreCase("0")) {
				new Handler(Looper.getMainLooper())
						.post(new FirstPageInfoRunnable(this, mapParsedHeight, pageWidth));
			}
			int tempTotalPage = 0;
			if (mapParsedHeight != null && toc != null && toc.getSpines() != null) {
				if (mapParsedHeight.get(toc.getSpines().get(toc.getSpines().size() - 1)) != null) {
					// Total pages are the last spine's end over the page width, e.g. 25000 / 500 =
					// 50.
					tempTotalPage = (int) (mapParsedHeight.get(toc.getSpines().get(toc.getSpines().size() - 1)).getEnd() / pageWidth);
				}
			}
			int tempCurrentOffset = 0;
			if (mapParsedHeight != null && currentChapter != null && currentChapter.getChapterName() != null) {
				if (mapParsedHeight.get(currentChapter.getChapterName()) != null) {
					tempCurrentOffset = (int) (mapParsedHeight.get(currentChapter.getChapterName()).getStart() / pageWidth);
				}
			}

			// Book-wide page is pages before the chapter plus the page within it, e.g. 4000 / 500
			// = 8, plus 3, gives 11.
			int tempCurrentPageIndex = (tempCurrentOffset + Integer.parseInt(currentPage));
			// A missing chapter total is estimated from the chapter's length, e.g. (6000 - 4000) /
			// 500 rounds to 4.
			if (totalPages.equalsIgnoreCase("0") && mapParsedHeight != null && mapParsedHeight.get(currentChapter.getChapterName()) != null) {
				if (currentChapter != null && currentChapter.getChapterName() != null) {
					totalPages = (Math.round((mapParsedHeight.get(currentChapter.getChapterName()).getEnd() - mapParsedHeight.get(currentChapter.getChapterName()).getStart()) / pageWidth)) + "";
				}
			}
			if (!TextUtils.isEmpty(currentPage)) {
				String pageText =
						"Page:" + "\t" + currentPage + "/" + totalPages + "  |  " + tempCurrentPageIndex + "/" + tempTotalPage;
				pageDetailsText.setText(pageText);
			}
		}
	}
    

    /**
     * Receives the chapter fragment's page position. With page height 800, a chapter start of 4000
     * and page 3, the book page is round(5) + 3 = 8, capped at round(total / 800). The text falls
     * back to "Loading.." until heights are ready, and the saved theme is applied again each time.
     */
    public void onPageInfoChanged(int pageNumber, int totalPagesCount,
                                         IPage page, boolean pageInfoOnly) {
        this.pageInfoOnly = pageInfoOnly;
        if(!pageInfoOnly){
            totalPages = Integer.toString(totalPagesCount);
            currentPage = Integer.toString(pageNumber);
            int pageHeight = SDKManager.getInstance().getInnerheight();
            if ((page != null) && parsedHeights != null && parsedHeights.get(page.getChapterName()) != null) {
                float value = parsedHeights.get(page.getChapterName()).getStart();
                int totalPageInRendered =  Math.round(value / pageHeight);
                totalPageInRendered = totalPageInRendered + Integer.parseInt(currentPage);
                int maxTotalPageFromScrollHeight = Math.round(totalScrollHeight / pageHeight);
                if (totalPageInRendered > maxTotalPageFromScrollHeight) {
                    totalPageInRendered = maxTotalPageFromScrollHeight;
                }
                estimatedTotal = String.valueOf(maxTotalPageFromScrollHeight);
                estimatedCurrent = String.valueOf(totalPageInRendered);
            }
            String pageText;
            // A chapter titled "cover" shows no page text.
            if (page.getChaptertittle().equalsIgnoreCase("cover")) {
                pageText = "";
                pageDetailsText.setText(pageText);
            } else {
                if (!contentReady) {
                    pageText = "Page:" + "\t" + currentPage + "/" + totalPages + "  |  " + "Loading..";
                } else {
                    pageText = "Page:" + "\t" + currentPage + "/" + totalPages + "  |  " + estimatedCurrent + "/" + estimatedTotal;
                }
                pageDetailsText.setText(pageText);
            }
        }
	String userTheme = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData()
			.getBookID() + "_day_night_mode";
	String savedTheme = Utils.getSharedPreferenceStringValue(context, "setting_panel_pref",
			userTheme, "Day");
        applyReaderTheme(savedTheme);
    }

    /**
     * Shows page numbers already computed by the caller: pageNo/totalPageNo within the chapter,
     * then pageNumber/totalPagesCount for the book once isUpdated is true; a "cover" chapter shows
     * nothing.
     */
    public void onPageInfoUpdated(int pageNumber, int totalPagesCount,
                                  IPage page, boolean pageInfoOnly, int pageNo, int totalPageNo, boolean isUpdated) {
        this.pageInfoOnly = pageInfoOnly;
        String pageText;
        if(page.getChaptertittle().equalsIgnoreCase("cover")){
            pageText = "";
            pageDetailsText.setText(pageText);
        }else {
            if(!isUpdated){
                pageText = "Page:" + "\t" + pageNo + "/" + totalPageNo + "  |  " + "Loading..";
            }else{
                pageText = "Page:" + "\t" + pageNo + "/" + totalPageNo + "  |  " + pageNumber + "/" + totalPagesCount;
            }
            pageDetailsText.setText(pageText);
        }
	String userTheme = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData()
			.getBookID() + "_day_night_mode";
	String savedTheme = Utils.getSharedPreferenceStringValue(context, "setting_panel_pref",
			userTheme, "Day");
        applyReaderTheme(savedTheme);
    }

	/**
	 * Maps index 0..4 to "textSizeOne".."textSizeFive"; any other index keeps "textSizeOne". The
	 * choice is saved, the current and neighbouring chapters are re-laid out, and 1.5 seconds
	 * later heights are reset and measured again for the new size.
	 */
	private void changeFontSize(int fontSizeValue) {
		String finalKitabooFont = "textSizeOne";
		if (fontSizeValue == 0) {
			finalKitabooFont = "textSizeOne";
		} else if (fontSizeValue == 1) {
			finalKitabooFont = "textSizeTwo";
		} else if (fontSizeValue == 2) {
			finalKitabooFont = "textSizeThree";
		} else if (fontSizeValue == 3) {
			finalKitabooFont = "textSizeFour";
		} else if (fontSizeValue == 4) {
			finalKitabooFont = "textSizeFive";
		}
		String userfontSize = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_font_size";
		Utils.insertSharedPrefernceStringValues(context, "setting_panel_pref",
				userfontSize, finalKitabooFont);
		SDKManager.getInstance().setCurrentFontSize(finalKitabooFont);
		// Cached heights for the new size are checked before the visible chapter reloads, so a map
		// measured earlier for this size is reused.
		restoreScrollPrefs();
		reflowPager.setDirection(scrollDirection);
		ReflowableChapterFragment fragmentAtPos = (ReflowableChapterFragment) pagerAdapter.getItem(
				reflowPager.getCurrentItem());
		if (fragmentAtPos != null) {
			fragmentAtPos.applyFontSize(fragmentAtPos.getReaderView(), finalKitabooFont,fragmentAtPos.getChapterDetail());
			fragmentAtPos.reloadChapter(fragmentAtPos.getReaderView());
			fragmentAtPos.setLayoutChanged(true);
		}
		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			ReflowableChapterFragment adjacentFragmentAtPos = (ReflowableChapterFragment) pagerAdapter.getItem(
					i);
			if (adjacentFragmentAtPos != null) {
			    // Only the chapters right before and after the current one are restyled now; the
			    // rest get the size when they are next laid out.
			    if(i == reflowPager.getCurrentItem() + 1 || i == reflowPager.getCurrentItem() - 1) {
                    adjacentFragmentAtPos.applyFontSize(adjacentFragmentAtPos.getReaderView(), finalKitabooFont, adjacentFragmentAtPos.getChapterDetail());
                }
			}
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				restoreFontPrefs();
			}
		},1500);
	}

	/**
	 * Dispatches one bus event by its type. Most branches save a preference for the user and book,
	 * then apply the change to the current chapter fragment and, for some settings, to the other
	 * fragments.
	 */
	private void onActionEvent(Object action) {

		if (action instanceof OpenBookAction) {
			OpenBookAction openBookAction = (OpenBookAction) action;
			if (openBookAction.getBookInfo() != null) {
				openBook(openBookAction.getBookInfo());
			}

		}else if(action instanceof ScrollDirectionAction){
			SDKManager.getInstance().setSetttingPanelClicked(true);
				String userScrollDirection = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData()
						.getBookID() + "_scroll_mode_H_V";
				boolean verticalSwitch = ((ScrollDirectionAction) action).isVertical();
				if (verticalSwitch) {
					// The seek bar area reappears only when page scroll was already on and the bar
					// has a maximum.
					if (SDKManager.getInstance().isPageScrollFeatureOn() && pageSeekBar.getMax() != 0) {
						scrollSeekBarLayout.setVisibility(View.VISIBLE);
					}
					scrollDirection = ReflowablePlayerViewpager.Direction.VERTICAL;
					Utils.insertSharedPrefernceStringValues(context, "setting_panel_pref", userScrollDirection, "VERTICAL");
                    SDKManager.getInstance().setReflowableEpubDirection("VERTICAL");
                    SDKManager.getInstance().setPageScrollFeatureOn(true);
				} else {
					if(SDKManager.getInstance().isPageScrollFeatureOn()) {
						scrollSeekBarLayout.setVisibility(View.GONE);
					}
					scrollDirection = ReflowablePlayerViewpager.Direction.HORIZONTAL;
						Utils.insertSharedPrefernceStringValues(context,"setting_panel_pref",userScrollDirection,"HORIZONTAL");
					SDKManager.getInstance().setReflowableEpubDirection("HORIZONTAL");
                    SDKManager.getInstance().setPageScrollFeatureOn(false);
                }
				// The pager is rebuilt in the new direction at the same chapter; three seconds
				// later the height cache for that direction is reloaded or measured again.
				reflowPager.setDirection(scrollDirection);
				pagerAdapter = new ReflowablePagerAdapter(getFragmentManager(), toc.getSpines(), SDKManager.getInstance().getBaseUrlReflowableEpub(), bookVO.getBookID(), ReflowableReaderFragment.this);
				reflowPager.setAdapter(pagerAdapter);
				reflowPager.setCurrentItem(currentPageIndex);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						restoreFontPrefs();
					}
				},3000);

		} else if (action instanceof HighlightViewAction) {
			// Only the first highlight view supplied is kept.
			if (SDKManager.getInstance().getHighlightView() == null) {
				SDKManager.getInstance().setCustomHighlightView(((HighlightViewAction) action).getHighlightView());
			}
		} else if (action instanceof FontSizeAction) {
			final int fontSizeValue = ((FontSizeAction) action).getFontSize();
			changeFontSize(fontSizeValue);
		} else if (action instanceof TextSizeAction) {
			final int fontSizeValue = ((TextSizeAction) action).getTextSize();
			changeFontSize(fontSizeValue);
		}else if (action instanceof HighlightNavigationAction) {
			String sinceParaId = ((HighlightNavigationAction) action).getHighlight().getStartWordId();
			String toParaId = ((HighlightNavigationAction) action).getHighlight().getEndWordId();
			// Highlights are located by a folio of their start and end word IDs joined by "_".
			String folio = sinceParaId + "_" + toParaId;
			String chapterName = getChapterFileByTitle(((HighlightNavigationAction) action).getHighlight().getChapterName());
			// A title not found in the table of contents is resolved through getChapterBaseUrl
			// instead.
			if(chapterName.isEmpty()){
				chapterName = getChapterBaseUrl(((HighlightNavigationAction) action).getHighlight().getChapterName());
			}
            openChapter(chapterName, folio);
            ReaderDataHolder.getInstance().setChapterName(chapterName);
            ReaderDataHolder.getInstance().setFolio(folio);
		}
		else if (action instanceof SearchAction) {
			try {
				SearchAction searchAction = ((SearchAction) action);
				GlobalDataManager.getInstance().setElasticSearchActive(searchAction.isElasticSearch());
				if (searchAction.getSearchResult() != null) {
					// The search position is stored one-based, so result index 0 is position 1.
					GlobalDataManager.getInstance().setCurrentElasticSearchPositionReflow(searchAction.getSearchResult().getSearchIndex() + 1);
				}
				if ((searchAction.getSearchResult() != null) && !(searchAction.getSearchText().isEmpty())) {
					// Non-elastic searches store the text and page data so the chapter can mark
					// the match.
					if (!searchAction.isElasticSearch()) {
						GlobalDataManager.getInstance().setSearchText(searchAction.getSearchText());
						GlobalDataManager.getInstance().setSearchInput(searchAction.getSearchResult().get_pageTextData());
					}
					int index = getSpineIndex(searchAction.getSearchResult().getChapterName());
					if (index != reflowPager.getCurrentItem()) {
						reflowPager.setCurrentItemForSearch(index);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if (action instanceof OpenChapterAction) {
			openChapterAction = ((OpenChapterAction) action);
			SDKManager.getInstance().setmIsReaderModeChanged(false);
				openChapter(openChapterAction.getChapterName(),openChapterAction.getFolio());

		} else if (action instanceof BackgroundToggleAction) {
			final BackgroundToggleAction backgroundModeChanger = ((BackgroundToggleAction) action);
			String userTheme = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData()
					.getBookID() + "_day_night_mode";
			String mode = "Day";
			if (backgroundModeChanger.isActive()) {
				Utils.insertSharedPrefernceStringValues(context,"setting_panel_pref",userTheme,"Night");
				mode = "Night";
			} else {
				Utils.insertSharedPrefernceStringValues(context,"setting_panel_pref",userTheme,"Day");
			}
			applyReaderTheme(mode);
			SDKManager.getInstance().setCurrentReaderMode(mode);
			reflowPager.setDirection(scrollDirection);
			ReflowableChapterFragment fragmentAtPos = (ReflowableChapterFragment)pagerAdapter
					.getItem(reflowPager.getCurrentItem());
			fragmentAtPos.applyReaderMode(fragmentAtPos.getReaderView(),mode);
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				ReflowableChapterFragment adjacentFragmentAtPos = (ReflowableChapterFragment) pagerAdapter
						.getItem(i);
				if (adjacentFragmentAtPos != null) {
					adjacentFragmentAtPos.applyReaderMode(adjacentFragmentAtPos.getReaderView(),mode);
				}
			}
		}
		else if (action instanceof ChapterChangedAction) {
			String title = ((ChapterChangedAction) action).getTitle();
			String folioId = ((ChapterChangedAction) action).getFolio();
			onChapterChanged(title, folioId);
		} else if (action instanceof SliderChangeAction) {
			SliderChangeAction sliderChangeAction = ((SliderChangeAction) action);
			sliderListener = sliderChangeAction.getSliderListener();
			int progressChanged = sliderChangeAction.getProgress();
			seekToPosition(progressChanged);
		} else if (action instanceof FontSizeChangeAction) {
			int fontSizeValue = ((FontSizeChangeAction) action).getFontSizeIndex();
			changeFontSize(fontSizeValue);
		}else if (action instanceof ModeResponseAction) {
			
			ModeResponseAction modeResponseAction = (ModeResponseAction) action;
			// The response's folio ID is compared with the current pager position as text; a
			// different chapter is opened first and the action applied with false, the current one
			// with true.
			if (!modeResponseAction.getResponse().getFolioID().equalsIgnoreCase(String.valueOf(getReflowPager().getCurrentItem()))) {
				ReaderDataHolder.getInstance().setModeActionResponse(modeResponseAction.getResponse());
				try{
						reflowPager.setCurrentItem(Integer.parseInt(modeResponseAction.getResponse().getFolioID()));
					ReflowableChapterFragment fragmentAtPos = (ReflowableChapterFragment) pagerAdapter
							.getItem(reflowPager.getCurrentItem());
					if (fragmentAtPos != null) {
						fragmentAtPos.applyModeAction(modeResponseAction, false);
					}
				}catch (Exception ex){
					ex.printStackTrace();
				}
			} else {
					ReflowableChapterFragment fragmentAtPos = (ReflowableChapterFragment) pagerAdapter
							.getItem(reflowPager.getCurrentItem());
					if (fragmentAtPos != null) {
						fragmentAtPos.applyModeAction(modeResponseAction, true);
					}
					
			}
		} else if (action instanceof AlignValueAction) {
			String textAlignValue = ((AlignValueAction) action).getAlignValue();
			String userTextAlign = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData()
					.getBookID() + "_text_alignment_mode";
			Utils.insertSharedPrefernceStringValues(context,"setting_panel_pref",userTextAlign,textAlignValue);
			 ReflowableChapterFragment fragmentAtPos = (ReflowableChapterFragment) pagerAdapter
					.getItem(reflowPager.getCurrentItem());
			fragmentAtPos.applyTextAlignment(fragmentAtPos.getReaderView(),textAlignValue,fragmentAtPos.getChapterDetail());
			fragmentAtPos.refreshPageInfo(fragmentAtPos.getReaderView());
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				ReflowableChapterFragment adjacentFragmentAtPos = (ReflowableChapterFragment) pagerAdapter
						.getItem(i);
				if (adjacentFragmentAtPos != null) {
					adjacentFragmentAtPos.applyTextAlignment(adjacentFragmentAtPos.getReaderView(),textAlignValue,adjacentFragmentAtPos.getChapterDetail());
				}
			}
	}else if (action instanceof SepiaModeAction) {
				String userTheme = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData()
						.getBookID() + "_day_night_mode";
				boolean isSepiaActive = ((SepiaModeAction) action).isActive();
				String mode =  "Day";
				if (isSepiaActive) {
			    	Utils.insertSharedPrefernceStringValues(context,"setting_panel_pref",userTheme,"Sepia");
					mode = "Sepia";
				} else {
					Utils.insertSharedPrefernceStringValues(context,"setting_panel_pref",userTheme,"Day");
				}
			    SDKManager.getInstance().setCurrentReaderMode(mode);
			    reflowPager.setDirection(scrollDirection);
				 applyReaderTheme(mode);
			    ReflowableChapterFragment fragmentAtPos = (ReflowableChapterFragment) pagerAdapter
			    		.getItem(reflowPager.getCurrentItem());
                fragmentAtPos.applyReaderMode(fragmentAtPos.getReaderView(),mode);
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				ReflowableChapterFragment adjacentFragmentAtPos = (ReflowableChapterFragment) pagerAdapter
						.getItem(i);
				if (adjacentFragmentAtPos != null) {
					adjacentFragmentAtPos.applyReaderMode(adjacentFragmentAtPos.getReaderView(),mode);
				}
			}
	} else if (action instanceof NextPageAction) {
		try {
			ReflowableChapterFragment fragmentAtPos = (ReflowableChapterFragment) pagerAdapter
					.getItem(reflowPager.getCurrentItem());
			if (fragmentAtPos.getCurrentPageNumber() + 1 > fragmentAtPos
					.getPageCount()) {
				int currentItem = reflowPager.getCurrentItem();
				int nextIndex = currentItem + 1;
				// At the last page of a chapter the pager moves to the next chapter that has
				// pages; at the last chapter nothing happens.
				if (nextIndex < reflowPager.getAdapter().getCount()) {
					// skip chapters without pages
					while (((ReflowableChapterFragment) pagerAdapter.getItem(nextIndex)).getPageCount() == 0) {
						nextIndex = nextIndex + 1;
					}
					reflowPager.setCurrentItem(nextIndex);
				}
			} else {
				fragmentAtPos.nextPage();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	} else if (action instanceof PreviousPageAction) {
		try {
			int previousPageIndex;
			ReflowableChapterFragment fragmentAtPos =(ReflowableChapterFragment) pagerAdapter
					.getItem(reflowPager.getCurrentItem());
			
			   // At page 1 the pager moves to the nearest earlier chapter that has pages and opens
			   // it at its last page; otherwise the chapter turns back one page.
			   if (fragmentAtPos.getCurrentPageNumber() - 1 == 0) {
		    	   int currentItem = reflowPager.getCurrentItem();
		    	   previousPageIndex = currentItem - 1;
		    	   if (previousPageIndex >= 0) {
		    		   ReflowableChapterFragment previousFragment = (ReflowableChapterFragment) pagerAdapter
						   .getItem(previousPageIndex);
			    	   if (previousFragment != null) {
			    		   // skip chapters without pages
			    		   while (((ReflowableChapterFragment) pagerAdapter.getItem(previousPageIndex)).getPageCount() == 0) {
								previousPageIndex = previousPageIndex - 1;
							} 
					}
			    	   ReflowableChapterFragment previousfragmentAtPos = (ReflowableChapterFragment) pagerAdapter
		                       .getItem(previousPageIndex);
		               if (previousfragmentAtPos != null) {
			         	   previousfragmentAtPos.setReverseNavigation();
			         	   reflowPager.setCurrentItem(previousPageIndex);
			         	   previousfragmentAtPos.goToPage(previousfragmentAtPos
		                			   .getPageCount());
		               }
			          }
		           } else {
		        	   fragmentAtPos.previousPage();
		           }
		   } catch (Exception e) {
	             e.printStackTrace();
		  }
	
    }else if (action instanceof RefreshPagesAction) {
		// Every fragment the adapter holds is refreshed, not only the visible one.
		for (Fragment fragmentAtPos:pagerAdapter.getFragments()) {
			if (fragmentAtPos != null) {
				((ReflowableChapterFragment) fragmentAtPos).refreshView();
		}
		}
	} else if (action instanceof HighlightColorAction) {
						int colorCode = ((HighlightColorAction) action).getColorCode();
						((ReflowableChapterFragment) pagerAdapter
								.getItem(reflowPager.getCurrentItem())).setHighlightColor(colorCode);

	} else if (action instanceof ElasticSearchStateAction) {
		boolean isElasticSearchActive = ((ElasticSearchStateAction) action).isActive();
		GlobalDataManager.getInstance().setElasticSearchActive(isElasticSearchActive);

	}else if (action instanceof ModeAction) {
		String mode = ((ModeAction)action).getMode();
		if (mode != null) {
			ReflowableChapterFragment fragmentAtPos = (ReflowableChapterFragment) pagerAdapter
					.getItem(reflowPager.getCurrentItem());
			fragmentAtPos.applyMode(fragmentAtPos.getReaderView(), mode);
		}
	}else if (action instanceof MarginAction) {
		String margin = ((MarginAction)action).getMargin();
		if (margin != null) {
			ReflowableChapterFragment fragmentAtPos = (ReflowableChapterFragment) pagerAdapter
					.getItem(reflowPager.getCurrentItem());
			fragmentAtPos.applyMargin(fragmentAtPos.getReaderView(), margin);
			fragmentAtPos.refreshPageInfo(fragmentAtPos.getReaderView());
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				ReflowableChapterFragment adjacentFragmentAtPos = (ReflowableChapterFragment) pagerAdapter
						.getItem(i);
				// Each other fragment's view gets the margin; the current one was already updated
				// above.
				if (adjacentFragmentAtPos != null && !fragmentAtPos.getReaderView().equals(adjacentFragmentAtPos.getReaderView())) {
					adjacentFragmentAtPos.applyMargin(adjacentFragmentAtPos.getReaderView(), margin);
				}
			}
		}
	}else if (action instanceof SpaceAction) {
		String space = ((SpaceAction)action).getSpace();
		if (space != null) {
			ReflowableChapterFragment fragmentAtPos = (ReflowableChapterFragment) pagerAdapter
					.getItem(reflowPager.getCurrentItem());
			fragmentAtPos.applyLineSpacing(fragmentAtPos.getReaderView(), space);
			fragmentAtPos.refreshPageInfo(fragmentAtPos.getReaderView());
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				ReflowableChapterFragment adjacentFragmentAtPos = (ReflowableChapterFragment) pagerAdapter
						.getItem(i);
				if (adjacentFragmentAtPos != null) {
					adjacentFragmentAtPos.applyLineSpacing(adjacentFragmentAtPos.getReaderView(), space);
				}
			}
		}
	}
	else if (action instanceof TimeLeftAction) {
		String timeLeft = ((TimeLeftAction)action).getTimeLeftShowing();
		if (timeLeft != null) {
			// The reading-time text becomes visible on the first value and then shows each new
			// value.
			readTimeText.setVisibility(View.VISIBLE);
			readTimeText.setText(timeLeft);
		}

	}
}

	/**
	 * Only the first bookmark view is added and kept in the static field; later calls are ignored
	 * until onDestroy clears it.
	 */
	public void addBookmarkView(View view, String tag) {
		if (bookMarkView == null) {
			bookmarkLayout.addView(view);
			bookMarkView = (BookMarkView) view;
		}
	}

	/**
	 * A different chapter only moves the pager, which then syncs the seek bar from onPageSelected.
	 * For the current chapter the seek bar is updated and the fragment scrolls by scrollFactor
	 * against the book total, after which the pending seek offset is reset to -1.
	 */
	public void scrollToChapter(String folioID, String sinceParaId,float scrollFactor) {
		int index = getSpineIndex(folioID);
		if (index != reflowPager.getCurrentItem()) {
			reflowPager.setDirection(scrollDirection);
			if (pagerAdapter == null) {
				pagerAdapter = new ReflowablePagerAdapter(getFragmentManager(), toc.getSpines(), SDKManager.getInstance().getBaseUrlReflowableEpub(), bookVO.getBookID(),
						ReflowableReaderFragment.this);
				reflowPager.setAdapter(pagerAdapter);
			}
            reflowPager.setCurrentItem(index);
		} else {
			updateSeekProgress(folioID, "");
			ReflowableChapterFragment fragmentAtPos = (ReflowableChapterFragment) pagerAdapter
					.getItem(reflowPager.getCurrentItem());
			if (fragmentAtPos != null) {
				fragmentAtPos.scrollToOffset(scrollFactor,totalScrollHeight);
				seekOffset = -1;
			}
		}
}

	private void onBookmarksLoaded(ArrayList<BookMarkVO> bookmarkViews){
	}

    @Override
    public void onChapterChanged(String title, String folio) {
		openChapter(title, folio);
    }

	/**
	 * Forwards CFI data to the host listener if one is set.
	 */
	public void notifyCfidReceived(ArrayList<String> cfiList,String firstCFI) {

        if (playerListener != null) {
            playerListener
                    .onCfidReceived(cfiList, firstCFI);
        }

    }

    public void notifyFirstCfid(String firstCFI) {

        if (playerListener != null) {
            playerListener
                    .getFirstCFIOnCurrentPage(firstCFI);
        }
    }

	/**
	 * Stores each parsed chapter under its spine name. Measuring starts only once the first spine
	 * still to measure is parsed, and parsedCount makes that start happen one time. Later chapters
	 * are picked up by advanceChapterLoad.
	 */
	@Override
	public void onWebViewParsed(ChapterParser p) {
		if (dummyWebView != null) {
			SDKManager.getInstance().getParseWebview().put(p.getChapterName(), p);
			if (SDKManager.getInstance().getParseWebview() != null && SDKManager.getInstance().getParseWebview().size() > 0
					&& chapterIndex < toc.getSpines().size() && SDKManager.getInstance().getParseWebview().get(toc.getSpines().get(chapterIndex)) != null) {
				// the first chapter still to measure starts the height measuring chain once
				if (parsedCount == 0) {
					parsedCount++;
					loadFirstPageData();
				}
			}
		}
	}


	/**
	 * Appends one chapter's measured height as cumulative offsets in the map for the current
	 * direction and saves the map after every chapter. Heights 1200 then 800 give {0, 1200} and
	 * {1200, 2000}, with the running sum ending at 2000. It then moves on through
	 * advanceChapterLoad.
	 */
	public void recordChapterHeight(float webviewContentHeight, WebView webView) {
		String userfontSize = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData().getBookID() + "_font_size";
		String fontSize = Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", userfontSize, "textSizeOne");
		 LinkedHashMap<String, ChapterOffset> mapParsedHeight = null;
		LinkedHashMap<String, ChapterOffset> mapParsedHeightH = null;
		if(scrollDirection.equals( ReflowablePlayerViewpager.Direction.HORIZONTAL) ){
			if(getContext()!=null) {
				fontSize= Utils.getSharedPreferenceStringValue(getContext(), "setting_panel_pref", userfontSize, "textSizeOne");
			}
			mapParsedHeightH = Utils.getMapObjFromSP(getContext(), "fontPrefs", bookVO.getBookID() + fontSize+hrModeSuffix);
		}else {
			if(getContext()!=null) {
				mapParsedHeight = Utils.getMapObjFromSP(getContext(), "fontPrefs", bookVO.getBookID() + fontSize);
			}
		}
		// Only before measuring has advanced: a cached map is adopted and chapterIndex jumps to
		// its size, so cached chapters are not measured again.
		if (chapterIndex == 0 && mapParsedHeight != null && mapParsedHeight.size() > 0) {
			if (parsedHeights == null && horizontalMode == false) {
				parsedHeights = mapParsedHeight;
				chapterIndex = parsedHeights.size();

			}else if(parsedHeightsH == null && horizontalMode == true){
				parsedHeightsH = mapParsedHeightH;
				chapterIndex = parsedHeightsH.size();
			}
		}


		if(!scrollDirection.equals( ReflowablePlayerViewpager.Direction.HORIZONTAL) ){
			// The first chapter measured starts at 0, and the running sum restarts at its height.
			if (parsedHeights == null) {
				parsedHeights = new LinkedHashMap<>();
				ChapterOffset offsetModel = new ChapterOffset();
				offsetModel.setStart(0);
				offsetModel.setEnd(webviewContentHeight);
				scrollOffsetSum = webviewContentHeight;
				if (chapterIndex < toc.getSpines().size()) {
					parsedHeights.put(toc.getSpines().get(chapterIndex), offsetModel);
				}
			} else {

				ChapterOffset offsetModel = new ChapterOffset();
				offsetModel.setStart(scrollOffsetSum);
				offsetModel.setEnd(scrollOffsetSum + webviewContentHeight);
				scrollOffsetSum = scrollOffsetSum + webviewContentHeight;
				// A height reported after the last spine is not stored, but the running sum still
				// grows.
				if (chapterIndex < toc.getSpines().size()) {
					parsedHeights.put(toc.getSpines().get(chapterIndex), offsetModel);
				}
			}
			// Saved after each chapter so measuring progress survives the fragment being
			// destroyed.
			if (parsedHeights != null) {
				Utils.insertMapObjToSP(getContext(), "fontPrefs", bookVO.getBookID() + fontSize, parsedHeights);
			}
		}else{

			if (parsedHeightsH == null) {
				parsedHeightsH = new LinkedHashMap<>();
				ChapterOffset offsetModel = new ChapterOffset();
				offsetModel.setStart(0);
				offsetModel.setEnd(webviewContentHeight);
				scrollOffsetSum = webviewContentHeight;
				if (chapterIndex < toc.getSpines().size()) {
					parsedHeightsH.put(toc.getSpines().get(chapterIndex), offsetModel);
				}
			} else {

				ChapterOffset offsetModel = new ChapterOffset();
				offsetModel.setStart(scrollOffsetSum);
				offsetModel.setEnd(scrollOffsetSum + webviewContentHeight);
				scrollOffsetSum = scrollOffsetSum + webviewContentHeight;
				if (chapterIndex < toc.getSpines().size()) {
					parsedHeightsH.put(toc.getSpines().get(chapterIndex), offsetModel);
				}
			}
			if (parsedHeightsH != null && scrollDirection.equals(ReflowablePlayerViewpager.Direction.HORIZONTAL)) {
				Utils.insertMapObjToSP(getContext(), "fontPrefs", bookVO.getBookID() + fontSize + hrModeSuffix, parsedHeightsH);
			}
		}
		// Continues the chain with the next spine or, after the last, persists the map and
		// refreshes the seek bar.
		advanceChapterLoad(totalScrollHeight, toc);

	}


	/**
	 * Client for the hidden WebView: after each load it starts parsing of the chapter being
	 * measured, serves encrypted book resources, and only lets local book pages load.
	 */
	private class ReaderWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView webview, String url) {
			super.onPageFinished(webview, url);
			evaluateParsedPage();


			DisplayMetrics	displayMetricsLandscape = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetricsLandscape);
			int screenHeightLandScape = displayMetricsLandscape.heightPixels;

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// innerWidth is fetched once; later loads reuse the first value.
				if (innerWidth == 0) {
					webview.evaluateJavascript("window.innerWidth", new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
							// The value is JSON-encoded; a plain number like "412" parses, while
							// "null" would throw here.
							innerWidth = Integer.parseInt(value);
						}
					});
				}
            } else if (horizontalMode) {
				// Below KitKat there is no evaluateJavascript, so the page calls
				// AndroidFunction.resize itself with the display height and the content size.
				webview.loadUrl("javascript:AndroidFunction.resize(" + screenHeightLandScape + ",document.body.scrollHeight,document.body.getClientHeight,document.body.scrollHeight/window.innerHeight)");
			} else {
				webview.loadUrl("javascript:AndroidFunction.resize(" + screenHeightLandScape + ",document.body.scrollWidth,document.body.getClientWidth,document.body.scrollWidth/window.innerWidth)");
            }
		}


		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}


		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
									WebResourceError error) {
			super.onReceivedError(view, request, error);
		}


		@Override
		public void onReceivedHttpError(WebView view,
										WebResourceRequest request, WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);
		}


		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// For encrypted books every valid URL is answered by EncryptedResourceLoader; an
			// invalid URL returns null so the WebView handles it normally.
			if (URLUtil.isValidUrl(url)) {
				if (ReaderDataHolder.getInstance().getBookVO().isEncrypt() && url != null && context != null) {
					return EncryptedResourceLoader.Companion.loadResource(url, getContext());
				}
			} else {
				return null;
			}

			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true cancels the load. With the expression below, only URLs containing the
			// app-data storage path and "htm" return false and load; all others return true.
			if (url.isEmpty()) {
				return true;
			}
			// book pages stored in the app data folder are loaded by the WebView itself
			return (url.isEmpty() || !url.contains("file:///storage/emulated/0/Android/data") || !url.contains("html"))
					&& (!url.contains("file:///storage/emulated/0/Android/data") || !url.contains("htm"));

		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			String url = request.getUrl().toString();

			if (URLUtil.isValidUrl(url)) {
				if (ReaderDataHolder.getInstance().getBookVO().isEncrypt() && request.getUrl() != null && context != null) {
					return EncryptedResourceLoader.Companion.loadResource(
							request.getUrl().toString(), context);
				}
			} else {
				return null;
			}

			return super.shouldInterceptRequest(view, request);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}
	
	
	
	public class ScrollJsBridge {

		@JavascriptInterface
		public void resize(double screenHeight, float webViewContentHeight,
						   String innerTextArg, int webViewScaleFactor) {
				// Logs the spine and its height to standard output for each resize call.
				if (chapterIndex < toc.getSpines().size()) {
					System.out.println("resize current chap : " + toc.getSpines().get(chapterIndex) + " webViewContentHeight " + webViewContentHeight);
				}
				// record current chapter height:
                if (parsedHeights == null) {
                    parsedHeights = new LinkedHashMap<>();
                }
				ChapterOffset offsetModel = new ChapterOffset();
				// Called on a WebView thread. The running offset is totalScrollHeight itself, so
				// each chapter starts where the previous one ended.
				offsetModel.setStart(totalScrollHeight);
				totalScrollHeight = totalScrollHeight + webViewContentHeight;
				offsetModel.setEnd(totalScrollHeight);

				if (chapterIndex < toc.getSpines().size()) {
                    parsedHeights.put(toc.getSpines().get(chapterIndex), offsetModel);
				}

				// Moves on to the next spine exactly like recordChapterHeight does.
				advanceChapterLoad(totalScrollHeight, toc);

		}
	}

	/**
	 * Runs once per reader lifetime while readerStarted is true. It copies encryption settings and
	 * the book ID to the shared models, starts the book file loader with this fragment as listener
	 * and the CFI index import on the thread pool, and rereads the saved direction.
	 */
	private void openBook(ClientBookInfoInterface bookPath) {
		if (readerStarted) {

			ReaderDataHolder.getInstance().getBookVO().setEncrypt(bookPath.isEncrypt());
			ReaderDataHolder.getInstance().getBookVO().setEpubEncryptionType(bookPath.encryptType());

			SDKManager.getInstance().setEpubEncryptionType(bookPath.encryptType());
			SDKManager.getInstance().getGetLocalBookData().setBookID(bookPath.getBookID());

			BookFileLoader bookFileLoader = new BookFileLoader(context, this, bookPath.getBookID(),
					bookPath.getBookPath(), bookPath.isEncrypt());

			bookFileLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			CfiIndexImportTask cfiIndexImporterTask =
					new CfiIndexImportTask(context, bookPath.getBookID(), bookPath.getBookPath());

			cfiIndexImporterTask.start(AsyncTask.THREAD_POOL_EXECUTOR);
			// Cleared right after the loaders start, so repeated OpenBookAction events do not
			// start them twice.
			readerStarted = false;
			String userScrollDirection = KitabooSDKModel.getInstance().getUserID() + "_" + SDKManager.getInstance().getGetLocalBookData()
					.getBookID() + "_scroll_mode_H_V";
			String savedDirection = Utils.getSharedPreferenceStringValue(context, "setting_panel_pref",
					userScrollDirection, "VERTICAL");
			if (savedDirection.equalsIgnoreCase("HORIZONTAL")) {
				scrollDirection = ReflowablePlayerViewpager.Direction.HORIZONTAL;
				SDKManager.getInstance().setPageScrollFeatureOn(false);
			} else {
				scrollDirection = ReflowablePlayerViewpager.Direction.VERTICAL;
				SDKManager.getInstance().setPageScrollFeatureOn(true);
			}
			SDKManager.getInstance().setReflowableEpubDirection(scrollDirection.toString());

		}

	}

    @Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
