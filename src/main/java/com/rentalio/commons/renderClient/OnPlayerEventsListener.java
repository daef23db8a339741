/*
 * Reports reader events back to the host: attachment, page changes, a loaded book and CFI data;
 * every callback returns void, so the reader awaits no answer.
 */
package com.rentalio.commons.renderClient;

import com.rentalio.commons.datamodel.IPage;
import com.rentalio.epubreader.datamodel.BookVO;

import java.util.ArrayList;

/**
 * Implemented by the host activity: the reader's events.
 */
public interface OnPlayerEventsListener {

    void onReaderAttached();

    void onPageChanged(int pageIndex, IPage[] pages);

    void onBookLoaded(BookVO book);

    void onCfidReceived(ArrayList<String> cfiList, String firstCfi);

    void getFirstCFIOnCurrentPage(String firstCfi);
}
