package com.sylerel.medical.app.ui.features.qa_service.network

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Result of verifyPurchase, holding the purchase state as an integer code sent by the server.
 */
@Keep
data class PurchaseVerificationResponse(
    @SerializedName("purchaseState") val purchaseState: Int)
