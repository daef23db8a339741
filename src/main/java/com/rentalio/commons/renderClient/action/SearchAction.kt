package com.rentalio.commons.renderClient.action

import com.rentalio.customui.datamodel.SearchItemVO

/**
 * Shows a search result.
 */
internal class SearchAction(val isElasticSearch: Boolean, val searchResult: SearchItemVO?, val searchText: String)
