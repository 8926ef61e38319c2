package app.detail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.imagesearch2.ViewStateCollector

suspend fun repeatCollectJob(owner: DetailActivity2) {
  // Collection stops below STARTED, restarts on return, and suspends until destruction.
  owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
    (owner.viewModelLazy.value as DetailViewModel).detailFlow.collect(ViewStateCollector(owner, 2))
  }
}
