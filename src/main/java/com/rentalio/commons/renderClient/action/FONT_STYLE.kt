package com.rentalio.commons.renderClient.action

/**
 * Font styles a renderer may offer.
 */
enum class FONT_STYLE
