package com.rentalio.commons.renderClient.action

/**
 * Font size index, 0 to 4.
 */
internal class FontSizeAction(val fontSize: Int)
