/*
 * Lists three alignments; each string is a constructor parameter, never stored.
 */
package com.rentalio.commons.renderClient.action

enum class TextAlignment(alignment: String) { LEFT("leftAlign"), RIGHT("rightAlign"), CENTER("centerAlign") }
