/*
 * Holds the latest link preview state in LiveData, which loaders post to and observers read.
 */
package app.detail

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class LinkInfoViewModel(application: Application) : AndroidViewModel(application) {
    val linkInfo = MutableLiveData<LinkPreviewState?>()
}
