/*
 * Splash activity that sets up the splash base class's state and turns off in-app messages. If the
 * launch extras carry a language, it applies that language and keeps a target page URL. It then
 * creates activity-scoped billing and status view models before startup observation begins.
 */
package com.sylerel.medical.app.ui.splashscreen

import app.billing.BillingViewModel
import app.startup.StatusReceiver
import app.startup.SplashBaseActivity
import app.startup.observeStartup
import app.startup.StatusViewModel
import app.util.Logger
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.sylerel.medical.app.data.models.StaticData
import com.sylerel.medical.app.utils.analytics.TrackerUtils

class FirstPrepare : SplashBaseActivity() {
    lateinit var billingModel: BillingViewModel
    lateinit var statusModel: StatusViewModel

    init {
        // State kept by the splash base activity
        startStep = 1
        pageUrl = ""
        installStatusReceiver = StatusReceiver(this)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TrackerUtils.setInAppMessagesSuppressed(true)
        val bundle = intent.extras
        // The page URL is read only when "lang_code" is present. Without it, pageUrl keeps the
        // empty value set in init.
        if (bundle != null) {
            if (bundle.containsKey("lang_code")) {
                val lang = bundle.getString("lang_code", StaticData.DEFAULT_LANG)

                Logger.isLoggable(Log.DEBUG)
                pageUrl = bundle.getString("page_internal_url", "")
                StaticData.applyLanguage(this, lang!!)
            }
        }

        val factory = ViewModelProvider(this)

        billingModel = factory[BillingViewModel::class.java]

        statusModel = factory[StatusViewModel::class.java]

        // onCreate finishes before the activity resumes, so both lateinit view models are assigned
        // before observeStartup runs. The block is suspended while the activity is below RESUMED
        // and is cancelled on destroy.
        lifecycleScope.launchWhenResumed {
            observeStartup()
        }
    }
}
