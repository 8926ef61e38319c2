// Stand-in for the Firebase Analytics Kotlin extensions: Firebase.analytics and logEvent with a parameter builder.
package com.google.firebase.analytics

import android.app.ActivityThread
import android.os.Bundle
import com.google.firebase.Firebase

// FirebaseAnalytics needs no FirebaseApp, and Robolectric creates FirebaseInitProvider only on first use.
val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(ActivityThread.currentApplication())

fun FirebaseAnalytics.logEvent(name: String, block: ParametersBuilder.() -> Unit) {
    logEvent(name, ParametersBuilder().apply(block).bundle)
}

/**
 * Offers no Bundle or Bundle-array param, unlike the Firebase builder.
 */
class ParametersBuilder {
    val bundle = Bundle()

    fun param(key: String, value: String) = bundle.putString(key, value)

    fun param(key: String, value: Long) = bundle.putLong(key, value)

    fun param(key: String, value: Double) = bundle.putDouble(key, value)
}
