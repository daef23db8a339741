package com.rentalio.commons.renderClient.action

/**
 * Font size index from the settings panel, 0 to 4.
 */
internal class FontSizeChangeAction(val fontSizeIndex: Int)
