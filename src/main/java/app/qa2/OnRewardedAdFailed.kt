/*
 * Screen event carrying the message of a failed rewarded ad. Two instances are equal, and hash
 * alike, when their messages match.
 */
package app.qa2



class OnRewardedAdFailed(val message: String) : QaScreenEvent() {

	override fun equals(other: Any?): Boolean {

		if (this === other) return true

		if (other !is OnRewardedAdFailed) return false

		if (message != other.message) return false

		return true
	}

	override fun hashCode(): Int {

		return message.hashCode()
	}


	override fun toString(): String {
		return "OnRewardedAdFailed(message=$message)"
	}
}
