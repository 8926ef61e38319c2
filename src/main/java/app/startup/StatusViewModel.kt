/*
 * Holds the splash screen's prepared LiveData and hands itself to StartupTask, which runs the
 * startup work.
 */
package app.startup

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The splash screen's startup state: prepare() runs the startup steps and then posts prepared.
 */
class StatusViewModel : ViewModel() {
    val prepared = MutableLiveData<Boolean>()

    suspend fun prepare() {
        StartupTask(this).execute()
    }
}
