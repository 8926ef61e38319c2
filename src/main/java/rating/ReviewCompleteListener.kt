/*
 * Serves as the completion callback of a Google Play Services Task; the task's result and
 * exception are never inspected.
 */
package rating

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.sylerel.medical.app.data.models.StaticData

/**
 * Any completion of the review flow, success or failure, resets the rate status to 0.
 */
class ReviewCompleteListener(private val kind: Int) : OnCompleteListener<Void?> {
    override fun onComplete(task: Task<Void?>) {
        StaticData.setRateStatus(0)
    }
}
