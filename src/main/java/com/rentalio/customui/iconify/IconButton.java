package com.rentalio.customui.iconify;

import android.content.Context;

/**
 * A view type of the Renderer contract; the reflowable reader does not use it.
 */
public class IconButton extends android.widget.Button {

    public IconButton(Context context) {
        super(context);
    }
}
