/*
 * The click payload sent to CategorySelectFunction; ClickEvent is another name for it.
 */
package app.dispatch

import app.detail.LinkInfo

/**
 * Both fields default to null, so either may be left unset.
 */
data class RowClick(val id: Int? = null, val linkInfo: LinkInfo? = null)

typealias ClickEvent = RowClick
