package com.rentalio.customui.bookmark;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * The bookmark marker the host hands in; the reader shows it in its bookmark strip. Its art is a
 * placeholder: a solid red ribbon, 24 by 40 dp.
 */
public class BookMarkView extends View {

    public BookMarkView(Context context) {
        this(context, null);
    }

    public BookMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.rgb(0xC6, 0x28, 0x28));
        setMinimumWidth((int) (24 * density));
        setMinimumHeight((int) (40 * density));
    }
}
