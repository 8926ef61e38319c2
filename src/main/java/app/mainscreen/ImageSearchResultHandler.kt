/*
 * Handles a failed Lottie animation load by switching the view to a bundled fallback asset and
 * reporting the error under a context label. Kind 0 picks the image-search asset, and any other
 * kind picks the PDF-export one.
 */
package app.mainscreen

import android.text.TextUtils
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.util.Logger
import app.util.ActionThunk

class ImageSearchResultHandler(
    private val animationView: LottieAnimationView,
    private val label: String,
    private val kind: Int,
) : LottieListener<Throwable?> {

    override fun onResult(throwable: Throwable?) {
        if (kind == 0) {
            animationView.setAnimation("imageSearch.json")
            logError(throwable = throwable, label = "BaseItemListActivity imageSearch error $label")
        } else {
            animationView.setAnimation("pdfExport.json")
            logError(throwable = throwable, label = "DetailFragment itemPdf error $label")
        }
    }

    // Sends the message and the error to Crashlytics; a failure there is handed to the logger.
    private fun logError(throwable: Throwable?, label: String?) {
        try {
            // A null or empty label skips the Crashlytics log line, but the exception is still
            // recorded.
            if (!TextUtils.isEmpty(label)) {
                FirebaseCrashlytics.getInstance().log(label!!)
            }
            // A null throwable makes this line throw. That case ends up in the catch branch
            // instead of being recorded.
            FirebaseCrashlytics.getInstance().recordException(throwable!!)
        } catch (loggingError: Throwable) {
            // The original throwable and label are passed to the logger inside an ActionThunk of
            // kind 0, next to the error raised while reporting.
            Logger.log("ExceptionUtils", loggingError, ActionThunk(throwable, label, 0))
        }
    }
}
