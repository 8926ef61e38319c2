package com.sylerel.medical.app.ui.features.qa_service.network

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Body for verifyPurchase, carrying the store product id and the purchase token under snake_case
 * JSON keys.
 */
@Keep
data class PurchaseVerificationRequest(
    @SerializedName("product_id") val productId: String,
    @SerializedName("purchase_token") val purchaseToken: String,
)
