/*
 * Wraps one String, exposed as the read-only property selectedPenColor.
 */
package com.rentalio.commons.renderClient.action

internal class PenColorAction(val selectedPenColor: String)
