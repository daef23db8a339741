/*
 * Keeps nothing: fontName is a bare constructor parameter, not a stored property.
 */
package com.rentalio.commons.renderClient.action

internal class FontNameAction(fontName: String)
