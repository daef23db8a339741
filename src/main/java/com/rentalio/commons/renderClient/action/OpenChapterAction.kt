package com.rentalio.commons.renderClient.action

/**
 * Opens a chapter by spine name, at a folio when one is given.
 */
internal class OpenChapterAction(val chapterName: String, val folio: String?)
