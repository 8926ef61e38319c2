package app.recognition

/**
 * One recognised term; itemId is the dictionary entry id, -1 when the term has none.
 */
data class RecognitionItem(
    val id: Long,
    val name: String,
    val imagePreviewUrl: String?,
    val confidenceValue: Float,
    val confidencePercentageLabel: String,
    val isTopMatch: Boolean,
    val nameEn: String,
    val description: String,
    val itemId: Int
)
