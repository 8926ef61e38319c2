/*
 * Recognition status with its stored text.
 */
package app.imagesearch.model

/**
 * Status of a recognition; toString gives the text stored in photo_recognition.state.
 */
enum class ProcessingStatus(private val value: String) {
    RECOGNIZED("SUCCESS"),
    IN_PROGRESS("PENDING"),
    FAILED("FAILURE");

    override fun toString(): String = value

    companion object {
        /**
         * Exact, case-sensitive match on the stored text; anything else, such as "success", gives
         * null.
         */
        fun parse(value: String): ProcessingStatus? = entries.firstOrNull { it.value == value }
    }
}
