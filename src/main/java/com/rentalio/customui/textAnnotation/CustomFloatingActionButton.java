package com.rentalio.customui.textAnnotation;

import android.content.Context;

/**
 * A view type of the Renderer contract; the reflowable reader does not use it.
 */
public class CustomFloatingActionButton extends android.widget.ImageButton {

    public CustomFloatingActionButton(Context context) {
        super(context);
    }
}
