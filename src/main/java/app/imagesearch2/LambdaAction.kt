package app.imagesearch2

import androidx.work.impl.utils.PreferenceUtils
import app.container.AppContainer
import app.premium.LanguageIds
import com.sylerel.medical.app.application.MyApplication
import com.sylerel.medical.app.events.EventErrorMessageSearchByImageService
import d1.a_2
import kotlinx.coroutines.debug.internal.DebugProbesImpl

/**
 * Picks one of several small callbacks by kind. p0 must be of the type the chosen branch casts to.
 * Kinds 0 and 1 and the default branch return Unit, and the rest return a value.
 */
class LambdaAction(private val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p0: Any?): Any? {
        when (kind) {
            0 -> return Unit.also {
                a_2.d().i(
                    EventErrorMessageSearchByImageService(
                        p0 as String
                    )
                )
            }

            1 -> return Unit.also {
                AppContainer.showToast(
                    MyApplication.container,
                    "Error: " + LanguageIds.describe(p0 as Throwable)
                )
            }

            // Appends a trailing asterisk, e.g. "card" becomes "card*".
            2 -> return (((p0 as String) + "*"))
            // Wraps the text in double quotes, e.g. heart becomes "heart".
            3 -> return (("\"" + ((p0 as String)) + "\""))
            4 -> return (((p0 as String) + "*"))
            5 -> return (PreferenceUtils.a(
                (p0 as Long)
            )
                    )

            6 -> return (DebugProbesImpl.b(
                (p0 as DebugProbesImpl.CoroutineOwner<*>)
            ))

            else -> return Unit.also {
                // Same logging as kind 1.
                AppContainer.showToast(
                    MyApplication.container,
                    "Error: " + LanguageIds.describe(p0 as Throwable)
                )
            }
        }
    }
}
