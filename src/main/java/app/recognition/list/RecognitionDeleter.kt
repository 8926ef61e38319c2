/*
 * Deletes one recognition by id through the view model's repository, called as an Interactor.
 */
package app.recognition.list

import recognition.Interactor

class RecognitionDeleter(private val viewModel: RecognitionsViewModel, private val recognitionId: Long) {
    /**
     * Throws ClassCastException if the repository is not an Interactor.
     */
    suspend fun deleteRecognition() {
        (viewModel.repository as Interactor).deleteRecognitionById(recognitionId)
    }
}
