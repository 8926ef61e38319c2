/*
 * A suspending block that emits QAInitialState to its collector each time it is called.
 */
package app.qa2

import app.qa.QAEvent
import app.qa.QAInitialState
import kotlinx.coroutines.flow.FlowCollector

class EmitLambda : suspend (FlowCollector<QAEvent>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<QAEvent>) = collector.emit(QAInitialState)
}
