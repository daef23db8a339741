package com.rentalio.customui.pagescrollseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.rentalio.commons.sdkDatamodel.SDKManager;

/**
 * The book-wide scroll seek bar. A drag names the chapter under the thumb (touch motion 2); the
 * release jumps there (touch motion 1).
 */
public class PageScrollSeekbar extends AppCompatSeekBar {

    private OnSeekBarChangeListener listener;

    public PageScrollSeekbar(Context context) {
        super(context);
    }

    public PageScrollSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    /**
     * A release where the progress did not change still jumps: the listener is told at once.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean released = event.getAction() == MotionEvent.ACTION_UP;
        SDKManager.getInstance().setSeekbarTouchMotion(released ? 1 : 2);
        boolean handled = super.onTouchEvent(event);
        if (released && SDKManager.getInstance().getSeekbarTouchMotion() == 1 && listener != null) {
            listener.onProgressChanged(this, getProgress(), true);
        }
        return handled;
    }

    /**
     * Redraws the thumb at the current progress.
     */
    public void updateThumb() {
        invalidate();
    }
}
