package com.sylerel.medical.app.utils.remoteConfig.models

import androidx.annotation.Keep

/**
 * Award points given for entering the app, and the price in points of each rewarded feature by id.
 */
@Keep
data class RewardByEnterAppConfig(val rewardForEntry: Int, val prices: Map<Int, Int>)
