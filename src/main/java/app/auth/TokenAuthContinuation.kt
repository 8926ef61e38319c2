package app.auth

internal class TokenAuthContinuation(val owner: TokenManager) {
    var repository: TokenManager? = null
    var result: Any? = null
    var state: Int = 0

    suspend fun resume(result: Any?): Any? {
        this.result = result
        // Sets the sign bit of state and keeps the lower bits.
        this.state = this.state or Int.MIN_VALUE
        // Always requests the header without forcing a refresh.
        return owner.getAuthorizationHeader(forceRefresh = false)
    }
}
