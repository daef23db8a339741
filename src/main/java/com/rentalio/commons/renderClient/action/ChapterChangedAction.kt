package com.rentalio.commons.renderClient.action

/**
 * Sent when a chapter link is followed: the spine name and the folio to move to, if any.
 */
internal class ChapterChangedAction(val title: String, val folio: String?)
