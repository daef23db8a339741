package com.rentalio.customui.interfaces;

/**
 * Marks the reader that owns a page-scroll seek bar.
 */
public interface IPageScrollSeekbarListner {
}
