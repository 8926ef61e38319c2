/*
 * Bundles many unrelated callback interfaces into one class whose only state is the immutable kind
 * passed at construction. Each override either ignores kind or uses a when on it to pick which
 * static method receives the argument. An instance therefore serves only the callbacks whose
 * branch matches its kind, and an argument of the wrong type fails at the cast with
 * ClassCastException. onComplete resets the rate status to 0 whatever the task outcome, and
 * onFailure writes a warning log.
 */
package app.rating

import android.text.Editable
import android.util.Log
import androidx.arch.core.util.Function
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.constraintlayout.core.state.Interpolator
import androidx.constraintlayout.core.state.Transition
import androidx.work.ListenableWorker
import androidx.work.impl.model.WorkSpec
import app.functions.ErrorCallback
import app.functions.MessageCallback
import app.functions.ResultCallback
import app.util.Logger
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.shape.CornerSize
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.inappmessaging.internal.DisplayCallbacksImpl
import com.google.firebase.inappmessaging.internal.InAppMessageStreamManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.internal.firebase.inappmessaging.v1.sdkserving.FetchEligibleCampaignsResponse
import com.sylerel.medical.app.ads.adsnetworks.admob.AdsBannerAdMobHelper
import com.sylerel.medical.app.ads.adsnetworks.admob.InterstitialAdsHelperAdMob
import com.sylerel.medical.app.data.models.StaticData

/**
 * kind is read on every dispatch and never changes, so the routing an instance performs is fixed
 * when it is created.
 */
class CallbackAdapter(val kind: Int) : OnCompleteListener<Any?>, Interpolator, CallbackToFutureAdapter.Resolver<Any?>,
        Function<Any?, Any?>, ShapeAppearanceModel.CornerSizeUnaryOperator, TextInputLayout.LengthCounter,
        ResultCallback<Any?>, MessageCallback, ErrorCallback<Any?, Any?>, SuccessContinuation<Any?, Any?>, OnPaidEventListener, OnFailureListener
{
    // Kind 9 passes x on as a list, and the cast checks only that x is a List, not its elements.
    // Every other kind, including 0, passes x as a Throwable.
    @Suppress("UNCHECKED_CAST")
    override fun apply(x: Any?): Any? = when (kind) {
        9 -> WorkSpec.a(x as List<Nothing>)
        else -> InAppMessageStreamManager.z(x as Throwable)
    }

    // Ignores kind, so every instance forwards the corner size to the same method.
    override fun apply(size: CornerSize): CornerSize = MaskableFrameLayout.a(size)

    override fun countLength(editable: Editable?): Int = TextInputLayout.b(editable)
    // Kinds 12 and 14 go to DisplayCallbacksImpl, and kind 22 expects a
    // FetchEligibleCampaignsResponse. All remaining kinds, such as 13 or 0, take the Throwable
    // fallback.
    override fun accept(x: Any?) = when (kind) {
        12 -> DisplayCallbacksImpl.b(x as Throwable)
        16 -> InAppMessageStreamManager.l(x as Throwable)
        17 -> InAppMessageStreamManager.y(x as Throwable)
        19 -> InAppMessageStreamManager.x(x as Throwable)
        21 -> InAppMessageStreamManager.t(x as Throwable)
        22 -> InAppMessageStreamManager.h(x as FetchEligibleCampaignsResponse)
        14 -> DisplayCallbacksImpl.c(x as Throwable)
        else -> InAppMessageStreamManager.n(x as Throwable)
    }

    // Kinds 13 and 15 call DisplayCallbacksImpl, and any other kind, for example 16, falls to
    // InAppMessageStreamManager.k.
    override fun run() {
        when (kind) {
            13 -> DisplayCallbacksImpl.a()
            15 -> DisplayCallbacksImpl.k()
            else -> InAppMessageStreamManager.k()
        }
    }


    // Ignores kind. result must be a ConfigFetchHandler.FetchResponse or the cast throws.
    override fun then(result: Any?): Task<Any?> = FirebaseRemoteConfig.e(result as ConfigFetchHandler.FetchResponse)

    // Kinds 1 through 6 each pick their own Transition method, while 0, 7 and any other value use
    // Transition.b.
    override fun getInterpolation(p0: Float) = when (kind) {
        1 -> Transition.a(p0)
        2 -> Transition.h(p0)
        3 -> Transition.f(p0)
        4 -> Transition.e(p0)
        5 -> Transition.c(p0)
        6 -> Transition.g(p0)

        else -> Transition.b(p0)
    }
    // The when has only an else branch, so every kind forwards the completer the same way.
    override fun attachCompleter(p0: CallbackToFutureAdapter.Completer<Any?>): Any? = when(kind){
    else->ListenableWorker.a(p0)
}

    // Neither the task's result nor its success is read, so any completion sets the rate status to
    // 0.
    override fun onComplete(task: Task<Any?>) {
        StaticData.setRateStatus(0)
    }

    // Kind 25 routes to the banner helper, and every other kind routes to the interstitial helper.
    override fun onPaidEvent(x: AdValue) = when (kind) {
        25 -> AdsBannerAdMobHelper.ignorePaidEvent(x)
        else ->                InterstitialAdsHelperAdMob.ignorePaidEvent(x)

    }

    override fun onFailure(e: Exception) {
        // The warning is written only when Logger allows WARN level, and the exception is passed
        // so its stack trace is logged with it.
        if (Logger.isLoggable(Log.WARN)) {
            Log.w(
                "DeepLinkActivity",
                "getDynamicLink:onFailure",
                e
            )
        }
    }


}
