/*
 * Wraps one alignment String, exposed as the read-only property alignValue.
 */
package com.rentalio.commons.renderClient.action

internal class AlignValueAction(val alignValue: String)
