package com.rentalio.commons.renderClient.action

import com.rentalio.commons.sdkDatamodel.ClientBookInfoInterface

/**
 * Opens a book in the reader.
 */
internal class OpenBookAction(val bookInfo: ClientBookInfoInterface?)
