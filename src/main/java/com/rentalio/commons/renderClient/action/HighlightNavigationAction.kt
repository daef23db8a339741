package com.rentalio.commons.renderClient.action

import com.rentalio.customui.datamodel.HighlightVO

/**
 * Asks the reader to show the chapter and words of a highlight.
 */
internal class HighlightNavigationAction(val highlight: HighlightVO)
