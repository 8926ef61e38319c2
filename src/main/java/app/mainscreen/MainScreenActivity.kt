/*
 * Runs the main screen. onCreate builds the drawer, filter chips, action buttons and list, binds
 * viewModel.uiState to the chips while started, and loads any page named by the launching intent.
 * Loader 0 supplies the rows: search edits and data events restart it with the view model's filter
 * bundle, ItemsLoader picks the query, and onLoadFinished swaps the cursor into ItemsAdapter and
 * refreshes the side index and empty view. Row taps pass through a debounce before opening a
 * category, a link or a term's DetailActivity. EventBus registration lasts from onStart to onStop.
 */
package app.mainscreen

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.Menu
import android.view.MenuItem
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ProgressBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.loader.app.LoaderManager
import androidx.loader.content.AsyncTaskLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import app.billing2.CallbackAdapter2
import app.database.fts.EntryByNameQueryLambda
import app.database.fts.RefContentDbHelper
import app.dispatch.RowClick
import app.util.debounce
import com.google.android.material.chip.Chip
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import com.sylerel.medical.app.ads.AdsManager
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.CategoryInfo
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.events.EventRefreshWatchLater
import com.sylerel.medical.app.ui.common.LocaleHelper
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.ImageRecognitionActivity
import com.sylerel.medical.app.ui.mainscreen.widgets.SideIndexView
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref

/**
 * The main screen: the term list of loader 0 with its side index, the search box, the filter chips
 * and the drawer. The lists are 0 all terms (or categories), 1 favourites, 2 history, 100 watch later.
 */
open class MainScreenActivity : AppCompatActivity(), LoaderManager.LoaderCallbacks<Cursor> {

    val viewModel: MainScreenViewModel by viewModels()
    val searchHelper: MainScreenViewModel get() = viewModel

    var adapter: ItemsAdapter? = null
    var recyclerView: RecyclerView? = null
    lateinit var filterName: Chip
    lateinit var filterFulltext: Chip
    lateinit var horizontalScrollViewFiltersBar: View
    var qaButton: View? = null
    var searchByImageButton: View? = null
    val circularProgressDrawable by lazy { CircularProgressDrawable(this) }
    val downloadRequestCode = 1001
    /**
     * The latest search text; onDataEvent reuses it, so a reload keeps the search.
     */
    var searchQuery: String = ""
    var searchMenuItem: MenuItem? = null
    var searchView: SearchView? = null
    /**
     * Saved across recreation under KEY_MENU_ITEM, passed to each new ItemsLoader and read by the
     * options menu for the clear actions.
     */
    var selectedMenuItemId: Long = 0L
    var drawerSliderView: MaterialDrawerSliderView? = null
    var dataEventListener: MainScreenActivity? = this
    /**
     * Non-null while showProgressBar's bar is on screen; HideProgressBarLambda sets it back to
     * null.
     */
    var progressBar: ProgressBar? = null

