/*
 * Hosts the QA screens in a navigation graph, under a toolbar and a floating add button. onCreate
 * inflates and checks the layout, sets the toolbar as the action bar and takes the NavController
 * from the nav host fragment. It then sets the graph, passing the "extra_add_new_question" flag on
 * as start arguments. A destination listener keeps the title in step with the current screen and
 * shows the button only on the list. A fresh start with the flag set opens the add-question screen
 * once the activity is resumed, and going up from the list finishes the activity.
 */
package com.sylerel.medical.app.ui.features.qa_service.ui

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.viewbinding.ViewBindings

import app.ui.binding.FabToolbarBinding

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.play.core.splitcompat.SplitCompat
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.common.LocaleHelper
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

class QAActivity : AppCompatActivity() {

    var binding: FabToolbarBinding? = null
    lateinit var navController: NavController
    private lateinit var appBarConfiguration: AppBarConfiguration

    /**
     * The base context is wrapped by LocaleHelper before super, so resources resolve through that
     * wrapped context; SplitCompat then makes installed split code and resources reachable from
     * this activity.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(base))
        SplitCompat.installActivity(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so that views inflated afterwards use it.
        StaticData.applyTheme(this)
        super.onCreate(savedInstanceState)
        binding = inflateBinding().also { binding ->
            setContentView(binding.root)

            // A missing extra counts as false, through DEFAULT_FLAG.
            val startWithNewQuestion = intent.getBooleanExtra("extra_add_new_question", DEFAULT_FLAG)

            binding.initActionBar()

            // The cast throws if the container holds no NavHostFragment.
            val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
            navController = navHostFragment.navController
            // The listener is added before setGraph, so it also runs for the start destination
            // that setGraph navigates to.
            navController.addOnDestinationChangedListener { _, destination, _ ->
                supportActionBar?.title = destination.label
                // The add action belongs to the list, so the button shows only there.
                binding.fab.visibility = if (destination.id == R.id.qaListFragment) View.VISIBLE else View.GONE
            }

            navController.setGraph(
                R.xml.nav_graph,
                Bundle().apply {
                    putBoolean("extra_add_new_question", startWithNewQuestion)
                }
            )

            // Only the list is top-level, so navigateUp pops from every other screen; the fallback
            // listener returns false.
            appBarConfiguration = AppBarConfiguration.Builder(setOf(R.id.qaListFragment))
                .setFallbackOnNavigateUpListener { false }
                .build()

            binding.initFab()
            // Without the null check, a recreated activity would open the add screen again on top
            // of its restored navigation state; launchWhenResumed defers the navigation until the
            // activity is resumed.
            if (savedInstanceState == null && startWithNewQuestion) {
                lifecycleScope.launchWhenResumed { navigateToAddQuestion() }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    /**
     * The list is top-level, so navigateUp has nothing to pop there, and the activity is closed
     * directly instead.
     */
    override fun onSupportNavigateUp(): Boolean {
        // Going up from the list closes the activity
        if (navController.currentDestination?.id == R.id.qaListFragment) {
            finish()
            return true
        }
        return navController.navigateUp(appBarConfiguration)
    }

    // Binds the required child views; the first missing one is reported by name
    private fun inflateBinding(): FabToolbarBinding {
        val view: View = layoutInflater.inflate(R.layout.qa_activity_questions_with_answers, null, false)
        // missingId is moved forward before each lookup (appbar, fab, nav host, toolbar), so the
        // exception names the first view that is absent.
        var missingId = R.id.appbar
        if (ViewBindings.findChildViewById<AppBarLayout>(view, R.id.appbar) != null) {
            missingId = R.id.fab_add_question
            val fab = ViewBindings.findChildViewById<FloatingActionButton>(view, R.id.fab_add_question)
            if (fab != null) {
                missingId = R.id.nav_host_fragment
                if (ViewBindings.findChildViewById<FragmentContainerView>(view, R.id.nav_host_fragment) != null) {
                    missingId = R.id.toolbar
                    val toolbar = ViewBindings.findChildViewById<Toolbar>(view, R.id.toolbar)
                    if (toolbar != null) {
                        // The root must be a CoordinatorLayout, or this cast throws.
                        return FabToolbarBinding(view as CoordinatorLayout, fab, toolbar, 1)
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    private fun FabToolbarBinding.initActionBar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun FabToolbarBinding.initFab() {
        fab.setOnClickListener {
            navigateToAddQuestion()
        }
    }

    /**
     * This is shared by the fab click and the resumed launch, and it navigates by the generated
     * action's id and arguments.
     */
    private fun navigateToAddQuestion() {
        val direction = QAListFragmentDirections.actionAddNewQuestion()
        navController.navigate(direction.actionId, direction.arguments)
    }

    private companion object {
        const val DEFAULT_FLAG = false
    }
}
