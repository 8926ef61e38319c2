package app.qa2



/**
 * Equality relies on ErrorMessage's own equals, while the hash uses only its message.
 */
class OnServerResponse(val response: ErrorMessage) : QaScreenEvent() {

	override fun equals(obj: Any?): Boolean {

		if (this === obj)
			return true

		if (obj !is OnServerResponse) return false

		if (response != obj.response) return false

		return true
	}


	override fun hashCode(): Int {

		return response.message.hashCode()
	}


	override fun toString(): String {
		return "OnServerResponse(response=$response)"
	}
}