    private var sideIndex: SideIndexView? = null
    private var drawerToggle: ActionBarDrawerToggle? = null
    /**
     * The pending search; each edit cancels it before starting the next.
     */
    private var searchJob: Job? = null
    /**
     * Registered at construction, since the activity result API requires registration before the
     * activity is started; results go to CallbackAdapter2 with kind 4.
     */
    private val voiceLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        CallbackAdapter2(this, 4).onActivityResult(it)
    }

    override fun attachBaseContext(base: Context) {
        // Every resource lookup in this activity goes through the context LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.onAttach(base))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and setContentView, so views inflate with it.
        StaticData.applyTheme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_items_list)
        // A fresh start shows list 0; a recreation restores the saved list.
        selectedMenuItemId = savedInstanceState?.getLong(KEY_MENU_ITEM) ?: 0L

        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        drawerToggle = ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close)
        drawerLayout.addDrawerListener(drawerToggle!!)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // syncState after adding the listener makes the toggle icon match the drawer's current
        // state.
        drawerToggle!!.syncState()

        val slider = findViewById<MaterialDrawerSliderView>(R.id.drawerSliderView)
        drawerSliderView = slider
        // Gets savedInstanceState, the bundle onSaveInstanceState also writes the drawer's state
        // into.
        DrawerSetupFunction(drawerItems(), 0, this, savedInstanceState).invoke(slider)

        filterName = findViewById(R.id.filterName)
        filterFulltext = findViewById(R.id.filterFulltext)
        horizontalScrollViewFiltersBar = findViewById<HorizontalScrollView>(R.id.horizontalScrollViewFiltersBar)
        filterName.setOnClickListener(ActionClickListener(this, 0))
        qaButton = findViewById(R.id.qaButton)
        qaButton?.setOnClickListener(ActionClickListener(this, 6))
        searchByImageButton = findViewById(R.id.searchByImageButton)
        searchByImageButton?.setOnClickListener(ActionClickListener(this, 5))

        // Row taps reach onRowClick only through debounce with CLICK_DEBOUNCE_MS on
        // lifecycleScope, which keeps rapid repeat taps from each opening a screen.
        val rowClick = debounce(CLICK_DEBOUNCE_MS, lifecycleScope) { onRowClick(it) }
        // One debounced handler serves both item taps (kind 0) and category taps (kind 1).
        adapter = ItemsAdapter(this, CategorySelectFunction(rowClick, 0), CategorySelectFunction(rowClick, 1))
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        // Side-index letter taps go through DrawerSetupFunction kind 1, with a shared Job
        // reference and ClickOrScrollHandler kind 4.
        val indexDebounce = DrawerSetupFunction(Ref.ObjectRef<Job?>(), 1, lifecycleScope, ClickOrScrollHandler(this, 4))
        sideIndex = findViewById<SideIndexView>(R.id.sideIndex).also {
            it.setOnItemClickListener { letter -> indexDebounce(letter) }
        }

        lifecycleScope.launch {
            // Collection stops on stop and restarts on the next start, so chip states are applied
            // only while the screen is started.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect(FulltextChipBinder(this@MainScreenActivity, 0))
            }
        }
        lifecycleScope.launch {
            LoadPageFromIntent(this@MainScreenActivity, savedInstanceState).run()
        }
    }

    private fun drawerItems(): ArrayList<PrimaryDrawerItem> {
        val items = ArrayList<PrimaryDrawerItem>()
        // Each entry becomes a PrimaryDrawerItem with its id as identifier, in DRAWER_ITEMS order.
        for ((id, name) in DRAWER_ITEMS) {
            items.add(PrimaryDrawerItem().apply {
                identifier = id
                nameRes = name
            })
        }
        return items
    }

    private suspend fun onRowClick(value: Any?) {
        // Categories open through CategoryOpenTask; a RowClick with linkInfo opens the link,
        // otherwise one with an id shows an interstitial and then the term; anything else is
        // ignored.
        when (value) {
            is CategoryInfo -> CategoryOpenTask(value, this)()
            is RowClick -> {
                val linkInfo = value.linkInfo
                if (linkInfo != null) {
                    LinkLaunchCoroutine(this, linkInfo)
                } else if (value.id != null) {
                    // The interstitial call comes before the detail opens and gets a weak
                    // reference, so it does not keep this activity alive.
                    AdsManager.adsManagerInstance.showInterstitialAds(WeakReference(this))
                    openDetail(value.id)
                }
            }
        }
    }

    private fun openDetail(itemId: Int) {
        val intent = Intent(this, DetailActivity::class.java)
        // item_id carries the term's row id.
        intent.putExtra("item_id", itemId)
        startActivity(intent)
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so onEvent runs only while the screen is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before restarting, so one settings change triggers one restart.
        if (StaticData.isSettingsChangeNeedRestartApp) {
            StaticData.isSettingsChangeNeedRestartApp = false
            MyApplication.instance.restartApp(this)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // super saves first; the list id and the drawer's own state go into the same bundle.
        outState.putLong(KEY_MENU_ITEM, selectedMenuItemId)
        drawerSliderView?.saveInstanceState(outState)
    }

    @Subscribe
    fun onEvent(event: EventRefreshWatchLater) {
        onDataEvent(event)
    }

    /**
     * A table of the list changed: loader 0 reloads with the current search.
     */
    fun onDataEvent(event: Any?) {
        // restartLoader drops any running load and starts ItemsLoader again with the bundle for
        // searchQuery; the new cursor arrives in onLoadFinished.
        supportLoaderManager.restartLoader(0, viewModel.buildFilterBundle(searchQuery), this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_items_list, menu)
        val item = menu.findItem(R.id.action_search)
        searchMenuItem = item
        val view = item.actionView as SearchView
        searchView = view
        view.setOnQueryTextFocusChangeListener(FocusChangeListener(this, 0))
        view.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Submitting takes the same path as typing.
                onQueryTextChange(query)
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                searchQuery = newText
                // Cancelling first means only the latest text's search can run to its end.
                searchJob?.cancel()
                searchJob = lifecycleScope.launch { DebouncedSearch(this@MainScreenActivity, newText).run() }
                return true
            }
        })
        // The clear actions reflect selectedMenuItemId at the time the menu is created: history
        // for list 2, watch later for list 100.
        menu.findItem(R.id.action_clear_history).isVisible = selectedMenuItemId == 2L
        menu.findItem(R.id.action_clear_watch_later).isVisible = selectedMenuItemId == 100L
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The drawer toggle handles the home button before any menu action.
        if (drawerToggle?.onOptionsItemSelected(item) == true) return true
        when (item.itemId) {
            R.id.action_voice -> {
                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, StaticData.lang)
                try {
                    // A launch failure, such as ActivityNotFoundException when no recognizer is
                    // installed, is shown as a message instead of crashing.
                    voiceLauncher.launch(intent)
                } catch (e: Exception) {
                    viewModel.showMessage(e.toString())
                }
            }
            // The type, 2 for history and 3 for watch later, goes to DialogClickHandler, which the
            // OK button runs.
            R.id.action_clear_history -> confirmClear(R.string.clear_history_question, 2)
            R.id.action_clear_watch_later -> confirmClear(R.string.clear_watch_later_question, 3)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun confirmClear(message: Int, type: Int) {
        // Clearing history is tracked when the dialog opens, before the user confirms.
        if (type == 2) TrackerUtils.clearHistory()
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, DialogClickHandler(this, type))
            .setNegativeButton(android.R.string.cancel, DismissDialogListener(0))
            .show()
    }

    /**
     * Each restart builds a new loader from the current list id and viewModel.category, so a
     * change to either takes effect on the next restartLoader.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> =
        ItemsLoader(this, args, selectedMenuItemId, viewModel.category)

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // The adapter closes the previous cursor during the swap.
        adapter?.swapCursor(data)
        findViewById<View>(R.id.emptyView).visibility = if (data == null || data.count == 0) View.VISIBLE else View.GONE
        // adapter is set in onCreate before any load, so the !! holds; the side index is rebuilt
        // from the new letters.
        sideIndex?.setIndexList(adapter!!.sectionIndexer.sections.map { it.first.toString() }.toTypedArray())
        // Only ItemsLoader instances report here, since onCreateLoader builds nothing else.
        val filter = (loader as ItemsLoader).args?.getString("filter")
        // Only non-empty searches are tracked; a search with no rows is also tracked as
        // searchEmpty.
        if (!filter.isNullOrEmpty()) {
            TrackerUtils.search(StaticData.lang, filter)
            if (data == null || data.count == 0) TrackerUtils.searchEmpty(StaticData.lang, filter)
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Passing null closes the held cursor and empties the list, so no closed cursor stays
        // bound.
        adapter?.swapCursor(null)
    }

    /**
     * Covers the list with a progress bar until HideProgressBarLambda takes it away.
     */
    fun showProgressBar() {
        // A bar already shown is kept, so repeat calls never stack bars.
        if (progressBar != null) return
        val bar = ProgressBar(this)
        // Centred in R.id.listFrame; HideProgressBarLambda removes it from that FrameLayout.
        findViewById<FrameLayout>(R.id.listFrame).addView(
            bar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        )
        progressBar = bar
    }

    fun scanObjects() {
        TrackerUtils.searchByImage()
        val intent = Intent(this, ImageRecognitionActivity::class.java)
        intent.putExtra("extra_add_new_photo", true)
        startActivity(intent)
    }

    /**
     * Opens the term whose name is given, if the dictionary has it.
     */
    suspend fun openPageByName(name: String) {
        // The holder must hold a RefContentDbHelper, or this cast throws.
        val helper = MyApplication.instance.dbHelperHolder.get() as RefContentDbHelper
        val itemId = withContext(Dispatchers.IO) {
            helper.openBaseDatabase()
            // use closes the cursor; the first column of the first row is the id, and no row gives
            // null.
            EntryByNameQueryLambda(name, helper).invoke(this).use { if (it.moveToFirst()) it.getInt(0) else null }
        }
        // An unknown name does nothing; the detail screen opens on the main thread.
        if (itemId != null) withContext(Dispatchers.Main) { openDetail(itemId) }
    }

    /**
     * Loads the rows of the chosen list, search or category off the main thread.
     */
    class ItemsLoader(
        context: Context,
        val args: Bundle?,
        private val menuItemId: Long,
        private val category: CategoryInfo
    ) : AsyncTaskLoader<Cursor>(context) {

        /**
         * Every start forces a fresh query; no earlier cursor is reused.
         */
        override fun onStartLoading() {
            forceLoad()
        }

        override fun loadInBackground(): Cursor? {
            val helper = MyApplication.instance.dbHelperHolder.get() as RefContentDbHelper
            helper.openBaseDatabase()
            val filter = args?.getString("filter")
            // A non-empty filter wins, searching with the bundle's name and full-text flags; then
            // list 1, 2 or 100; then a category query when a category is set or the categories
            // view is on; otherwise all terms by name. Example: filter "flu" on list 2 searches
            // rather than showing history.
            val cursor = when {
                !filter.isNullOrEmpty() -> helper.search(
                    filter, args.getBoolean("search_by_name"), args.getBoolean("search_by_fulltext")
                )
                menuItemId == 1L -> helper.queryAll(true)
                menuItemId == 2L -> helper.queryRecent()
                menuItemId == 100L -> helper.queryWatchLater()
                category.id != 0 || StaticData.mainPageViewType == VIEW_TYPE_CATEGORIES -> helper.queryCategory(category.id)
                else -> helper.search(null, true, false)
            }
            // Reading count makes a lazily run cursor, such as SQLite's, execute its query here on
            // the background thread rather than later on the main thread.
            cursor?.count
            return cursor
        }
    }

    companion object {
        private const val KEY_MENU_ITEM = "selected_menu_item"
        private const val CLICK_DEBOUNCE_MS = 600L
        /**
         * The mainPageViewType value for which ItemsLoader queries categories even when category
         * id is 0.
         */
        const val VIEW_TYPE_CATEGORIES = 4

        /**
         * Drawer entries in display order, as id to title resource; ids 1, 2 and 100 are the list
         * ids ItemsLoader checks.
         */
        private val DRAWER_ITEMS = listOf(
            0L to R.string.drawer_all,
            1L to R.string.drawer_favorites,
            2L to R.string.drawer_history,
            100L to R.string.drawer_watch_later,
            14L to R.string.drawer_qa,
            15L to R.string.drawer_recognitions,
            12L to R.string.drawer_awards,
            1000L to R.string.drawer_premium,
            6L to R.string.drawer_settings,
            10L to R.string.drawer_share,
            7L to R.string.drawer_support,
            1002L to R.string.drawer_more_apps,
            4L to R.string.drawer_about
        )

        /**
         * Opens a category from outside the activity the same way a category tap does.
         */
        suspend fun loadCategoryInfo(activity: MainScreenActivity, info: CategoryInfo) {
            CategoryOpenTask(info, activity)()
        }
    }
}
