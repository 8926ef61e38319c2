/*
 * UI state carrying a loaded recognition list. Equality goes by list contents, so StateFlow skips
 * a Success equal to the current one, for example after a re-query that returns the same rows.
 */
package app.recognition.list

import recognition.RecognitionResult

class Success(val dalriDexTitleList: List<RecognitionResult>) :
    UiState() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Success) return false

        if (dalriDexTitleList != other.dalriDexTitleList) return false

        return true
    }

    override fun hashCode(): Int {
        return dalriDexTitleList.hashCode()
    }

    override fun toString(): String {
        return "Success(dalriDexTitleList=$dalriDexTitleList)"
    }
}
