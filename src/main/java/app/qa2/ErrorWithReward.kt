/*
 * A QAOutcome for a failure, carrying a message and a flag for a reward error, compared by value
 * over both fields.
 */
package app.qa2

class ErrorWithReward(
    val message: String,
    val rewardError: Boolean
) : QAOutcome() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ErrorWithReward) return false
        if (message != other.message) return false
        if (rewardError != other.rewardError) return false
        return true
    }

    override fun hashCode(): Int {
        var result = message.hashCode()
        // 1231 and 1237 are the values java.lang.Boolean.hashCode returns for true and false.
        result = 31 * result + if (rewardError) 1231 else 1237
        return result
    }

    override fun toString(): String {
        return "Error(message=$message, rewardError=$rewardError)"
    }
}
