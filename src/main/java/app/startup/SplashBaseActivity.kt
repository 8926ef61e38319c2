/*
 * Leaves the splash only when two independent events have both happened. One is the installer's
 * broadcast reporting the database ready, which sets isBaseReady; the other is the end of the
 * counted logo animations, tracked by runningAnimations. Both paths call continueStartup, which
 * rechecks both on the UI thread, so whichever finishes last opens the term list. A subclass must
 * assign installStatusReceiver before onCreate runs, because reading an unset lateinit throws.
 */
package app.startup

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.dialogs.DialogClickListener
import app.util2.ActivityUtils
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R
import kotlinx.coroutines.launch

/**
 * The splash screen: runs the logo animation, counts the launch, follows the database install
 * status and opens the term list once the database is ready and the animation has ended.
 */
abstract class SplashBaseActivity : AppCompatActivity(), Animation.AnimationListener {
    var startStep = 0
    var pageUrl: String = ""
    lateinit var installStatusReceiver: StatusReceiver
    var smallArrowAnimation: Animation? = null
    var bigArrowAnimation: Animation? = null
    var roundLeftAnimation: Animation? = null
    var leftTextAnimation: Animation? = null
    var leftText24Animation: Animation? = null
    var hideAnimation: Animation? = null

    /**
     * Volatile makes a write from another thread visible to the UI-thread read in continueStartup.
     */
    @Volatile
    var isBaseReady = false
    private var runningAnimations = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val filter = IntentFilter("com.sylerel.medical.app.data.unzip.action.STATUS")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13, a runtime receiver must state its export mode; NOT_EXPORTED accepts
            // only this app's and system broadcasts.
            registerReceiver(installStatusReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(installStatusReceiver, filter)
        }
        loadSplashAnimations()
        // lifecycleScope cancels countLaunch if the activity is destroyed first.
        lifecycleScope.launch { countLaunch() }
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate, so no status broadcast reaches a destroyed
        // activity.
        unregisterReceiver(installStatusReceiver)
        super.onDestroy()
    }

    fun runLogoAnimation() {
        runningAnimations = 4
        start(R.id.logo_small_arrow, smallArrowAnimation)
        start(R.id.logo_big_arrow, bigArrowAnimation)
        start(R.id.logo_round_left, roundLeftAnimation)
        start(R.id.logo_left_text, leftTextAnimation)
        start(R.id.logo_left_text24, leftText24Animation)
    }

    private fun start(viewId: Int, animation: Animation?) {
        // A null animation is skipped and does not touch the view.
        animation?.let { findViewById<View>(viewId).startAnimation(it) }
    }

    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        runningAnimations--
        if (runningAnimations == 0) {
            hideAnimation?.let { findViewById<View>(R.id.logo).startAnimation(it) }
            continueStartup()
        }
    }

    fun onInstallStatus(intent: Intent) {
        // A missing extra reads as 0, which matches no branch and is ignored.
        when (intent.getIntExtra("process_status", 0)) {
            1 -> findViewById<TextView>(R.id.install_step).text = intent.getStringExtra("step")
            2 -> {
                isBaseReady = true
                continueStartup()
            }
            // The dialog is not cancellable, so it closes only through its button, handled by
            // DialogClickListener with code 1.
            3 -> AlertDialog.Builder(this)
                .setMessage(intent.getStringExtra("message"))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, DialogClickListener(this, 1))
                .show()
        }
    }

    /**
     * Called from any thread; opens the term list once both the database and the animation are done.
     */
    fun continueStartup() {
        runOnUiThread {
            // runningAnimations starts at 0, so before runLogoAnimation a ready database alone
            // passes this check. isFinishing stops a second caller from opening the list twice.
            if (isBaseReady && runningAnimations <= 0 && !isFinishing) {
                startActivity(ActivityUtils.createItemsIntent(this, pageUrl))
                finish()
            }
        }
    }
}
