/*
 * Raises the stored launch counter by one, using StaticData's counter.
 */
package app.startup

import com.sylerel.medical.app.data.models.StaticData

suspend fun SplashBaseActivity.countLaunch() {
    StaticData.saveCounter(
        getApplicationContext(), StaticData.counter() + 1
    )
}
