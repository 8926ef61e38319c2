/*
 * Combines a recognition id and its loaded state into the one Pair that RecognitionDetailFlow
 * destructures.
 */
package app.imagesearch

import app.util.Logger
import java.util.Objects

class RecognitionIdPairer : suspend (Long, LoadedResult) -> Pair<Long, LoadedResult> {
    override suspend fun invoke(recognitionId: Long, state: LoadedResult): Pair<Long, LoadedResult> {
        Logger.level
        if (Logger.isLoggable(3)) {
            Objects.toString(state)
        }
        return recognitionId to state
    }
}
