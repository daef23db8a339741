package com.rentalio.commons.renderClient.action

/**
 * Turns to the previous page.
 */
internal class PreviousPageAction
