package com.rentalio.commons.renderClient.action

/**
 * Turns to the next page.
 */
internal class NextPageAction
