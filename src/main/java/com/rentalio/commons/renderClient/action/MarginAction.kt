/*
 * Wraps one String, exposed as the read-only property margin.
 */
package com.rentalio.commons.renderClient.action

internal class MarginAction(val margin: String)
