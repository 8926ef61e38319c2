/*
 * Screen event wrapping a server ErrorMessage. Equality compares the whole response, while the
 * hash comes from its message alone.
 */
package app.qa2



class OnServerResponse(val response: ErrorMessage) : QaScreenEvent() {

	override fun equals(other: Any?): Boolean {

		if (this === other)
			return true

		if (other !is OnServerResponse) return false

		if (response != other.response) return false

		return true
	}


	override fun hashCode(): Int {

		return response.message.hashCode()
	}


	override fun toString(): String {
		return "OnServerResponse(response=$response)"
	}
}
