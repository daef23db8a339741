package com.rentalio.epubreader.reflowableViewPager;

/**
 * Told where a chapter's page has scrolled to.
 */
public interface WebPageScrollListener {
    void onWebPageScroll(float contentTop, String scrollUrl);
}
