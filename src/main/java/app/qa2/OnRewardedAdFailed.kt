package app.qa2

import app.util2.ActivityUtils

/**
 * Value-style event. Two instances are equal when their messages are equal, and the hash matches
 * that.
 */
class OnRewardedAdFailed(val message: String) : ActivityUtils() {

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
