package com.rentalio.commons.renderClient.action

/**
 * Colour, as an ARGB int, for new highlights.
 */
internal class HighlightColorAction(val colorCode: Int)
