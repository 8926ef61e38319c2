/*
 * Resumes a suspended RecognitionStorage.persist call by saving the delivered result and calling
 * persist again with this continuation. The suppression gives access to internal members such as
 * Result.value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.dalridex

import app.storage.RecognitionStorage
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendCallContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var repository: DalriDexDao? = null
    var savedResult: Any? = null
    var items: List<*>? = null
    var savedInput: Any? = null
    var stateFlags = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.savedInput = result.value
        // OR-ing in Int.MIN_VALUE sets only the sign bit, so 2 becomes Int.MIN_VALUE + 2.
        this.stateFlags = this.stateFlags or Int.MIN_VALUE
        return RecognitionStorage.persist(null, null, null, this@SuspendCallContinuation)
    }
}
