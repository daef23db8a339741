package com.rentalio.commons.renderClient.action

/**
 * Switches between vertical scrolling and horizontal pages.
 */
internal class ScrollDirectionAction(val isVertical: Boolean)
