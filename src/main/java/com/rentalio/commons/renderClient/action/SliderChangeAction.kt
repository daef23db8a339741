package com.rentalio.commons.renderClient.action

import com.rentalio.customui.interfaces.ISliderChangeListner

/**
 * Moves the reader to a book-wide seek-bar position.
 */
internal class SliderChangeAction(val sliderListener: ISliderChangeListner, val progress: Int)
