package com.rentalio.epubreader.reflowableViewPager;

/**
 * Where one chapter starts and ends on the book-wide axis.
 */
public class ChapterOffset {

    private float start;
    private float end;

    public float getStart() {
        return start;
    }

    public void setStart(float start) {
        this.start = start;
    }

    public float getEnd() {
        return end;
    }

    public void setEnd(float end) {
        this.end = end;
    }
}
