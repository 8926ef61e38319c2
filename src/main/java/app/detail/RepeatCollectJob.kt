package app.detail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.sylerel.medical.app.ui.detailscreen.DetailActivity
import kotlinx.coroutines.flow.filter

suspend fun repeatCollectJob(owner: DetailActivity) {
  // The initial empty Detail is skipped. Collection stops below STARTED, restarts on return, and suspends until destruction.
  owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
    owner.viewModelLazy.value.detailFlow.filter { !it.isEmpty }.collect { DetailLoader(it, owner).load() }
  }
}
