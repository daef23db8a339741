/*
 * Lists the book formats the reader knows; it has one value, EPUB.
 */
package com.rentalio.epubreader.fixedepubreader.enums;

public enum BOOK_TYPE {
    EPUB
}
