package com.rentalio.commons.renderClient.action

/**
 * Only isActive is stored; backgroundColor is used at construction and then dropped.
 */
internal class BackgroundToggleAction(val isActive: Boolean, backgroundColor: String)
