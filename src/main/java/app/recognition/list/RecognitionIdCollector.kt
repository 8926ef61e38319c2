package app.recognition.list

import recognition.Interactor

class RecognitionIdCollector(private val viewModel: RecognitionsViewModel, private val recognitionId: Long) {
    /**
     * Throws ClassCastException if the repository is not an Interactor.
     */
    suspend fun collect() {
        (viewModel.repository as Interactor).deleteRecognitionById(recognitionId)
    }
}
