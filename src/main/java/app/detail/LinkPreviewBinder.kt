/*
 * Fills the sheet's views from a LinkPreviewState. When the state has LinkInfo, it sets the open
 * button label by link type, tracks the preview, loads mainImage into imgPreview with Glide and
 * shows the abstract. Otherwise it only tracks an empty preview. The fragment's lateinit views
 * must already be assigned, and the view calls need the main thread, which LinkPreviewSetup
 * provides.
 */
package app.detail

import android.graphics.Bitmap
import android.graphics.drawable.PictureDrawable
import app.image.SvgSoftwareLayerListener
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

internal class LinkPreviewBinder(
    private val fragment: LinkInfoBottomSheet,
    private val state: LinkPreviewState?,
) {
    fun bind() {
        val linkInfo = state?.linkInfo
        if (linkInfo != null) {
            // InExternalApp and InWebView get their own labels; every other type falls back to the
            // plain "open" string.
            fragment.buttonOpen.setText(
                when (linkInfo.type) {
                    LinkType.InExternalApp -> R.string.open_in_external_app
                    LinkType.InWebView -> R.string.open_in_webview
                    else -> R.string.open
                },
            )
            TrackerUtils.previewLinkShow(
                linkInfo.type.code,
                linkInfo.linkUrl,
            )

            val image: String = linkInfo.mainImage
            // SVG files load as PictureDrawable with SvgSoftwareLayerListener attached, and all other images
            // load as bitmaps. Both use the same placeholder and error drawable.
            if (image.endsWith(".svg")) {
                // The suffix check is case-sensitive, so "pic.SVG" takes the bitmap branch.
                // Glide.with(fragment) ties the request to the fragment's lifecycle.
                val requestBuilder: RequestBuilder<PictureDrawable> = Glide.with(fragment)
                    .`as`(PictureDrawable::class.java)
                    .listener(SvgSoftwareLayerListener())
                    .placeholder(R.drawable.ic_image_not_found)
                    .error(R.drawable.ic_image_not_found)
                    .load(image)
                    .centerInside()

                requestBuilder.into(fragment.imgPreview)
            } else {
                val requestBuilder: RequestBuilder<Bitmap> = Glide.with(fragment)
                    .asBitmap()
                    .placeholder(R.drawable.ic_image_not_found)
                    .error(R.drawable.ic_image_not_found)
                    .load(image)
                    .centerInside()

                requestBuilder.into(fragment.imgPreview)
            }
            fragment.textDefinition.setText(linkInfo.abstract)
        } else {
            // With no LinkInfo, the views keep their inflated content, and tracking happens only
            // when the fragment has a url.
            fragment.url?.let { url ->
                TrackerUtils.previewLinkShowEmptyLink(url)
            }
        }
    }
}
