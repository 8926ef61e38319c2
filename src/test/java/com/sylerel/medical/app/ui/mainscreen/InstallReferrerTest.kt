/*
 * Checks that only the first launch of the main list starts an install referrer connection. The
 * first activity's client is probed with a listener that records the answer code; on the second
 * launch the lateinit client is never set, so reading it throws.
 */
package com.sylerel.medical.app.ui.mainscreen

import app.host.AppHost
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InstallReferrerTest {
    @Test
    fun onlyTheFirstStartAsksForTheReferrerAndWithoutPlayStoreTheConnectionIsEnded() {
        val first = AppHost().launch().current as ItemsListActivity
        // The handler ended the client on the unavailable answer: an ended client refuses to connect again.
        var answer = -1
        first.referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(code: Int) { answer = code }
            override fun onInstallReferrerServiceDisconnected() {}
        })
        assertEquals(InstallReferrerResponse.DEVELOPER_ERROR, answer)

        val second = AppHost().launch().current as ItemsListActivity
        assertThrows(UninitializedPropertyAccessException::class.java) { second.referrerClient }
    }
}
