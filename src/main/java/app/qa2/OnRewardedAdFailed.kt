package app.qa2



/**
 * Value-style event. Two instances are equal when their messages are equal, and the hash matches
 * that.
 */
class OnRewardedAdFailed(val message: String) : QaScreenEvent() {

	override fun equals(obj: Any?): Boolean {

		if (this === obj) return true

		if (obj !is OnRewardedAdFailed) return false

		if (message != obj.message) return false

		return true
	}

	override fun hashCode(): Int {

		return message.hashCode()
	}


	override fun toString(): String {
		return "OnRewardedAdFailed(message=$message)"
	}
}
