/*
 * Holds one image recognition for its screen. Picking an image copies it into app storage on the
 * interactor's dispatcher, inserts a new row and puts the returned id into id, then runs
 * RecognitionLoader; a retry reruns only the loader. screenState pairs id with state through
 * RecognitionIdPairer and maps each pair through RecognitionDetailFlow. submitState starts at
 * FeedbackLoading for feedback sent through submitFeedback.
 */
package app.imagesearch

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.FeedbackCategory
import app.auth.FeedbackState
import app.dalridex.DalriDexEntity
import com.sylerel.medical.app.application.MyApplication
import feedback.FeedbackLoading
import java.io.File
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import recognition.Interactor
import recognition.RecognitionRepository

/**
 * View model of one recognition: id -1 until an image is chosen, then the stored row.
 */
class RecognitionViewModel(val repository: RecognitionRepository) : ViewModel() {
    /**
     * Stays -1 until ImageSelected stores the id the dao returns for the inserted row.
     */
    val id = MutableStateFlow(-1L)
    val state = MutableStateFlow<LoadedResult>(IdleState)
    val submitState = MutableStateFlow<FeedbackState>(FeedbackLoading)
    var photoUri: Uri? = null

    /**
     * transformLatest cancels the RecognitionDetailFlow run for the previous pair whenever id or
     * state emits, so only the newest pair is mapped.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val screenState: Flow<Any?> = combine(id, state, RecognitionIdPairer()).transformLatest(RecognitionDetailFlow(this))

    fun onEvent(event: RecognitionEvent) {
        when (event) {
            is ImageSelected -> viewModelScope.launch {
                // The repository must also be an Interactor, whose dispatcher and dao are used
                // here; any other repository makes this cast throw.
                val interactor = repository as Interactor
                // withContext suspends until the copy ends, so the inserted row always points at a
                // complete file.
                val path = withContext(interactor.dispatcher) { copyImage(event.imageUri) }
                // Every chosen image starts a new recognition row.
                id.value = interactor.dao.insert(DalriDexEntity(0, path, null, null, false, null, null, System.currentTimeMillis()))
                RecognitionLoader(this@RecognitionViewModel)(this)
            }
            is ShowErrorEvent -> state.value = ErrorState(event.message)
            // A retry reloads without copying an image or inserting a row.
            RetryEvent -> viewModelScope.launch { RecognitionLoader(this@RecognitionViewModel)(this) }
        }
    }

    suspend fun submitFeedback(thumbsUp: Boolean, reason: FeedbackCategory?, details: String?) =
        FeedbackSubmitter(this, thumbsUp, reason, details)(viewModelScope)

    /**
     * Keeps a copy of the chosen image per recognition, since the camera always writes one file.
     */
    private fun copyImage(uri: Uri): String {
        val context = MyApplication.appContext
        // The folder is created when missing, and the millisecond timestamp names each copy.
        val file = File(File(context.filesDir, "search_images").apply { mkdirs() }, "recognition_${System.currentTimeMillis()}.jpg")
        context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        // The stored path is a file: URI string, not a plain file path.
        return Uri.fromFile(file).toString()
    }
}
