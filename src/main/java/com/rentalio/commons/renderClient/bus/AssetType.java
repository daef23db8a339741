/*
 * An enum with no constants, so null is its only possible value.
 */
package com.rentalio.commons.renderClient.bus;

public enum AssetType {
}
