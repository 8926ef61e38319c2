package recognition

/** One row of the recognition history. */
data class RecognitionResult(val id: Long, val description: String, val imageUrl: String?, val date: String)
