/*
 * Hosts the image recognition screens in a portrait-locked activity whose layout is inflated by
 * hand and checked for its required views before use. A navigation host runs a graph with the
 * recognition list as its only top-level destination. A destination listener sets the title and
 * shows the floating button only on the list, and the button opens the photo editing screen from
 * there. Up finishes the activity from the list and goes back through the nav controller
 * elsewhere. An intent extra can click the add button once when the activity first starts.
 */
package com.sylerel.medical.app.ui.features.search_by_image_v2.ui

import app.ui.binding.FabToolbarBinding
import app.ui.binding.fabAddQuestion
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentContainerView
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.play.core.splitcompat.SplitCompat
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.common.LocaleHelper
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import com.sylerel.medical.app.utils.analytics.TrackerUtils

class ImageRecognitionActivity : AppCompatActivity() {
    var binding: FabToolbarBinding? = null

    lateinit var navController: NavController
    lateinit var appBarConfiguration: AppBarConfiguration

    /**
     * The base context is wrapped by LocaleHelper before super stores it, and SplitCompat lets
     * this activity use code and resources from split install modules.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(base))

        SplitCompat.installActivity(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These run before super.onCreate, so settings are loaded before super restores any
        // fragments.
        TrackerUtils.searchByImageV2()
        StaticData.loadSettings(this)

        super.onCreate(savedInstanceState)

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        // The layout is inflated with no parent, so the returned view is the layout's own root; it
        // is later cast to CoordinatorLayout.
        val root = layoutInflater.inflate(R.layout.ir_activity, null, false)
        // Resolve the required views, remembering the first missing one for the error message.
        var missingViewId = R.id.appbar
        var inflated: FabToolbarBinding? = null
        if (ViewBindings.findChildViewById<AppBarLayout>(root, R.id.appbar) != null) {
            missingViewId = R.id.fab_add_question
            val fabAddQuestion = ViewBindings.findChildViewById<FloatingActionButton>(root, R.id.fab_add_question)
            if (fabAddQuestion != null) {
                missingViewId = R.id.nav_host_fragment
                if (ViewBindings.findChildViewById<FragmentContainerView>(root, R.id.nav_host_fragment) != null) {
                    missingViewId = R.id.toolbar
                    val toolbar = ViewBindings.findChildViewById<Toolbar>(root, R.id.toolbar)
                    if (toolbar != null) {
                        // The cast throws ClassCastException if the layout root is not a
                        // CoordinatorLayout.
                        inflated = FabToolbarBinding(root as CoordinatorLayout, fabAddQuestion, toolbar, 0)
                    }
                }
            }
        }
        if (inflated == null) {
            // The message names the first view not found: if appbar and fab_add_question exist but
            // nav_host_fragment does not, missingViewId is still nav_host_fragment.
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingViewId))
        }

        // A non-null local is captured by the listeners below, so they do not depend on the field
        // that onDestroy clears.
        val binding = inflated
        this.binding = binding
        setContentView(root)

        // With no intent or no extra, this defaults to false.
        val addNewPhoto = intent?.getBooleanExtra("extra_add_new_photo", false) ?: false

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // This throws if the fragment in nav_host_fragment is not a NavHostFragment.
        navController = (supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .navController

        // Registered before setGraph, so the start destination also sets the title and the
        // button's visibility.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            title = destination.label
            // Starting a recognition belongs to the history, so the button shows only there.
            binding.fab.visibility = if (destination.id == R.id.irListFragment) View.VISIBLE else View.GONE
        }

        val navGraphId = R.xml.nav_graph_ir
        navController.setGraph(navGraphId, Bundle())

        val topLevelDestinations = setOf<Int>(
            R.id.irListFragment,
        )

        // Only the list counts as top level, and the fallback returns false, so navigateUp does
        // nothing beyond what the nav controller can do.
        appBarConfiguration = AppBarConfiguration.Builder(topLevelDestinations)
            .setFallbackOnNavigateUpListener { false }
            .build()

        binding.fab.setOnClickListener {
            // Navigating by an action id from a destination that does not define it throws, so the
            // click is ignored away from the list.
            if (navController.currentDestination?.id == R.id.irListFragment) {
                navController.navigate(R.id.action_list_to_irMediaEditMainFragment)
            }
        }

        // The check on savedInstanceState stops a recreated activity from clicking again after a
        // rotation or process restore.
        if (savedInstanceState == null && addNewPhoto) {
            binding.fabAddQuestion.performClick()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        binding = null
    }

    override fun onSupportNavigateUp(): Boolean {
        val result: Boolean

        // The list is top level, so navigateUp would not leave it; finishing the activity is the
        // way out.
        if (navController.currentDestination?.id == R.id.irListFragment) {
            finish()
            result = true
        } else {
            result = navController.navigateUp(appBarConfiguration)
        }

        return result
    }

    companion object {
        const val DEFAULT_FLAGS: Int = 0x00
    }
}
