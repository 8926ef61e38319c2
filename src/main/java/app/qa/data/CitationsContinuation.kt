/*
 * Holds the state of a suspended run of QaWithCitationMapper.mapCitations across suspension
 * points, and resumes that run when the awaited value arrives. invokeSuspend saves the delivered
 * result and calls mapCitations again with this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.qa.data

import app.mapper.QaWithCitationMapper
import app.qa.CitationEntity
import app.qa.QaWithCitation
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class CitationsContinuation(completion: Continuation<Any?>?) :
    ContinuationImpl(completion) {
    /**
     * These fields carry the mapping's locals between resumptions: the source item, the collection
     * and iterator being walked, the current citation and the output collection.
     */
    var qaWithCitation: QaWithCitation? = null
    var collection: Collection<*>? = null
    var iterator: Iterator<*>? = null
    var citation: CitationEntity? = null
    var destination: Collection<*>? = null
    var result: Any? = null
    /**
     * Which step of mapCitations to resume at; invokeSuspend sets its sign bit, and the mapping
     * must read that bit.
     */
    var label = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Mark the continuation as resumed before re-entering the mapping
        label = label or Int.MIN_VALUE
        return QaWithCitationMapper.mapCitations(
            null, this
        )
    }

}
