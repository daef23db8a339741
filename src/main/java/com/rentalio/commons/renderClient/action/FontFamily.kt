/*
 * Lists four font families; each string is a constructor parameter, not a property.
 */
package com.rentalio.commons.renderClient.action

enum class FontFamily(font:String) {
    ANDADA("andada"),
    LATO("lato"),
    LORA("lora"),
    RALEWAY("raleway")
}
