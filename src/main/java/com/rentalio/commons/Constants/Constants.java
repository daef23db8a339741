package com.rentalio.commons.Constants;

/**
 * Preference keys shared by the SDK.
 */
public class Constants {
    public static final String NUMBER_OF_CFI = "number_of_cfi";
}
