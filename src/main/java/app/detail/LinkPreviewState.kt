/*
 * Sheet state: source article name, requested url and the loaded LinkInfo.
 */
package app.detail

data class LinkPreviewState(
    var nameArticleFrom: String = "",
    var url: String? = null,
    var linkInfo: LinkInfo? = null,
)
