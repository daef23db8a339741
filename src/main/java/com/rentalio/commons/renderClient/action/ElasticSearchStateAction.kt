package com.rentalio.commons.renderClient.action

/**
 * Switches the elastic (server) search state on or off.
 */
internal class ElasticSearchStateAction(val isActive: Boolean)
