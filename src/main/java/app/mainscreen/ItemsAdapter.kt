/*
 * Binds the main list's cursor rows to RecyclerView holders and builds a letter index for the side
 * index. swapCursor takes ownership of each new cursor, closes the previous one, rebuilds
 * sectionIndexer by scanning the Name column and refreshes the whole list. getItemViewType and
 * onBindViewHolder each move the cursor to the position; the row type comes from TypeRowId, and
 * binding builds a LinkInfo, a CategoryInfo or a Title from the row. Images load through Glide,
 * and names and definitions are rendered from HTML.
 */
package app.mainscreen

import android.database.Cursor
import android.text.Html
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.detail.LinkInfo
import app.dispatch.CategoryViewHolder
import app.dispatch.DefinitionPreviewViewHolder
import app.dispatch.DefinitionViewHolder
import app.dispatch.FramePreviewViewHolder
import app.dispatch.RowType
import app.dispatch.TermViewHolder
import app.dispatch.TitlePreviewViewHolder
import app.dispatch.TitleViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.util.ViewPreloadSizeProvider
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import com.sylerel.medical.app.data.databases.RepoItems
import com.sylerel.medical.app.data.models.CategoryInfo
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.data.models.Title

/**
 * The main list over the cursor of loader 0. The TypeRowId column picks the row holder; plain rows
 * take the holder of the main page view type setting.
 */
