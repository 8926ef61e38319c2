/*
 * Holds the detail page state: a flow seeded with a default Detail, and a video-list flow that
 * replays its latest list to new collectors.
 */
package app.detail

import com.sylerel.medical.app.data.models.Detail
import com.sylerel.medical.app.data.models.VideoInfo
import kotlinx.coroutines.flow.asSharedFlow

class DetailViewModel : androidx.lifecycle.ViewModel() {
    val _detail = kotlinx.coroutines.flow.MutableStateFlow(Detail())
    val detailFlow: kotlinx.coroutines.flow.MutableStateFlow<Detail> = _detail

    /**
     * Emit never suspends here; a newer list drops the older one.
     */
    val _videoLinks = kotlinx.coroutines.flow.MutableSharedFlow<List<VideoInfo>>(
        replay = 1,
        onBufferOverflow = kotlinx.coroutines.channels.BufferOverflow.DROP_OLDEST
    )
    val videoLinks: kotlinx.coroutines.flow.SharedFlow<List<VideoInfo>> = _videoLinks.asSharedFlow()
}
