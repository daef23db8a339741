package com.rentalio.commons.renderClient.action

import android.view.View

/**
 * Hands in the view shown when text is highlighted.
 */
internal class HighlightViewAction(val highlightView: View)
