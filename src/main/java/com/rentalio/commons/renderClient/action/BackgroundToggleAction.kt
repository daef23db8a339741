package com.rentalio.commons.renderClient.action

/**
 * Only active is stored; backgroundColor is used at construction and then dropped.
 */
internal class BackgroundToggleAction(val active: Boolean, backgroundColor: String)
