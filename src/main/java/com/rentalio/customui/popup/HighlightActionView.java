package com.rentalio.customui.popup;

import android.content.Context;

/**
 * A view type of the Renderer contract; the reflowable reader does not use it.
 */
public class HighlightActionView extends android.widget.LinearLayout {

    public HighlightActionView(Context context) {
        super(context);
    }
}
