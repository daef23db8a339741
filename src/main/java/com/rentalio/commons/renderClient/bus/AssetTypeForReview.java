/*
 * Declares no constants; a variable of this type can only hold null.
 */
package com.rentalio.commons.renderClient.bus;

public enum AssetTypeForReview {
}
