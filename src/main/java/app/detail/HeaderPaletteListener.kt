/*
 * A Glide listener for the header bitmap: once the bitmap loads, a Palette is generated off the
 * main thread and handed to CallbackAdapter with the activity.
 */
package app.detail

import android.graphics.Bitmap
import androidx.palette.graphics.Palette
import app.billing2.CallbackAdapter
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.sylerel.medical.app.ui.detailscreen.DetailActivity

/**
 * Colours the header from the palette of the loaded header image.
 */
internal class HeaderPaletteListener(private val activity: DetailActivity) : RequestListener<Bitmap> {
    /**
     * Returning false lets Glide go on with its own failure handling on the target.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
        return false
    }

    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        if (resource != null) {
            Palette.from(resource).generate(CallbackAdapter(activity, 2))
        }
        // Returning false lets Glide still put the bitmap into its target.
        return false
    }
}
