/*
 * Declares the module-internal set of operations a renderer must provide: setup through create,
 * opening a book through the playBook overloads, then navigation, highlighting, search, annotation
 * tools, reader appearance settings and page modes. Every member is abstract, so all behaviour,
 * threading and call order come from the implementing class. Five members return a value:
 * searchText emits results through an RxJava Observable, isPenActive and isAnnotationActive answer
 * Boolean queries, and isPointValid and isTouchPointValid map a Point to a nullable item. Every
 * other member returns Unit. The six is...Active(value) members take a Boolean and return nothing,
 * so they set state rather than query it.
 */
package com.rentalio.commons.renderClient

import android.content.Context
import android.graphics.Point
import android.view.View
import com.rentalio.commons.renderClient.action.FONT_STYLE
import com.rentalio.commons.renderClient.action.FontFamily
import com.rentalio.commons.renderClient.action.TextAlignment
import com.rentalio.commons.renderClient.bus.AssetType
import com.rentalio.commons.renderClient.bus.AssetTypeForReview
import com.rentalio.commons.sdkDatamodel.ClientBookInfoInterface
import com.rentalio.customui.datamodel.BookMarkVO
import com.rentalio.customui.datamodel.HighlightVO
import com.rentalio.customui.datamodel.SearchItemVO
import com.rentalio.customui.iconify.IconButton
import com.rentalio.customui.interfaces.ISliderChangeListner
import com.rentalio.customui.popup.HighlightActionView
import com.rentalio.customui.textAnnotation.CustomFloatingActionButton
import com.rentalio.customui.views.ScalableEditText
import io.reactivex.Observable
import java.util.ArrayList

/**
 * Being internal, the interface is visible only inside its module, and any implementation must
 * supply every member listed here, including each overload.
 */
internal interface Renderer {

    /**
     * This method is used to create rendering process
     *
     */
    fun create(context: Context, path: String, maxZoomScale: Float)

    /**
     * Four playBook overloads exist. Two take a ClientBookInfoInterface, one of them with an extra
     * Boolean flag. The other two take a path and a Long book id, with or without a user token
     * string.
     */
    fun playBook(book: ClientBookInfoInterface)

    fun playBook(book: ClientBookInfoInterface, isjumpToBookInNative: Boolean)

    fun playBook(
        path: String,
        bookid: Long,
        usertoken: String
    )

    fun playBook(
        path: String,
        bookid: Long,
    )


    /**
     * loadAsset and loadAssetForReview take different asset types, AssetType versus
     * AssetTypeForReview, so a value of one type cannot be passed to the other method.
     */
    fun loadAsset(
        assetType: AssetType,
        folioID: String
    )


    fun loadAssetForReview(
        assetType: AssetTypeForReview,
        folioID: String
    )


    /**
     * pageindex is a Boolean, not a number; the target page is given by the Int pageid together
     * with baseUrl and anchor.
     */
    fun navigatePage(
        pageid: Int,
        baseUrl: String,
        anchor: String,
        ismobile: Boolean,
        pageindex: Boolean
    )


    fun mydataNavigatePage(vo: HighlightVO)

    fun tobNavigatePage(vo: BookMarkVO)

    fun loadLastVisitedPage(folioId: String)

    fun setEqEditorButton(equationEditorButton: IconButton)

    fun onEqButtonClicked()

    fun onNextClickElasticSearch()

    fun onPreviousClickElasticSearch()

    fun addTextAnnotationDeleteButton(
        textview: CustomFloatingActionButton,
        folioId: String
    )


    /**
     * The three highlightText overloads take a background colour alone, a nullable text colour
     * plus a background colour, or a complete HighlightVO.
     */
    fun highlightText(backgroundColor: String)

    fun highlightText(textColor: String?, backgroundColor: String)

    fun highlightText(highlightObj: HighlightVO)

    fun drawSequesntialSearchHighlight()

    fun highlightSearchText()

    fun highlightSearchText(
        searchQuery: String,
        searchItemVO: SearchItemVO,
        isFromElasticSearch: Boolean,
        isPrevButtonClicked: Boolean,
        isIndexHighlightRequired: Boolean
    )

    fun highlightTempElasticSearch(
        searchWord: String,
        tmpBackgroundColor: String,
        searchHighlightedColor: String,
        searchHighlightPosition: Int
    )

    fun drawNote(vo: HighlightVO)

    fun drawTextAnnotation(vo: ScalableEditText)


    /**
     * Mirrors the first two highlightText overloads, with textColor again nullable.
     */
    fun setSearchHighlightColor(backgroundColor: String)

    fun setSearchHighlightColor(textColor: String?, backgroundColor: String)

