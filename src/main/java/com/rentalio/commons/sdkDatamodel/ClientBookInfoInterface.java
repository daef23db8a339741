package com.rentalio.commons.sdkDatamodel;

/**
 * Implemented by the host: the book to open.
 */
public interface ClientBookInfoInterface {

    boolean isEncrypt();

    /**
     * The javax.crypto transformation the book's files are encrypted with, e.g. "AES".
     */
    String encryptType();

    long getBookID();

    /**
     * The folder the EPUB was extracted to.
     */
    String getBookPath();
}
