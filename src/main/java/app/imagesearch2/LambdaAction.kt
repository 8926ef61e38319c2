package app.imagesearch2

import app.container.AppContainer
import app.premium.LanguageIds
import com.sylerel.medical.app.application.MyApplication

/**
 * Picks one of several small callbacks by kind: 2 to 4 decorate a search word, the default
 * branch shows a throwable as a toast.
 */
class LambdaAction(private val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            // Appends a trailing asterisk, e.g. "card" becomes "card*".
            2 -> return (arg as String) + "*"
            // Wraps the text in double quotes, e.g. heart becomes "heart".
            3 -> return "\"" + (arg as String) + "\""
            4 -> return (arg as String) + "*"

            else -> return Unit.also {
                AppContainer.log(
                    MyApplication.helper,
                    "Error: " + LanguageIds.describe(arg as Throwable)
                )
            }
        }
    }
}
