/*
 * Keeps nothing: pageMode is a bare constructor parameter, not a stored property.
 */
package com.rentalio.commons.renderClient.action

internal class PageModeAction(pageMode: String)
