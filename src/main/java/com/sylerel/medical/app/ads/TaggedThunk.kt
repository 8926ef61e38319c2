/*
 * Deferred AdsManager call picked by kind: 0 sends the payload to fromRef as a Ref.ObjectRef, and
 * any other kind sends it to fromException as an Exception.
 */
package com.sylerel.medical.app.ads

import java.io.Serializable

import kotlin.jvm.internal.Ref

class TaggedThunk(val payload: Serializable, val kind: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> AdsManager.fromRef(payload as Ref.ObjectRef<*>)
            else -> AdsManager.fromException(payload as Exception)
        }
    }
}
