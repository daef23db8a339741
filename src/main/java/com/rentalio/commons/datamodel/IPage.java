package com.rentalio.commons.datamodel;

/**
 * One page (for a reflowable book, one chapter) as the host sees it.
 */
public interface IPage {
    String getChapterName();

    String getChaptertittle();

    String getFolioID();
}
