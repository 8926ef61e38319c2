/*
 * Link opening kinds, posted with clicked web urls; code simply returns id.
 */
package app.detail

/**
 * How a link opens; id is the linksInfo.Type value and equals the ordinal.
 */
enum class LinkType(val id: Int) {
    InApp(0),
    InExternalApp(1),
    InWebView(2),
    InWebViewDocument(3);

    val code: Int
        get() = id
}
