package com.rentalio.commons.renderClient.action

/**
 * Text size index, 0 to 4.
 */
internal class TextSizeAction(val textSize: Int)
