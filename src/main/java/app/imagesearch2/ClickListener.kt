/*
 * Reacts to a click by either toggling a title's favourite state or dismissing a dialog, with the
 * constructor's kind choosing the branch and target supplying the holder or dialog. Each favourite
 * branch reads the title id from its holder and passes it to Favorite.toggle with the clicked
 * view's context. The boolean that toggle returns then sets both the star icon and the toast text.
 * Kinds 1 and 3 update the star the holder keeps itself, while 2, 4 and 5 look the star up under
 * the clicked view. Any kind other than 1 to 5 or 9 fails only when a click arrives, not when the
 * listener is built.
 */
package app.imagesearch2

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import app.dispatch.DefinitionPreviewViewHolder
import app.dispatch.DefinitionViewHolder
import app.dispatch.FramePreviewViewHolder
import app.dispatch.TitlePreviewViewHolder
import app.dispatch.TitleViewHolder
import com.sylerel.medical.app.data.models.Favorite
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

/**
 * Handles clicks for several screens with one class: kind picks the branch and target must be of
 * the type that branch casts to, or the click throws ClassCastException. Kinds 1 to 5 toggle a
 * favourite, 9 dismisses a dialog.
 */
class ClickListener(private val target: Any?, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            1 -> {
                val holder = target as TitleViewHolder
                // The holder's title must be bound before a click, or the !! throws a
                // NullPointerException.
                val titleId = holder.title!!.id
                // Ids of zero or below count as no real title, so a click with id 0 changes
                // neither the favourites nor the star.
                if (titleId > 0) {
                    // toggle returns true when the title is now a favorite
                    val added = Favorite.toggle(titleId, v.context)
                    val imageView = holder.favoriteImageView
                    // A false result means the title is no longer a favourite, so the star is
                    // turned off and the delete message is shown; true does the opposite with the
                    // add message.
                    if (!added) {
                        imageView.setImageResource(R.drawable.btn_star_big_off)
                        Toast.makeText(v.context, v.context.getString(R.string.deletefavorite), Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        imageView.setImageResource(R.drawable.btn_star_big_on)
                        Toast.makeText(v.context, v.context.getString(R.string.addfavorite), Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }

            2 -> {
                val titleId = (target as TitlePreviewViewHolder).title!!.id
                if (titleId > 0) {
                    val added = Favorite.toggle(titleId, v.context)
                    // findViewById searches v and its descendants, so this branch relies on the
                    // listener being set on a view that contains imageViewTitleList; otherwise the
                    // lookup yields null and setImageResource throws.
                    val imageView = v.findViewById<ImageView>(R.id.imageViewTitleList)
                    if (!added) {
                        imageView.setImageResource(R.drawable.btn_star_big_off)
                        Toast.makeText(v.context, v.context.getString(R.string.deletefavorite), Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        imageView.setImageResource(R.drawable.btn_star_big_on)
                        Toast.makeText(v.context, v.context.getString(R.string.addfavorite), Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }

            // Same flow as kind 1, with the title and the star both read from a
            // DefinitionViewHolder.
            3 -> {
                val holder = target as DefinitionViewHolder
                val titleId = holder.title!!.id
                if (titleId > 0) {
                    val added = Favorite.toggle(titleId, v.context)
                    val imageView = holder.favoriteImageView
                    if (!added) {
                        imageView.setImageResource(R.drawable.btn_star_big_off)
                        Toast.makeText(v.context, v.context.getString(R.string.deletefavorite), Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        imageView.setImageResource(R.drawable.btn_star_big_on)
                        Toast.makeText(v.context, v.context.getString(R.string.addfavorite), Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }

            // Same lookup under the clicked view as kind 2, with the title taken from a
            // DefinitionPreviewViewHolder.
            4 -> {
                val titleId = (target as DefinitionPreviewViewHolder).title!!.id
                if (titleId > 0) {
                    val added = Favorite.toggle(titleId, v.context)
                    val imageView = v.findViewById<ImageView>(R.id.imageViewTitleList)
                    if (!added) {
                        imageView.setImageResource(R.drawable.btn_star_big_off)
                        Toast.makeText(v.context, v.context.getString(R.string.deletefavorite), Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        imageView.setImageResource(R.drawable.btn_star_big_on)
                        Toast.makeText(v.context, v.context.getString(R.string.addfavorite), Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }

            // Same as kind 4, with the title taken from a FramePreviewViewHolder instead.
            5 -> {
                val titleId = (target as FramePreviewViewHolder).title!!.id
                if (titleId > 0) {
                    val added = Favorite.toggle(titleId, v.context)
                    val imageView = v.findViewById<ImageView>(R.id.imageViewTitleList)
                    if (!added) {
                        imageView.setImageResource(R.drawable.btn_star_big_off)
                        Toast.makeText(v.context, v.context.getString(R.string.deletefavorite), Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        imageView.setImageResource(R.drawable.btn_star_big_on)
                        Toast.makeText(v.context, v.context.getString(R.string.addfavorite), Toast.LENGTH_SHORT)
                            .show()
                    }
                }
            }

            // The clicked view is ignored here; only the dialog the listener was built with is
            // dismissed.
            9 -> {
                (target as Dialog).dismiss()
            }

            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
