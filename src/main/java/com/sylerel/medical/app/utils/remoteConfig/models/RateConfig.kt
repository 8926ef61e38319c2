package com.sylerel.medical.app.utils.remoteConfig.models

import androidx.annotation.Keep

/**
 * In-app review prompt: whether it is on, and the days between reminders.
 */
@Keep
data class RateConfig(val isEnabled: Boolean = true, val countRemindDs: Int = 1)
