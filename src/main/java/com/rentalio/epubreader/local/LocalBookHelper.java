package com.rentalio.epubreader.local;

import android.content.Context;

import com.rentalio.commons.KitabooSDKModel;
import com.rentalio.epubreader.Utility.ReaderDataHolder;
import com.rentalio.epubreader.datamodel.BookVO;

/**
 * Prepares the session of a book read from local storage.
 */
public class LocalBookHelper {

    public LocalBookHelper(Context context) {
    }

    /**
     * The session's user is the SDK's user.
     */
    public void init(BookVO book) {
        ReaderDataHolder.getInstance().setUserVO(KitabooSDKModel.getInstance());
    }
}
