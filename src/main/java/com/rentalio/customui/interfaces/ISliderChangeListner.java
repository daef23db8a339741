package com.rentalio.customui.interfaces;

/**
 * Told which chapter lies under the page-scroll seek bar's thumb.
 */
public interface ISliderChangeListner {

    /**
     * @param pageNumber the chapter's 1-based spine number, as text
     * @param motion     the seek bar's touch motion: 1 released, 2 dragging
     */
    void pageScrollSeekBarProgresChanged(String chapterName, String pageNumber, int motion);
}
