/*
 * Wraps one String, exposed only as the read-only property mFolioId.
 */
package com.rentalio.commons.renderClient.action

internal class FolioIdAction(val mFolioId: String)
