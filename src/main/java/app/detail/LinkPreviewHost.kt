/*
 * Holds the DetailActivity that a link info sheet works with.
 */
package app.detail

import com.sylerel.medical.app.ui.detailscreen.DetailActivity

class LinkPreviewHost(val host: DetailActivity)
