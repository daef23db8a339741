/*
 * Wraps one String, exposed as the read-only property space.
 */
package com.rentalio.commons.renderClient.action

internal class SpaceAction(val space: String)
