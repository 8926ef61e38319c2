// Stand-in for Firebase In-App Messaging and its Firebase.inAppMessaging extension: keeps the suppressed flag, shows no message.
package com.google.firebase.inappmessaging

import android.util.Log
import com.google.firebase.Firebase

class FirebaseInAppMessaging private constructor() {
    @Volatile
    private var messagesSuppressed = false

    fun setMessagesSuppressed(suppressed: Boolean) {
        messagesSuppressed = suppressed
    }

    /**
     * Only logs; the suppressed flag is read nowhere but in this message.
     */
    fun triggerEvent(eventName: String) {
        Log.i("FIAM", "Trigger $eventName (suppressed: $messagesSuppressed); no campaign to show")
    }

    companion object {
        private val instance = FirebaseInAppMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}

val Firebase.inAppMessaging: FirebaseInAppMessaging
    get() = FirebaseInAppMessaging.getInstance()
