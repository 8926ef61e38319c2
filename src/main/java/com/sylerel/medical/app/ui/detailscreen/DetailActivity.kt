/*
 * Builds the term page and handles link and favourite actions. onCreate sets the stored theme;
 * only on a fresh start does it add DetailContentFragment and load video links, while
 * repeatCollectJob runs on every creation. The favourite star is read through the content resolver
 * whenever the menu is prepared, and a toggle invalidates the menu. Link clicks arrive on the main
 * thread while the activity is started. launchFromLink sends a link to DrugGUtils.openLink, to a
 * web view or to a new DetailActivity.
 */
package com.sylerel.medical.app.ui.detailscreen

import android.content.ContentUris
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.detail.DetailContentFragment
import app.detail.DetailViewModel
import app.detail.LinkInfoBottomSheet
import app.detail.loadVideoLinks
import app.detail.repeatCollectJob
import app.detail.urlClickLauncher
import app.favorites.FavoriteUris
import app.links.DrugGUtils
import webview.WebViewBuilder
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import com.sylerel.medical.app.data.models.Favorite
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.events.EventClickUrl
import com.sylerel.medical.app.events.EventLaunchFromLink
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The term page: a header with the name and image over DetailContentFragment. It is started with the
 * extra "item_id" (Int) or "url" (String).
 */
class DetailActivity : AppCompatActivity() {
    lateinit var label: TextView
    lateinit var imageView: ImageView
    var headerView: View? = null
    var titleView: TextView? = null
    var collapsingToolbar: CollapsingToolbarLayout? = null
    val viewModelLazy = viewModels<DetailViewModel>()
    var currentUrl: String? = null
    val clickMutex = Mutex()

    val webView: WebView
        get() = findViewById(R.id.webViewContainer)

    override fun onCreate(savedInstanceState: Bundle?) {
        // applyTheme must come before super.onCreate and setContentView, so the views inflate with
        // the chosen style.
        StaticData.applyTheme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.detailscreen_activity)
        label = findViewById(R.id.label)
        imageView = findViewById(R.id.imageView)
        headerView = findViewById(R.id.headerView)
        titleView = label
        collapsingToolbar = findViewById(R.id.collapsingToolbar)
        currentUrl = intent.getStringExtra("url")
        // On recreation the fragment manager restores the fragment, so adding it again here would
        // stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.detailFragmentContainer, DetailContentFragment())
                .commit()
            val extras = intent.extras ?: Bundle()
            lifecycleScope.launch { loadVideoLinks(extras, viewModelLazy.value) }
        }
        lifecycleScope.launch { repeatCollectJob(this@DetailActivity) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_detail, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val id = viewModelLazy.value.detailFlow.value.id
        // Queried only for a positive id. A null cursor or no row counts as not favourite, and a
        // first column above 0 counts as favourite.
        val favorite = id > 0 && contentResolver.query(ContentUris.withAppendedId(FavoriteUris.CONTENT_URI, id.toLong()), null, null, null, null)
            ?.use { it.moveToFirst() && it.getInt(0) > 0 } == true
        menu.findItem(R.id.action_favorite).setIcon(if (favorite) R.drawable.btn_star_big_on else R.drawable.btn_star_big_off)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = viewModelLazy.value.detailFlow.value.id
        // Other items fall through to the default handling, and so does the favourite item while
        // no positive id is known.
        if (item.itemId != R.id.action_favorite || id <= 0) return super.onOptionsItemSelected(item)
        val added = Favorite.toggle(id, this)
        Toast.makeText(this, getString(if (added) R.string.addfavorite else R.string.deletefavorite), Toast.LENGTH_SHORT).show()
        invalidateOptionsMenu()
        return true
    }

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop, so url clicks are handled only while the activity is
        // started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClickUrl(event: EventClickUrl) {
        // Launched in lifecycleScope, so the handling is cancelled when the activity is destroyed.
        lifecycleScope.launch { urlClickLauncher(this@DetailActivity, event) }
    }

    companion object {
        /**
         * resetState looks the link sheet up under this tag. A fragment of another type under it
         * makes that cast throw, and no fragment means nothing is dismissed.
         */
        const val LINK_SHEET_TAG = "linkInfo"
        /**
         * Companion fields are shared by every DetailActivity instance, unlike clickMutex, which
         * each instance owns.
         */
        var debugCount = 0
        var lastClickTime = 0L

        /** Closes the link preview sheet before a link opens. */
        fun resetState(owner: DetailActivity) {
            (owner.supportFragmentManager.findFragmentByTag(LINK_SHEET_TAG) as LinkInfoBottomSheet?)?.dismissAllowingStateLoss()
        }

        /** 1 opens in another app, 2 and 3 in the web view, any other type as a term page. */
        fun launchFromLink(owner: DetailActivity, event: EventLaunchFromLink) {
            // Routing uses the declaration position of LinkType, not its id, so reordering the
            // entries changes where links open.
            when (event.type.ordinal) {
                1 -> DrugGUtils.openLink(owner, event.url)
                2, 3 -> {
                    val webViewHolder = WebViewBuilder(owner)
                    // The web view is dark for any theme but 0, as in applyTheme.
                    webViewHolder.darkTheme(StaticData.theme != 0)
                    webViewHolder.show(event.url)
                }
                else -> {
                    val intent = Intent(owner, DetailActivity::class.java)
                    // The new activity reads this extra into currentUrl in onCreate.
                    intent.putExtra("url", event.url)
                    owner.startActivity(intent)
                }
            }
        }
    }
}
