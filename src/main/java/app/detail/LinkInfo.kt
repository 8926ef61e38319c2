/*
 * Plain data record for one link; equality and copy cover every field.
 */
package app.detail

data class LinkInfo(
    val id: Int,
    val linkUrl: String,
    val type: LinkType,
    val `abstract`: String,
    val mainImage: String,
    val externalUrl: String
)
