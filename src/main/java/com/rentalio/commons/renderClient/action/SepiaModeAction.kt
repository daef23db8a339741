package com.rentalio.commons.renderClient.action

/**
 * Switches the sepia theme on or off.
 */
internal class SepiaModeAction(val isActive: Boolean)
