/*
 * Routes a navigation-drawer click to an action chosen by the clicked item's identifier. It is
 * called as a three-argument function: the second argument must be the IDrawerItem and mActivity
 * must be a MainScreenActivity, or the casts throw ClassCastException. List identifiers change the
 * selected menu item and reload the list. Some branches only set an intent that is started at the
 * end. Others start an activity, share, send email or show a dialog directly.
 */
package app.mainscreen

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import app.di.AppContainer
import app.fragments.FragmentUtils
import app.emails.EmailSender
import app.premium.LanguageIds
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.ui.aboutscreen.AboutActivity
import com.sylerel.medical.app.ui.features.qa_service.ui.QAActivity
import com.sylerel.medical.app.ui.features.search_by_image_v2.ui.ImageRecognitionActivity
import com.sylerel.medical.app.ui.mainscreen.ItemsListActivity
import com.sylerel.medical.app.ui.premiumscreen.PremiumBayActivity
import com.sylerel.medical.app.ui.settingscreen.SettingsActivity
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import kotlinx.coroutines.launch

/**
 * Handles a drawer item click (mType 0); mActivity is the main screen.
 */
internal class DrawerItemClickHandler(
    private val mActivity: Any,
    private val mType: Int
) : Function3<Any?, Any?, Any?, Any?> {

    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?
    ): Any? {
        // Only the item is read; the first and third arguments are ignored.
        val drawerItem = p2 as IDrawerItem<*>
        val mainActivity = mActivity as MainScreenActivity
        // Only plain screen branches set this, and one startActivity after the when opens it.
        var intent: Intent? = null

        when (drawerItem.identifier) {
            // Identifiers 0, 1, 2 and 100 pick the list contents. The id is stored and the options
            // menu is rebuilt. The drawer highlight moves without firing its click listener again.
            // Loader 0 restarts with mainActivity as its callbacks, so the list reloads for the
            // new selection.
            0L, 1L, 2L, 100L -> {
                mainActivity.selectedMenuItemId = drawerItem.identifier
                mainActivity.invalidateOptionsMenu()
                mainActivity.drawerSliderView?.setSelection(drawerItem.identifier, false)
                mainActivity.supportLoaderManager.restartLoader(
                    0, null, mainActivity
                )!!
            }
            4L -> intent = Intent(mainActivity, AboutActivity::class.java)
            6L -> {
                // The flag is reset before Settings opens, so it reflects only changes made during
                // this visit.
                StaticData.isSettingsChangeNeedRestartApp = false
                intent = Intent(mainActivity, SettingsActivity::class.java)
            }
            10L -> {
                TrackerUtils.shareApp()
                LanguageIds.shareText(mainActivity, AppContainer.getStringRes(R.string.share_app_title))
            }
            8L, 9L -> { /* No action */ }
            11L -> mainActivity.scanObjects()
            14L -> {
                val qaIntent = Intent(mainActivity.baseContext, QAActivity::class.java)
                qaIntent.putExtra("extra_add_new_question", false)
                mainActivity.startActivity(qaIntent)
            }
            15L -> {
                val imageIntent =
                    Intent(mainActivity.baseContext, ImageRecognitionActivity::class.java)
                imageIntent.putExtra("extra_add_new_photo", false)
                mainActivity.startActivity(imageIntent)
            }
            // The awards dialog is shown from a coroutine tied to the activity's lifecycle, so it
            // is cancelled if the activity is destroyed.
            12L -> mainActivity.lifecycleScope.launch {
                val fm = mainActivity.supportFragmentManager
                FragmentUtils.showAwardsDialog(fm)
            }
            7L -> {
                val recipient = mainActivity.getString(R.string.emailSupport)
                val appName = mainActivity.getString(R.string.app_name)
                val source = "menu"
                val extra = mainActivity.getString(R.string.changeEmail)
                EmailSender.sendEmail(mainActivity, recipient, appName, source, extra)
            }
            else -> {
                // Identifiers not matched above need an ItemsListActivity. This cast throws if
                // mainActivity is not one, and any id other than 1000 or 1002 does nothing here.
                val activity = mainActivity as ItemsListActivity
                when (drawerItem.identifier) {
                    1000L -> PremiumBayActivity.showBuyDialog(
                        R.string.BuyEventStartFromMenu,
                        activity
                    )
                    1002L -> {
                        // Builds the store page of the developer named by the devPlay string
                        // resource.
                        val uri = Uri.parse(
                            "https://play.google.com/store/apps/developer?id=" + activity.getString(R.string.devPlay)
                        )
                        val storeIntent = Intent(Intent.ACTION_VIEW, uri)
                        // setPackage limits resolution to the store app. If the store app is
                        // missing, startActivity throws and the catch shows an error toast instead
                        // of crashing.
                        storeIntent.setPackage("com.android.vending")
                        try {
                            activity.startActivity(storeIntent)
                        } catch (e: Exception) {
                            AppContainer.showToast(MyApplication.helper, LanguageIds.errorText(e))
                        }
                    }
                }
            }
        }

        if (intent != null) {
            mainActivity.startActivity(intent)
        }
        // Every branch reaches this line, so the drawer library is always told the click was not
        // consumed.
        return false
    }
}
