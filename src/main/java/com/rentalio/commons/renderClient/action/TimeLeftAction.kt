/*
 * Wraps one String, exposed as the read-only property timeLeftShowing.
 */
package com.rentalio.commons.renderClient.action

internal class TimeLeftAction(val timeLeftShowing: String)
