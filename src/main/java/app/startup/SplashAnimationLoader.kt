/*
 * Sets up the splash logo: it initialises analytics, loads six animations into the activity's
 * fields, and registers the activity as listener on four of them. It then starts the logo run,
 * once every field is set.
 */
package app.startup

import android.view.animation.AnimationUtils
import com.sylerel.medical.app.utils.analytics.TrackerUtils
import com.soft24hours.medical.terminology.dictionary.search.terms.vocabulary.R

fun SplashBaseActivity.loadSplashAnimations() {
    TrackerUtils.initFirebaseAnalytics()
    smallArrowAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.logosmallarrow)
    bigArrowAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.logobigarrow)
    roundLeftAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.logoroundleft)
    leftTextAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.logolefttext)
    leftText24Animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.logolefttext24)
    hideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.logohide)
    // Only these four report back to the activity; the big-arrow and hide animations have no
    // listener.
    smallArrowAnimation?.setAnimationListener(this)
    leftTextAnimation?.setAnimationListener(this)
    roundLeftAnimation?.setAnimationListener(this)
    leftText24Animation?.setAnimationListener(this)
    runLogoAnimation()
}
