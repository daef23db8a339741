package com.rentalio.commons.renderClient.action

/**
 * Reloads every chapter the pager holds.
 */
internal class RefreshPagesAction
