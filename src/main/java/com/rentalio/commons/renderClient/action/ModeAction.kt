/*
 * Wraps one String, exposed as the read-only property mode.
 */
package com.rentalio.commons.renderClient.action

internal class ModeAction(val mode: String)
