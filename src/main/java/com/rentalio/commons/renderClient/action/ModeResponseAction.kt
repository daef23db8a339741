package com.rentalio.commons.renderClient.action

import com.rentalio.commons.datamodel.IPage

/**
 * A reader-mode answer for one page; its folio ID is the chapter index.
 */
internal class ModeResponseAction(val response: IPage)
