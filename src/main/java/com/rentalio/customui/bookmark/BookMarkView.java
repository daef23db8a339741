package com.rentalio.customui.bookmark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The bookmark marker the host hands in; the reader shows it in its bookmark strip.
 */
public class BookMarkView extends View {

    public BookMarkView(Context context) {
        super(context);
    }

    public BookMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