class ItemsAdapter(
    private val activity: MainScreenActivity,
    private val clickItem: CategorySelectFunction,
    private val clickCategory: CategorySelectFunction
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Owned by the adapter: swapCursor closes it when a different cursor arrives.
     */
    private var cursor: Cursor? = null
    /**
     * Shared by every image holder built below; TermViewHolder gets the LinkInfo-typed provider
     * instead.
     */
    private val preloadSizeProvider = ViewPreloadSizeProvider<Any>()
    private val linkPreloadSizeProvider = ViewPreloadSizeProvider<LinkInfo>()
    /**
     * Starts empty, so the side index has no letters before the first load.
     */
    var sectionIndexer = SectionIndex(emptyList())
        private set

    /**
     * The first position of each initial letter of the rows' names.
     */
    class SectionIndex(val sections: List<Pair<Any, Int>>)

    fun swapCursor(newCursor: Cursor?) {
        /**
         * A repeat delivery of the same cursor is ignored, so the live cursor is not closed and
         * the index is not rebuilt.
         */
        if (newCursor === cursor) return
        /**
         * The old cursor is closed here; nothing may read it after the swap.
         */
        cursor?.close()
        cursor = newCursor
        val sections = ArrayList<Pair<Any, Int>>()
        if (newCursor != null) {
            val nameColumn = newCursor.getColumnIndex("Name")
            // A cursor without a Name column, or with no rows, gives an empty index.
            if (nameColumn >= 0 && newCursor.moveToFirst()) {
                do {
                    val name = text(newCursor.getString(nameColumn))
                    // Names are rendered from HTML first; an empty name is filed under '#'.
                    // Example: 'apple', 'Avocado', 'bean' at rows 0 to 2 give A→0 and B→2, since
                    // uppercaseChar merges the cases.
                    val letter = if (name.isEmpty()) '#' else name[0].uppercaseChar()
                    // The first row of each letter wins; a letter that shows up again later, in an
                    // unsorted cursor, keeps its first position.
                    if (sections.none { it.first == letter }) sections.add(letter to newCursor.position)
                } while (newCursor.moveToNext())
            }
        }
        sectionIndexer = SectionIndex(sections)
        /**
         * The whole list is refreshed, since every row and view type may have changed.
         */
        notifyDataSetChanged()
    }

    /**
     * With no cursor the count is zero, so the methods below, which read the cursor with !!, are
     * not called.
     */
    override fun getItemCount(): Int = cursor?.count ?: 0

    override fun getItemViewType(position: Int): Int {
        val c = cursor!!
        // Moves the shared cursor; onBindViewHolder moves it again itself, so neither relies on
        // where the other left it.
        c.moveToPosition(position)
        val column = c.getColumnIndex("TypeRowId")
        // Without a TypeRowId column every row takes RowType.getDefault()'s id.
        val type = if (column >= 0) c.getInt(column) else RowType.getDefault().id
        return when (type) {
            // Category, watch-later and definition rows keep their RowType id; every other type
            // becomes PLAIN_ROW plus mainPageViewType. Example: mainPageViewType 2 gives 102, a
            // DefinitionPreviewViewHolder.
            RowType.CATEGORY_VIEW.id, RowType.WATCH_LATER.id, RowType.DEFINITION.id -> type
            else -> PLAIN_ROW + StaticData.mainPageViewType
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Inflates against parent for layout params without attaching; T must match the layout's
        // root, since the cast is unchecked.
        fun <T> row(layout: Int): T = @Suppress("UNCHECKED_CAST") (inflater.inflate(layout, parent, false) as T)
        // Must accept every id getItemViewType returns: 101 to 103 pick preview holders, and any
        // other plain id, such as 100 or 104, gets a TitleViewHolder.
        return when (viewType) {
            // Categories report taps to clickCategory; every other holder reports to clickItem.
            RowType.CATEGORY_VIEW.id -> CategoryViewHolder(row<FrameLayout>(R.layout.item_category), preloadSizeProvider, clickCategory)
            RowType.WATCH_LATER.id -> TermViewHolder(row<ConstraintLayout>(R.layout.item_term), linkPreloadSizeProvider, clickItem)
            RowType.DEFINITION.id -> DefinitionViewHolder(row<RelativeLayout>(R.layout.item_definition), clickItem)
            PLAIN_ROW + 1 -> TitlePreviewViewHolder(row<LinearLayout>(R.layout.item_title_preview), preloadSizeProvider, clickItem)
            PLAIN_ROW + 2 -> DefinitionPreviewViewHolder(row<ConstraintLayout>(R.layout.item_definition_preview), preloadSizeProvider, clickItem)
            PLAIN_ROW + 3 -> FramePreviewViewHolder(row<FrameLayout>(R.layout.item_frame_preview), preloadSizeProvider, clickItem)
            else -> TitleViewHolder(row<LinearLayout>(R.layout.item_title), clickItem)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val c = cursor!!
        c.moveToPosition(position)
        // Term rows are read whole by RepoItems.getLinkInfo and bound without _id or Name.
        if (holder is TermViewHolder) {
            val link = RepoItems.getLinkInfo(c)
            holder.boundItem = link
            holder.titleView.text = link.linkUrl
            holder.definitionView.text = link.`abstract`
            image(holder.previewImage, link.mainImage)
            return
        }
        // Every other row needs _id and Name; getColumnIndexOrThrow throws
        // IllegalArgumentException when either is missing.
        val id = c.getInt(c.getColumnIndexOrThrow("_id"))
        val name = text(c.getString(c.getColumnIndexOrThrow("Name")))
        if (holder is CategoryViewHolder) {
            // The category keeps the name as plain text, while the view shows the styled text.
            holder.category = CategoryInfo(id, name.toString())
            holder.titleView.text = name
            return
        }
        val definitionColumn = c.getColumnIndex("Definition")
        // Optional columns: a missing Definition, Ext or SmallId gives null, and a missing or NULL
        // is_favorites counts as 0.
        val title = Title(
            id, name.toString(),
            if (definitionColumn >= 0) c.getString(definitionColumn) else null,
            int(c, "is_favorites") ?: 0, string(c, "Ext"), int(c, "SmallId")
        )
        // Every holder gets the title, name and favourite state, with imageView selected for any
        // favourite value above zero; definition holders add the HTML definition, preview holders
        // add the image.
        when (holder) {
            is TitleViewHolder -> {
                holder.title = title
                holder.titleView.text = name
                holder.imageView.isSelected = title.getFavorite() > 0
            }
            is TitlePreviewViewHolder -> {
                holder.title = title
                holder.titleView.text = name
                holder.imageView.isSelected = title.getFavorite() > 0
                image(holder.previewView, title.previewUrl)
            }
            is DefinitionViewHolder -> {
                holder.title = title
                holder.titleView.text = name
                holder.definitionView.text = text(title.definition)
                holder.imageView.isSelected = title.getFavorite() > 0
            }
            is DefinitionPreviewViewHolder -> {
                holder.title = title
                holder.titleView.text = name
                holder.definitionView.text = text(title.definition)
                holder.imageView.isSelected = title.getFavorite() > 0
                image(holder.previewView, title.previewUrl)
            }
            is FramePreviewViewHolder -> {
                holder.title = title
                holder.titleView.text = name
                holder.imageView.isSelected = title.getFavorite() > 0
                image(holder.previewView, title.previewUrl)
            }
        }
    }

    private fun image(view: ImageView, url: String?) {
        // A null or empty URL clears the drawable, so a recycled view does not keep the previous
        // row's image; Glide.with(activity) ties the request to the activity's lifecycle.
        if (url.isNullOrEmpty()) view.setImageDrawable(null) else Glide.with(activity).load(url).into(view)
    }

    /**
     * Null gives an empty text, so callers can index or bind the result without checks.
     */
    private fun text(html: String?): CharSequence =
        if (html == null) "" else Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)

    private fun int(c: Cursor, column: String): Int? {
        val index = c.getColumnIndex(column)
        // A missing column and an SQL NULL both give null, so a NULL is not read as 0.
        return if (index < 0 || c.isNull(index)) null else c.getInt(index)
    }

    private fun string(c: Cursor, column: String): String? {
        val index = c.getColumnIndex(column)
        return if (index < 0) null else c.getString(index)
    }

    companion object {
        /**
         * Base of the plain-row view types, added to mainPageViewType.
         */
        private const val PLAIN_ROW = 100
    }
}
