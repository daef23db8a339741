package com.rentalio.customui.views;

import android.content.Context;

/**
 * A view type of the Renderer contract; the reflowable reader does not use it.
 */
public class ScalableEditText extends android.widget.EditText {

    public ScalableEditText(Context context) {
        super(context);
    }
}
