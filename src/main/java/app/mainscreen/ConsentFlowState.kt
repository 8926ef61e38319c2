package app.mainscreen

import kotlin.jvm.internal.Ref
import webview.ActivityHolder

/**
 * Ref.BooleanRef lets several callbacks share and update one flag.
 */
class ConsentFlowState(
    @JvmField val flagRef: Ref.BooleanRef,
    @JvmField val fragment: MainScreenActivity,
    @JvmField val activityHolder: ActivityHolder
) :
    CallbackBase()