    fun removeAnnotationView(
        vo: ScalableEditText,
        fromDoneButton: Boolean
    )

    /**
     * Takes a flag and returns Unit, so it sets state instead of reporting it; the same holds for
     * the other is...Active(value) members.
     */
    fun isElasticSearchActive(value: Boolean)


    fun getCurrentPageAudioSyncList(mFolioId: String)

    fun getCurrentPageAudioSyncListReadAloud(mFolioId: String)

    fun highlightAtPosition(offset: Int)

    /**
     * Results arrive as lists of SearchItemVO through the returned Observable, so callers must
     * subscribe to receive them.
     */
    fun searchText(searchText: String): Observable<List<SearchItemVO>>

    fun changeReaderMode(value: String)

    /**
     * Font family can be set three ways here: the FontFamily enum, a plain name via setFontFamily,
     * or a string via setPageFontFamily.
     */
    fun setReaderFontFamily(fontFamily: FontFamily)

    fun setReaderFontColor(color: String)

    fun setReaderBackgroundColor(color: String)

    fun onSettingPanelSepiaModeClicked(
        mode: Boolean,
        sepiaModeColor: String
    )

    fun onSettingPanelNightSwitchClicked(
        mode: Boolean,
        nightModeColor: String
    )

    fun changeReaderFontSize(fontsize: Int)

    fun onSettingPanelSeekBarClicked(fontsize: Int)

    fun setFontStyle(fontstyle: FONT_STYLE)

    fun setFontFamily(fontFamilyName: String)

    /**
     * Alignment is taken as the TextAlignment enum here and as a raw string in
     * setPageTextAlignment.
     */
    fun setReaderTextAlignment(textAlignment: TextAlignment)

    fun setHighlightActionView(highlightActionView: HighlightActionView)

    /**
     * Both bookmark setters take a mutable java.util.ArrayList rather than a read-only List.
     */
    fun setNewBookmarkData(bookmarkvo: ArrayList<BookMarkVO>)

    fun setBookmarkData(bookmarkvo: ArrayList<BookMarkVO>)

    fun setPrintPageView(printPageView: View, folioId: String)

    fun setBookmarkView( bookmarkview: View, folioId: String)

    fun clearSearchHighlight()


    fun enableTextSelectionPopup()


    fun disableTextSelectionPopup()



    fun onSettingPanelScrollSwitchClicked(mode: Boolean)

    fun autoPageChange(currentPage: Int)

    fun pageMode(mode: Int)

    fun setPageScrollSeekbarView(pageScrollSeekbar: View, iSliderChangeListner: ISliderChangeListner)




    fun startDragAnnotation(view: View)


    fun setReadingTimeLeft(timeLeft: String)


    fun clearAllHighlights()

    fun resetFontSettings()

    fun isTextAnnotationActive(value: Boolean)


    fun isPenMarkerActive(value: Boolean)

    fun isStickyNoteActive(value: Boolean)

    fun onStickyNoteCancelClick()

    fun isProtractorActive(value: Boolean)

    /**
     * Unlike the is...Active(value) setters, these two take no argument and return a Boolean.
     */
    fun isPenActive() : Boolean
    fun isAnnotationActive(): Boolean

    fun closeHighLight()

    fun openProtractor()

    /**
     * Both lookups return a nullable item, so callers must handle null for a point that yields no
     * highlight or annotation view.
     */
    fun isPointValid(point: Point): HighlightVO?
    fun isTouchPointValid(point: Point): ScalableEditText?

    fun isHighlightActive(value: Boolean)

    fun hightlightItemClicked(value: Boolean)

    /**
     * Takes two separate Int values, a zoom type and then a level, in that order.
     */
    fun zoomLevel(zoomType: Int, zoomLavel: Int)

    fun clearAllElasticSearchData()

    fun setCurrentItem(value: Int)


    fun setPenColor(selectedPenColor: String)

    fun setPenSize(selectedPenSize: Int)

    fun hideDefaultActionButtons()

    fun setOnTouchlistener(onTouchListener: View.OnTouchListener)

    fun startDragView(view: View)

    fun openDefaultFontSettingsPopup()


    fun setPageFontFamily(fontFamily: String)

    fun setPageTextAlignment(alignValue: String)

    fun setPageMargin(margin: String)

    fun setPageLineSpacing(space: String)

    fun deleteHighlight(highlightObj: HighlightVO)

    fun setDefaultLoaderColor(defaultColor: Int)

    fun hideDefaultLoader()

    /**
     * pageSwipeOn and pageSwipeOff take no argument, so swipe state is switched by choosing which
     * of the two to call.
     */
    fun pageSwipeOn()

    fun pageSwipeOff()

    fun onDualPageModeClicked(pageMode: String)
}
